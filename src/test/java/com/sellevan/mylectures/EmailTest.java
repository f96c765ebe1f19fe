/*
 * Drives the email screens end to end: addresses are saved through the add screen or posted
 * straight to the server, then a send screen is opened from the email menu and the address list
 * handed to the mail chooser is compared. The press, open and sentTo helpers chain a menu click,
 * the send screen that click started and the chooser intent that screen fires. Each test builds
 * one menu activity on its first press and reuses it for later presses.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EmailTest extends AppTestBase {

    UIEmailApp menu;

    /**
     * Clicks a menu button and returns the intent that click started, failing unless it targets
     * the expected screen.
     */
    Intent press(int button, Class<?> screen) {
        if (menu == null) menu = Robolectric.buildActivity(UIEmailApp.class).setup().get();
        menu.findViewById(button).performClick();
        Intent intent = nextStarted(menu);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Fills both fields, taps add and returns the alert text that follows, so callers compare it
     * with a string resource.
     */
    String save(UIEmailAppAddNew screen, String name, String email) throws Exception {
        screen.nameField.setText(name);
        screen.emailField.setText(email);
        return alertAfter(screen.addButton::performClick);
    }

    /**
     * The send screen's adapter is set after setup returns, so this waits for it and then runs
     * pending main-looper work so the rows exist as children of the list.
     */
    UIEmailAppSend open(int button) throws Exception {
        UIEmailAppSend send = Robolectric.buildActivity(UIEmailAppSend.class, press(button, UIEmailAppSend.class)).setup().get();
        waitFor(() -> send.adapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        return send;
    }

    /**
     * The send screen wraps the mail in a chooser; the inner intent must be an ACTION_SEND of type
     * message/rfc822, and its EXTRA_EMAIL array is what the tests compare.
     */
    static String[] sentTo(UIEmailAppSend send) {
        Intent chooser = nextStarted(send);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        return mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
    }

    @Test
    public void savedAddressesAreSentToTheCheckedRows() throws Exception {
        UIEmailAppAddNew add = Robolectric.buildActivity(UIEmailAppAddNew.class,
                press(R.id.button1_email, UIEmailAppAddNew.class)).setup().get();
        assertEquals(app().getString(R.string.savedsuccessfully), save(add, "Ali", "ali@mail.test"));
        // A successful save empties both fields; joining them lets one check cover both.
        assertEquals("", add.nameField.getText().toString() + add.emailField.getText());
        assertEquals(app().getString(R.string.savedsuccessfully), save(add, "Sara", "sara@mail.test"));
        // A missing name is refused and the typed email stays in its field.
        assertEquals(app().getString(R.string.nameisrequired), save(add, "", "x@mail.test"));
        assertEquals("x@mail.test", add.emailField.getText().toString());

        UIEmailAppSend send = open(R.id.button3_email);
        // Only the two accepted addresses appear; the refused one was never stored.
        assertEquals(2, send.listEmails.getChildCount());
        for (int i = 0; i < 2; i++) {
            CheckBox box = send.listEmails.getChildAt(i).findViewById(R.id.checkBox_email_row);
            assertEquals(View.VISIBLE, box.getVisibility());
            box.setChecked(true);
        }
        send.sendButton.performClick();
        assertArrayEquals(new String[]{"ali@mail.test", "sara@mail.test"}, sentTo(send));
    }

    @Test
    public void reusedRowShowsWhetherItsOwnAddressIsChecked() throws Exception {
        for (String name : new String[]{"ali", "sara"}) {
            // Posting straight to the server skips the add screen.
            call("POST", "/api/emails", "user_id", user, "name", name, "email", name + "@mail.test");
        }
        UIEmailAppSend send = open(R.id.button3_email);
        View row = send.adapter.getView(0, null, send.listEmails);
        CheckBox box = row.findViewById(R.id.checkBox_email_row);
        box.setChecked(true);
        // Rebinding the same row view to the second address must clear the box, and binding it
        // back must restore it, so the checked state belongs to the position rather than to the
        // view.
        send.adapter.getView(1, row, send.listEmails);
        assertFalse(box.isChecked());
        send.adapter.getView(0, row, send.listEmails);
        assertTrue(box.isChecked());
        send.sendButton.performClick();
        assertArrayEquals(new String[]{"ali@mail.test"}, sentTo(send));
    }

    @Test
    public void oneSendsToTheTappedRowAndAllToEveryRow() throws Exception {
        for (String name : new String[]{"ali", "sara", "omar"}) {
            call("POST", "/api/emails", "user_id", user, "name", name, "email", name + "@mail.test");
        }
        UIEmailAppSend one = open(R.id.button2_email);
        // The single-send screen hides the checkboxes; a tap on a row sends to that row alone.
        assertEquals(View.GONE, one.listEmails.getChildAt(0).findViewById(R.id.checkBox_email_row).getVisibility());
        shadowOf(one.listEmails).performItemClick(1);
        assertArrayEquals(new String[]{"sara@mail.test"}, sentTo(one));

        UIEmailAppSend all = open(R.id.button4_email);
        all.sendButton.performClick();
        // The send-to-all screen needs no checks and keeps the list order.
        assertArrayEquals(new String[]{"ali@mail.test", "sara@mail.test", "omar@mail.test"}, sentTo(all));
    }
}

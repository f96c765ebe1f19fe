/*
 * Checks DropSoftDialog.messageAlert, which turns a server answer into two strings: the message
 * built from the words it knows, and the key those words sat under as the outcome.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DialogTest extends AppTestBase {

    @Test
    public void messageAlertGivesTheStringsOfTheWordsAndTheOutcome() {
        assertArrayEquals(new String[]{app().getString(R.string.savedsuccessfully), "success"},
                alert("{\"success\":[\"saved successfully\"]}"));
        // Several known words join with a line break, in the order the server gave them.
        assertArrayEquals(new String[]{app().getString(R.string.emailisrequired) + "\n"
                + app().getString(R.string.passwordisrequired), "error"},
                alert("{\"error\":[\"email is required\",\"password is required\"]}"));
        // An unknown word adds nothing, not even a trailing line break.
        assertArrayEquals(new String[]{app().getString(R.string.wrongpassword), "error"},
                alert("{\"error\":[\"wrong password\",\"no such words\"]}"));
        // Unparsable JSON yields two empty strings.
        assertArrayEquals(new String[]{"", ""}, alert("{\"error\":["));
    }

    static String[] alert(String response) {
        return DropSoftDialog.messageAlert(response, app());
    }
}

/*
 * Builds the main menu under Robolectric, clicks each menu button, then the ninth button and then
 * the info menu item, and checks the intent that nextStarted returns after each click.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMenuTest extends AppTestBase {

    @Test
    public void eachButtonOpensItsScreenOrLink() {
        UIMainMenu menu = Robolectric.buildActivity(UIMainMenu.class).setup().get();
        // buttons and screens are parallel arrays: index i pairs a button with the activity its
        // intent must name, so both arrays need the same order and length.
        int[] buttons = {R.id.button1_menu, R.id.button2_menu, R.id.button3_menu, R.id.button4_menu,
                R.id.button5_menu, R.id.button6_menu, R.id.button7_menu};
        Class<?>[] screens = {UILectures.class, UISchedule.class, UISelectSubject.class, UISelectSubject.class,
                UIGPACalculator.class, UIEmailApp.class, UISettings.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent intent = nextStarted(menu);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only i 2 and 3 both open UISelectSubject, and they differ by the section extra,
            // which is expected to be i - 1 (1 and 2).
            if (i == 2 || i == 3) assertEquals(i - 1, intent.getIntExtra("section", 0));
        }
        menu.findViewById(R.id.button9_menu).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(menu).getAction());

        shadowOf(menu).clickMenuItem(R.id.action_info);
        assertEquals("http://maker.example", nextStarted(menu).getDataString());
    }
}

/*
 * Tests today's lecture list: lecture posts a lecture whose begin and end are minutes from now,
 * with a building name built from the begin offset so rows can be told apart. The first test
 * checks order, countdown text and counter colour for an ended, a running and a coming lecture;
 * the second checks that row timers stop once the screen is destroyed or the row view is rebound.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LecturesTest extends AppTestBase {

    void lecture(String subject, int begin, int end, int day) throws Exception {
        add("lectures", "begin", timeFromNow(begin), "end", timeFromNow(end), "build", "B" + begin, "class", "1",
                "section", "2", "week_day", "" + day, "subject_id", subject);
    }

    @Test
    public void todaysLecturesSortedWithCountdownAndColour() throws Exception {
        String sub = addSubject("Physics", "Dr Hall");
        lecture(sub, 60, 120, today());
        lecture(sub, -30, 30, today());
        lecture(sub, -120, -2, today());
        // today() % 7 + 1 always differs from today(), so this lecture falls on another weekday
        // and the list holds only three.
        lecture(sub, 60, 120, today() % 7 + 1);
        ListView list = Robolectric.buildActivity(UILectures.class).setup().get().findViewById(R.id.list_lectures);
        waitFor(() -> list.getCount() == 3);
        row(list, 0);
        // The minute may turn between adding the lectures and showing them.
        String[][] rows = {{"B-120", "", "#FF5252"}, {"B-30", "", "#8BC34A"}, {"B60", "1:0|0:59", "#BDBDBD"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.text_lectures_row_build_result));
            assertTrue(text(row, R.id.text_lectures_row_timer).matches(rows[i][1]));
            assertEquals("Physics", text(row, R.id.text_lectures_row_subject_lectures));
            assertEquals("Dr Hall", text(row, R.id.text_lectures_row_name_lecturer));
            assertEquals(Color.parseColor(rows[i][2]),
                    ((ColorDrawable) row.findViewById(R.id.text_lectures_row_count).getBackground()).getColor());
        }
    }

    @Test
    public void rowTimersStopWithTheScreenAndWhenTheRowIsReused() throws Exception {
        String sub = addSubject("Physics", "Dr Hall");
        lecture(sub, -30, 30, today());
        lecture(sub, 60, 120, today());
        ActivityController<UILectures> screen = Robolectric.buildActivity(UILectures.class).setup();
        ListView list = screen.get().findViewById(R.id.list_lectures);
        waitFor(() -> list.getCount() == 2);
        TextView running = row(list, 0).findViewById(R.id.text_lectures_row_timer);
        // Once the screen is destroyed, a tick would overwrite this marker text; two seconds later
        // it must still be there.
        screen.pause().stop().destroy();
        running.setText("left");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("left", running.getText().toString());

        // A row bound to the coming lecture, then reused for the running one, which has no countdown.
        View reused = list.getAdapter().getView(1, null, list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.getAdapter().getView(0, reused, list);
        // The two waits add up to more than a second, so a tick left from the first binding would
        // have come due; an empty timer shows it was dropped and the running lecture's empty text
        // kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("", text(reused, R.id.text_lectures_row_timer));
    }
}

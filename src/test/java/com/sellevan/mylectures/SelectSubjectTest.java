/*
 * Opens UISelectSubject once for each section 0, 1 and 2, taps the single subject and checks the
 * intent that is started. Section 0 must lead to UIAddNewLecture and sections 1 and 2 to
 * UIHomeWorkAndExam. Each intent passes on the subject's id and name and the same section.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectSubjectTest extends AppTestBase {

    @Test
    public void tappingASubjectOpensTheSectionsScreen() throws Exception {
        String id = addSubject("Physics", "Dr Hall");
        Class<?>[] screens = {UIAddNewLecture.class, UIHomeWorkAndExam.class, UIHomeWorkAndExam.class};
        for (int section = 0; section < 3; section++) {
            UISelectSubject screen = Robolectric.buildActivity(UISelectSubject.class,
                    new Intent().putExtra("section", section)).setup().get();
            ListView list = screen.findViewById(R.id.list_select_subject);
            // Waits for the row to appear before tapping, so row(list, 0) has a subject to click.
            waitFor(() -> list.getCount() == 1);
            list.performItemClick(row(list, 0), 0, 0);
            Intent next = nextStarted(screen);
            assertEquals(screens[section].getName(), next.getComponent().getClassName());
            assertEquals(Integer.parseInt(id), next.getIntExtra("subject_id", 0));
            assertEquals("Physics", next.getStringExtra("subject"));
            assertEquals(section, next.getIntExtra("section", -1));
        }
    }
}

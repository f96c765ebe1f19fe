/*
 * Seeds data while the API still answers, then wraps each screen opening or button press in
 * refused. refused switches the API to refusing, runs the action and waits until no ProgressDialog
 * is showing. It resets the status even when the action or the wait throws. open retargets a bare
 * intent at the given screen, so callers only put extras on it.
 */
package com.sellevan.mylectures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * When the API refuses a request (HTTP 401), the request is not retried without end: its error
 * listener runs and closes the screen's progress dialog.
 */
public class RefusedRequestTest extends AppTestBase {

    /**
     * Intent.setClass changes the intent it is called on and returns it, so the caller's extras
     * reach the built screen.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    /** Runs the action while the API refuses, and waits until no progress dialog shows. */
    static void refused(Runnable action) throws InterruptedException {
        // The status is set before the action runs, so every request the action starts is refused.
        // With ApiServer, a non-zero refuseWith answers each request with that status and no body.
        api.refuseWith = 401;
        try {
            action.run();
            // The condition holds only once every shown ProgressDialog is closed. A dialog that no
            // error listener closed keeps it false.
            waitFor(() -> ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        } finally {
            // The reset is in finally, so a throwing action or wait does not leave the later steps
            // of the test talking to a refusing API.
            api.refuseWith = 0;
        }
    }

    @Test
    public void lecturesScheduleAndSubjects() throws Exception {
        String sid = addSubject("Physics", "Dr Hall");
        add("lectures", "begin", "09:00 AM", "end", "10:00 AM", "build", "A", "class", "C1", "section", "S2",
                "week_day", "1", "subject_id", sid);
        refused(() -> open(UILectures.class, new Intent()));
        refused(() -> open(UISchedule.class, new Intent()));
        refused(() -> open(UISelectSubject.class, new Intent().putExtra("section", 0)));
        UIAddNewSubject subject = open(UIAddNewSubject.class, new Intent());
        // On the subject and lecture editors, the refused request is started by the info menu item
        // rather than by opening the screen.
        refused(() -> shadowOf(subject).clickMenuItem(R.id.action_info));
        UIAddNewLecture lecture = open(UIAddNewLecture.class, new Intent().putExtra("subject_id", Integer.parseInt(sid)));
        refused(() -> shadowOf(lecture).clickMenuItem(R.id.action_info));

        // This second schedule is opened after the refusals have ended, so it loads the seeded
        // lecture and has a row to swipe. Only the delete is then refused.
        UISchedule schedule = open(UISchedule.class, new Intent());
        ListView lectures = schedule.findViewById(R.id.listLecture);
        waitFor(() -> lectures.getCount() == 1);
        refused(() -> swipeDelete(lectures, row(lectures, 0)));
    }

    @Test
    public void homeworkExamsAndGpa() throws Exception {
        String sid = addSubject("Physics", "Dr Hall");
        add("homeworks", "description", "Sheet", "date", "2030-01-01", "subject_id", sid);
        refused(() -> open(UIGPACalculator.class, new Intent()));
        Intent homework = new Intent().putExtra("subject_id", Integer.parseInt(sid)).putExtra("section", 1);
        refused(() -> open(UIHomeWorkAndExam.class, homework));
        UIHomeWorkAndExamAddNew add = open(UIHomeWorkAndExamAddNew.class,
                new Intent().putExtra("sectionName", "homeworks").putExtra("subject_id", Integer.parseInt(sid)));
        // A method reference to performClick fits Runnable because the boolean it returns is
        // dropped.
        refused(add.addButton::performClick);

        ListView list = open(UIHomeWorkAndExam.class, homework).listHomeWork;
        waitFor(() -> list.getCount() == 1);
        refused(() -> swipeDelete(list, row(list, 0)));
    }

    @Test
    public void signInRegisterResetAndEmails() throws Exception {
        DropSoftSettingsDefaults.set(app(), "is_login", null);
        UILogin login = open(UILogin.class, new Intent());
        refused(() -> login.findViewById(R.id.login_button).performClick());
        refused(() -> open(UIRegister.class, new Intent()).findViewById(R.id.register_button).performClick());
        refused(() -> open(UIResetPassword.class, new Intent()).findViewById(R.id.reset_button).performClick());
        refused(() -> UrlAPI.setJSON(login, true));
        refused(() -> open(UIEmailAppAddNew.class, new Intent()).addButton.performClick());
        // Send taps with no list loaded.
        api.refuseWith = 401;
        UIEmailAppSend send = open(UIEmailAppSend.class, new Intent().putExtra("section", 2));
        refused(() -> {});
        send.sendButton.performClick();
    }
}

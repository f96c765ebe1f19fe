package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellevan.mylectures.UILogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Launcher of the start command, standing in for the device: starts the API stand-in on
 * 127.0.0.1, points the app at it, launches UILogin under Robolectric, prints the texts on its
 * screen and saves a screenshot to target/UILogin.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(0);
        System.setProperty("mylectures.api", "http://127.0.0.1:" + server.port() + "/");
        System.out.println("API stand-in: http://127.0.0.1:" + server.port() + "/");

        UILogin activity = Robolectric.buildActivity(UILogin.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getTitle() + ":");
        print(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/UILogin.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/UILogin.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText() + hint);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

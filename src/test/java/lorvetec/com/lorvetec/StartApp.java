/*
 * Runs the app from its launcher screen the way a user would start it, with each screen built from
 * the intent the previous one started. The loop stops at the first screen that starts nothing,
 * then prints its visible text and draws its window into a PNG. The qualifiers property picks the
 * device configuration, and the screenshot property sets the PNG path, by default
 * target/screen.png.
 */
package lorvetec.com.lorvetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (see README): with the cloud stand-in running,
 * opens the launcher, follows every screen the app opens, prints the visible text of the screen it
 * ends on and saves it as a PNG. -Dqualifiers=... picks the device (e.g. sw720dp-land for a tablet).
 */
public class StartApp extends AppCase {

    @Test
    public void start() throws Exception {
        // An empty value keeps Robolectric's default device configuration.
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwaiveSplashActivity.class);
        Activity screen = null;
        // The splash screen starts the chain; each pass opens the screen the previous one asked
        // for, so a screen that keeps starting others keeps the loop going.
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Idling runs posted work, such as delayed starts from the splash screen, before the
            // next intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Opened " + screen.getClass().getSimpleName());
            // Takes the first intent the screen started, or null when it started none, which ends
            // the loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":\n" + text);

        // The bitmap matches the decor view's laid-out size, so the PNG shows the whole window as
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
    }

    private static void collectText(View view, StringBuilder text) {
        // Views that are INVISIBLE or GONE are skipped with all their children, so only text a
        // user could see is printed, in depth-first layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}

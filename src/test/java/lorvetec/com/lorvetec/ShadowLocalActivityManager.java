package lorvetec.com.lorvetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of LocalActivityManager, which Robolectric leaves out: it runs each tab's
 * activity embedded in its parent and hands its window to the TabHost. As on Android, a tab intent
 * with FLAG_ACTIVITY_CLEAR_TOP gets a fresh activity each time the tab is shown. TabHost and its
 * TabSpec run their own code (Robolectric's fake ones are replaced by the empty shadows below), so
 * the tabs show their activities as on a device.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    private Activity parent;
    /**
     * Keyed by tab id; holds at most one running activity per tab.
     */
    private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        this.parent = parent;
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        // Whatever is running for this id is torn down before the new one is built, so every call
        // yields a fresh activity.
        ActivityController<? extends Activity> old = started.remove(id);
        if (old != null) {
            old.pause().stop().destroy();
        }
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            // Set before create, so the activity is embedded in the host from its first callback
            // on.
            shadowOf(controller.get()).setParent(parent);
            // The controller is driven by hand rather than with setup(), because the parent has to
            // be set first.
            controller.create().start().postCreate(null).resume();
            started.put(id, controller);
            return controller.get().getWindow();
        } catch (ClassNotFoundException e) {
            // Wrapped so the signature of the shadowed method stays unchanged; an intent naming an
            // unknown class fails the test at once.
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = started.get(id);
        // Null for a tab that was never started.
        return controller == null ? null : controller.get();
    }

    /**
     * The empty body is the point: with it, TabHost's own code runs instead of Robolectric's
     * shadow.
     */
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

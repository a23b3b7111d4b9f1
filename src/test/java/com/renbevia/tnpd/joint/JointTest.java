package com.renbevia.tnpd.joint;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renbevia.tnpd.AppTest;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.StartActivity;
import com.renbevia.tnpd.fragment.base.MoreModuleFragment;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests of joint delivery and express parcels: reaches a module's page the way a user
 * does (start screen, home screen, module tab, child tab) and hands a finished screen's result back.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JointTest extends AppTest {

    /** The home screen, reached from the start screen once the fix is taken. */
    protected MainActivity home() {
        StartActivity start = start(StartActivity.class);
        pass(3500);
        MainActivity main = next(start, MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab_module);
        waitFor("modules", () -> tabs.getTabCount() > 0);
        return main;
    }

    /** Taps the module tab of this name and returns the module's page. */
    protected MoreModuleFragment module(MainActivity main, String name) {
        TabLayout tabs = main.findViewById(R.id.tab_module);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                pass(100);
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof MoreModuleFragment && f.isVisible()) return (MoreModuleFragment) f;
                }
            }
        }
        fail("no module tab " + name);
        return null;
    }

    /** Taps the child tab at this index of the module page and returns the child's page. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T child(MoreModuleFragment module, int index) {
        TabLayout tabs = module.getView().findViewById(R.id.tabLayoutChild);
        tabs.getTabAt(index).select();
        pass(100);
        return (T) module.getCurrentFragment();
    }

    /** Taps the view with this id under root (a page's own view, where other pages hold the same ids). */
    protected static void tap(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) fail("no view " + root.getResources().getResourceEntryName(id));
        v.performClick();
        pass(50);
    }

    /** A field of the screen that the user can't see but waits for (e.g. a list still loading). */
    protected static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that `from` starts once its request has answered, started for real. */
    protected static <T extends Activity> T nextAfterReply(Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** The screen that `from` started for a result, started for real (with its request kept for the answer). */
    protected static <T extends Activity> T nextForResult(Activity from, Class<T> type, Intent[] started) {
        ShadowActivity.IntentForResult i = shadowOf(from).peekNextStartedActivityForResult();
        if (i == null || !i.intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start for a result, got " + (i == null ? "nothing" : i.intent.getComponent()));
        }
        started[0] = i.intent;
        return next(from, type);
    }

}

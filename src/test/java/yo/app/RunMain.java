/*
 * Starts an activity under Robolectric and prints what it shows as text. By default it is the
 * package's launch activity; the system property "activity" names another one. After start-up the
 * visible text views of its window are printed, with the main looper then run once. For App it
 * waits for the scene and prints the texts on the stage and the loaded landscape. A dialog that is
 * showing at the end is printed last.
 */
package yo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test (its name does not match Surefire's *Test patterns, so plain `mvn test` skips it).
 * Starts the manifest's MAIN/LAUNCHER activity (or -Dactivity=fully.qualified.Name) under Robolectric
 * and prints the text the activity shows:
 *   mvn -q test -Dtest=RunMain
 */
@RunWith(RobolectricTestRunner.class)
public class RunMain {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent points at the manifest's MAIN/LAUNCHER activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = System.getProperty("activity");
        if (name != null && !name.isEmpty()) {
            // A class name given with -Dactivity replaces the launcher, resolved within the
            // application's own package.
            intent = new Intent().setClassName(app, name);
        }
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through its start-up lifecycle up to resumed and visible
        // before anything is printed.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("Started " + cls.getName() + " (application " + app.getClass().getName() + ")");
        print(activity.getWindow().getDecorView(), "  ");
        // Runs work posted to the main thread during start-up, such as a dialog being shown,
        // before the scene and dialog are looked at.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        if (activity instanceof App) printScene((App) activity);
        // The latest dialog can be one shown earlier and already closed, so only a showing one is
        // printed.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Waits (up to a minute) until App's scene is built, its wait screen gone and the weather
     * loaded, then prints the texts the stage shows and the landscape.
     */
    private static void printScene(final App app) throws Exception {
        // awaitScene gives false once its minute of polling runs out, and then nothing else is
        // printed.
        if (!StartedApp.awaitScene(app)) {
            System.out.println("Scene not shown within a minute");
            return;
        }
        final StringBuilder out = new StringBuilder();
        // The stage tree is walked on the GL thread into the builder, which is printed only after
        // the call has returned.
        StartedApp.onGl(app, new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                printTexts(app.getView().getStage(), out);
                return null;
            }
        });
        System.out.println("Scene:");
        System.out.print(out);
        System.out.println("  landscape: " + app.landscapeLoadTask.landscapeString + " (" + app.landscapeLoadTask.landscape + ")");
    }

    /**
     * A hidden object cuts off its whole subtree, so texts inside an invisible container are never
     * printed. Line breaks become spaces, so "12°\nCloudy" prints as "  12° Cloudy".
     */
    private static void printTexts(rs.lib.pixi.DisplayObject dob, StringBuilder out) {
        if (!dob.isVisible()) return;
        if (dob instanceof rs.lib.pixi.BitmapText) {
            String text = ((rs.lib.pixi.BitmapText) dob).getText();
            if (text != null && !text.isEmpty()) out.append("  ").append(text.replace('\n', ' ')).append('\n');
        }
        if (dob instanceof rs.lib.pixi.DisplayObjectContainer) {
            rs.lib.pixi.DisplayObjectContainer container = (rs.lib.pixi.DisplayObjectContainer) dob;
            for (int i = 0; i < container.children.size(); i++) printTexts(container.getChildAt(i), out);
        }
    }

    /**
     * Only each TextView's own visibility is checked, and groups are always walked, so text under
     * a hidden parent still prints. Every level uses the same indent, giving a flat list.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}

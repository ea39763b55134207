/*
 * The server URL reaches the app through the backend.url system property, which main sets before
 * JUnitCore builds the Robolectric environment. The test method relies on Robolectric's view of
 * the manifest to find the launcher activity. It also uses native graphics on a fixed 360 by 640
 * dp extra-high-density screen, so the screenshot holds real drawn pixels.
 */
package eu.zendalio.daikin.ecare.daikinecare.devtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.Screenshots;
import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * "Start" the app without a device: main() runs this class (a Robolectric JUnit class) through JUnitCore.
 * It starts the stand-in servers (stubs/server) and points the app at them, resolves the LAUNCHER activity from the manifest, starts it, prints the visible texts of its view
 * tree and writes a screenshot.  The class name does not match Surefire's *Test patterns, so `mvn test`
 * does not run it.   mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("backend.url", server.url());
        System.out.println("== stand-in servers at " + server.url());
        // JUnitCore runs the class with its @RunWith runner, so the test gets the Robolectric
        // sandbox even when started from main.
        Result r = new JUnitCore().run(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
            System.err.println(f.getTrace());
        }
        // Exit status 1 on any failure lets the calling build step see that the launch failed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        // queryIntentActivities answers from the manifest Robolectric loaded. When several
        // activities match, the first one is taken.
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no LAUNCHER activity in the manifest");
        String name = found.get(0).activityInfo.name;
        System.out.println("== package " + ctx.getPackageName() + ", launcher activity " + name);
        Class<? extends Activity> cls;
        try {
            // The name from the manifest is loaded by reflection, and this unchecked cast is why
            // the method suppresses that warning.
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("== the launcher class " + name + " is not in the build yet (README: files left out)");
            // Returning instead of throwing leaves the run successful, with only the printed note.
            return;
        }
        // setup takes the activity through create, start and resume, and the controller is closed
        // when the block ends.
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, main.setClassName(ctx, name)).setup()) {
            // Idling runs the work the activity posted during start-up, so that work shows in the
            // dump and the screenshot.
            shadowOf(Looper.getMainLooper()).idle();
            View root = c.get().getWindow().getDecorView();
            System.out.println("== visible texts");
            dump(root, 0);
            // The screenshot folder can be moved with the screenshot.dir system property.
            File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), "launcher.png");
            Screenshots.Stats s = Screenshots.write(root, png);
            System.out.println("== screenshot " + png.getAbsolutePath() + " (" + s.width + "x" + s.height + ", " + s.distinctColors + " colours)");
        }
    }

    private static void dump(View v, int depth) {
        // An invisible or gone view is skipped together with its whole subtree, so the children of
        // a hidden group never print.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only TextViews with some text are printed, indented two spaces per level of depth.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID ? "" : safeName(v);
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + ": \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    private static String safeName(View v) {
        // getResourceEntryName throws for an id with no resource entry, such as one generated in
        // code. The view then prints without a name.
        try { return "#" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return ""; }
    }
}

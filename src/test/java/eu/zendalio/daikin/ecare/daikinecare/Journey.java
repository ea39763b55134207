/*
 * Builds each next screen itself from the intent the previous one recorded through ShadowActivity,
 * because Robolectric does not start activities on its own. next and screen wait through
 * Backend.waitFor, so network calls made along the way can complete. signIn and scan chain these
 * steps, and click finds views by their visible text.
 */
package eu.zendalio.daikin.ecare.daikinecare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

import eu.zendalio.daikin.ecare.daikinecare.general.activities.CodeScannerActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.camera.BarcodeGraphicTracker;
import eu.zendalio.daikin.ecare.daikinecare.home.activities.HomeActivity;
import eu.zendalio.daikin.ecare.daikinecare.login.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Drives the app from its start in a test, as a user would: the launcher (LoginActivity) with the launcher
 * intent, then each screen that a click starts, built with the intent the app started it with.
 */
public final class Journey {
    private Journey() {}

    /** Starts the launcher activity as the launcher does. */
    public static LoginActivity start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(LoginActivity.class, main).setup().get();
    }

    /** Types the credentials, taps Log in, and waits until the app opens HomeActivity; returns it. */
    public static HomeActivity signIn(String email, String password) {
        LoginActivity login = start();
        ((EditText) login.findViewById(R.id.emailText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // This blocks, up to Backend.waitFor's limit, until the sign-in call has finished and
        // opened the home screen.
        return next(login, HomeActivity.class);
    }

    /** Signs in with the seeded installer. */
    public static HomeActivity signIn() {
        // These credentials must match the seed data that Backend.fresh restores.
        return signIn("installer@example.com", "secret");
    }

    /**
     * Waits until `from` starts an activity of the given class (the main looper runs meanwhile), then builds
     * that activity with the intent the app started it with.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return screen(from, expected).get();
    }

    /** As next, with the screen's controller, for a test that later leaves the screen (pauses it). */
    public static <T extends Activity> ActivityController<T> screen(Activity from, Class<T> expected) {
        ShadowActivity shadow = shadowOf(from);
        // A one-element array lets the lambda hand out the matching intent, because captured
        // locals must be effectively final.
        Intent[] started = new Intent[1];
        Backend.waitFor(() -> {
            // Peeking first means an empty queue consumes nothing, and the loop polls again.
            Intent intent = shadow.peekNextStartedActivity();
            if (intent == null) return false;
            // Every started intent is taken off the queue, so screens started before the expected
            // one are skipped and later calls never see them.
            shadow.getNextStartedActivity();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName())) {
                started[0] = intent;
                return true;
            }
            return false;
        });
        // started[0] is always set here, because waitFor returns only after the condition held.
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** The scanner that `caller` opened sees the code in the camera's frames; its result goes back to `caller`. */
    public static void scan(Activity caller, String code) {
        CodeScannerActivity scanner = next(caller, CodeScannerActivity.class);
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        new BarcodeGraphicTracker().onNewItem(1, barcode);
        // Idling lets the scanner finish and set its result before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner's own intent is passed as the request intent, matching the one the caller
        // started it with.
        shadowOf(caller).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Clicks the text shown on the screen: the view showing it, or its nearest parent that handles clicks. */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** The same within one view (a row). */
    public static void click(View root, String text) {
        View view = showing(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View showing(View view, String text) {
        // contentEquals compares characters only, so styled text still matches. isShown requires
        // the view and all its ancestors to be visible.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (!(view instanceof ViewGroup)) return null;
        // The search is depth-first in child order, so the first matching view wins when the text
        // appears twice.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}

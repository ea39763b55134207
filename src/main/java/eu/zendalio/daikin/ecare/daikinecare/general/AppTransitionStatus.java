/*
 * Turns activity pause and resume callbacks into app-level background and foreground events for a
 * Transition listener. Each pause arms a two-second timer; if no activity resumes before it fires,
 * the app is flagged as backgrounded and appToBackground is called. The next resume cancels the
 * timer and calls appToForeground only when that flag is set. As a result, moving from one
 * activity to another within two seconds reports nothing.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public final class AppTransitionStatus implements Application.ActivityLifecycleCallbacks {

    /**
     * This is how many milliseconds the app may go without a resumed activity before it counts as
     * backgrounded.
     */
    private static final long MAX_BACKGROUND_TIME = 2000;
    private boolean isBackground;
    private final Transition transition;
    private Timer timer;
    private TimerTask task;

    public AppTransitionStatus(Transition transition) {
        this.transition = transition;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isBackground) {
            goToForeground();
        }
        // Cancelling here stops the pending task from reporting background after the user has
        // already returned.
        stopTimer();
        isBackground = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Every pause creates a new Timer, each with its own thread.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread, so appToBackground is called off the main
                // thread.
                isBackground = true;
                goToBackground();
            }
        };
        timer.schedule(task, MAX_BACKGROUND_TIME);
    }

    private void stopTimer() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void goToForeground() {
        transition.appToForeground();
    }

    private void goToBackground() {
        transition.appToBackground();
    }

    public interface Transition {
        void appToForeground();

        void appToBackground();
    }
}

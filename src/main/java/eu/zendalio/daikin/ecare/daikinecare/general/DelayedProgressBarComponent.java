/*
 * Shows a loading bar only when loading lasts longer than half a second, and reuses the same panel
 * for error and success messages. start() records that loading is wanted, restyles the panel and
 * posts show() for 500 ms later. If hide() runs before then, it clears that flag, so the delayed
 * show() does nothing and short loads never flash the bar. Error calls mark the panel as showing
 * an error, which hideIfNotShowingError() respects, while hide() clears every state. Each
 * constructor calls init() to inflate the layout and look up the views that the other methods use,
 * plus the Handler all delays run through.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;

public class DelayedProgressBarComponent extends ConstraintLayout {

    private ConstraintLayout progressBarContainer;
    private Handler handler;
    private TextView label;
    private boolean show = false;
    private boolean showingError = false;
    private ProgressBar progressBar;
    /**
     * This holds a color resource id, not a color value; start() resolves it with
     * Resource.getColor.
     */
    Integer backgroundColor;

    public DelayedProgressBarComponent(Context context) {
        super(context);
        backgroundColor = R.color.loadingMessageBackground;
        init();
    }

    public DelayedProgressBarComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundColor = R.color.loadingMessageBackground;
        init();
    }

    public DelayedProgressBarComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundColor = R.color.loadingMessageBackground;
        init();
    }

    /**
     * The new color takes effect at the next start(), which is where it is applied.
     */
    public void setProgressBarColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void show() {
        // The check against GONE keeps a repeated call from restarting the fade-in, and an error
        // on screen from being taken for loading.
        if (progressBarContainer.getVisibility() == GONE) {
            // show is false when hide() ran after start(), so a delayed call that arrives late
            // leaves the panel hidden.
            if (show) {
                showingError = false;
                Log.i("DelayedProgress", "show progress bar");
                AlphaAnimation appearAnimation = new AlphaAnimation(0.0f, 1.0f);
                appearAnimation.setDuration(500);
                // Fill-after keeps the panel at full opacity once the fade ends.
                appearAnimation.setFillAfter(true);
                progressBarContainer.startAnimation(appearAnimation);
                progressBarContainer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Works like showError but fades in over 1.5 s instead of appearing at once. It ignores the
     * show flag and the current visibility, so it displays even without a start().
     */
    public void showDelayedError(String message) {
        Log.i("DelayedProgress", "showDelayedError");
        showingError = true;
        progressBar.setVisibility(View.GONE);
        progressBarContainer.setBackgroundColor(Resource.getColor(R.color.colorOfflineBarBackground));
        label.setTextColor(Resource.getColor(R.color.colorWhite));
        label.setText(message);

        AlphaAnimation appearAnimation = new AlphaAnimation(0.0f, 1.0f);
        appearAnimation.setDuration(1500);
        appearAnimation.setFillAfter(true);
        progressBarContainer.startAnimation(appearAnimation);
        progressBarContainer.setVisibility(VISIBLE);
    }

    public void showError(String message) {
        showingError = true;
        progressBar.setVisibility(View.GONE);
        progressBarContainer.setBackgroundColor(Resource.getColor(R.color.colorOfflineBarBackground));
        label.setTextColor(Resource.getColor(R.color.colorWhite));
        label.setText(message);
        progressBarContainer.setVisibility(VISIBLE);
    }

    public void showSuccess(String successMessage) {
        progressBar.setVisibility(View.GONE);
        label.setText(successMessage);
        progressBarContainer.setVisibility(VISIBLE);
        // The hide() two seconds later also resets show and showingError, so a start() made within
        // those two seconds is cut short by this pending hide.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 2000);
    }

    public void hide() {
        showingError = false;
        Log.i("DelayedProgress", "hide progress bar");
        show = false;
        progressBarContainer.setVisibility(GONE);
    }

    /**
     * An error panel stays in place; only a loading or success panel is hidden.
     */
    public void hideIfNotShowingError() {
        if (!showingError) {
            hide();
        }
    }

    public void start() {
        show = true;
        showingError = false;
        // The text and colors are reset here because an earlier error or success call may have
        // changed them.
        label.setText(R.string.loading_data);
        label.setTextColor(Resource.getColor(R.color.colorWhite));
        progressBarContainer.setBackgroundColor(Resource.getColor(backgroundColor));
        //show with a delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, 500);
    }

    private void init() {
        // A Handler with no arguments binds to the looper of the thread that constructs the view,
        // and both postDelayed callbacks run there.
        handler = new Handler();
        LayoutInflater.from(this.getContext()).inflate(R.layout.component_delayed_progress_bar, this);

        progressBarContainer = findViewById(R.id.progressBarContainer);
        progressBar = findViewById(R.id.innerProgressBar);
        label = findViewById(R.id.label);
    }
}

// Stand-in for awesome-app-rating's AppRating, written from the app's calls (TikTokDownloader,
// TwitterApiTask, PinterestDownloader, Ajax): Builder(activity), setUseCustomFeedback,
// setCustomTheme, setRatingThreshold, setConfirmButtonClickListener,
// overwriteRateNowButtonClickListener, showNow. showNow puts up a dialog with a RatingBar;
// Confirm calls the confirm listener with the rating and, at or above the threshold, asks to
// rate on the store, whose "Rate now" calls the overwriting listener.
package com.suddenh4x.ratingdialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.suddenh4x.ratingdialog.preferences.RatingThreshold;

public class AppRating {

    public interface ConfirmButtonClickListener {
        void onClick(float userRating);
    }

    public interface RateNowButtonClickListener {
        void onClick();
    }

    public static class Builder {

        private final Activity activity;
        private int customTheme;
        private RatingThreshold ratingThreshold;
        private ConfirmButtonClickListener confirmButtonClickListener;
        private RateNowButtonClickListener rateNowButtonClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        // The app sets no feedback listener, so a rating below the threshold only closes the dialog.
        public Builder setUseCustomFeedback(boolean useCustomFeedback) {
            return this;
        }

        public Builder setCustomTheme(int customTheme) {
            this.customTheme = customTheme;
            return this;
        }

        public Builder setRatingThreshold(RatingThreshold ratingThreshold) {
            this.ratingThreshold = ratingThreshold;
            return this;
        }

        public Builder setConfirmButtonClickListener(ConfirmButtonClickListener listener) {
            this.confirmButtonClickListener = listener;
            return this;
        }

        public Builder overwriteRateNowButtonClickListener(RateNowButtonClickListener listener) {
            this.rateNowButtonClickListener = listener;
            return this;
        }

        public void showNow() {
            final RatingBar ratingBar = new RatingBar(activity);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1f);
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            new AlertDialog.Builder(activity, customTheme)
                    .setTitle("How do you like the app?")
                    .setView(frame)
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        float rating = ratingBar.getRating();
                        confirmButtonClickListener.onClick(rating);
                        if (rating >= ratingThreshold.value) {
                            showRateNow();
                        }
                    })
                    .setNegativeButton("Not now", null)
                    .show();
        }

        private void showRateNow() {
            new AlertDialog.Builder(activity, customTheme)
                    .setTitle("Rate the app")
                    .setMessage("Would you like to rate the app on the store?")
                    .setPositiveButton("Rate now", (dialog, which) -> rateNowButtonClickListener.onClick())
                    .setNegativeButton("Later", null)
                    .show();
        }
    }
}

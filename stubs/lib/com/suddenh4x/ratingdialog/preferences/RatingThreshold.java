// Stand-in for awesome-app-rating's RatingThreshold, written from the app's calls (FOUR).
package com.suddenh4x.ratingdialog.preferences;

public enum RatingThreshold {
    FOUR(4f);

    public final float value;

    RatingThreshold(float value) {
        this.value = value;
    }
}

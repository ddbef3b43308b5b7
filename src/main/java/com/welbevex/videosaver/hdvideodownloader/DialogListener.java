package com.welbevex.videosaver.hdvideodownloader;

import android.app.Dialog;

/**
 * Button callbacks of RatingDialog; each gets the dialog that was clicked.
 */
public interface DialogListener {
    void onPositiveButton(Dialog dialog);

    void onNegativeButton(Dialog dialog);
}

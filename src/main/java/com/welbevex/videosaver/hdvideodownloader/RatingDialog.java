/*
 * Builds a title-less dialog with a transparent window background, a Glide-loaded image, a message
 * and two buttons, and sends each button click to a DialogListener. getDialog is the public entry
 * and passes straight to create. create does not show the dialog; the caller receives it and
 * decides when to show it.
 */
package com.welbevex.videosaver.hdvideodownloader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class RatingDialog {

    /**
     * This static field is shared and overwritten on every create call. The click handlers hand
     * on the dialog that their own call created.
     */
    static Dialog mDialog;

    public static Dialog getDialog(Context context, String message, String txtPositive, String img, DialogListener listener) {
        return create(context, message, txtPositive, img, listener);
    }


    private static Dialog create(Context context, String message, String txtPositive, String img, DialogListener listener) {

        mDialog = new Dialog(context);
        Dialog dialog = mDialog;
        // Android requires this window feature request before setContentView adds content, so this
        // order must stay.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_rating);


        ImageView image_v = mDialog.findViewById(R.id.image_v);

        // The image is decoded at 100 by 100 and center-cropped. app_android is shown while it
        // loads and stays if the load fails.
        Glide.with(context).load(img).override(100, 100).centerCrop().placeholder(R.drawable.app_android).error(R.drawable.app_android).into(image_v);
        TextView textView = mDialog.findViewById(R.id.text_message);
        textView.setText(message);

        TextView btnYes = mDialog.findViewById(R.id.btn_rate);
        btnYes.setText(txtPositive);
        // The negative button keeps whatever text the layout gives it, since no parameter sets it.
        TextView btnNo = mDialog.findViewById(R.id.btn_later);


        btnYes.setOnClickListener(v -> {
            // With a null listener both buttons do nothing, and the dialog is not dismissed by
            // this code.
            if (listener != null) {
                listener.onPositiveButton(dialog);
            }
        });
        btnNo.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNegativeButton(dialog);
            }
        });

        return mDialog;
    }
}

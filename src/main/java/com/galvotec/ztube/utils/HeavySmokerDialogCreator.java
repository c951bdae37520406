/*
 * Builds and shows a two-button dialog from an inflated custom layout as soon as a subclass is
 * constructed, then sends taps on the yes and no views to the subclass's two abstract handlers.
 * The constructor does all the work, so the dialog field is set before any click can arrive. Each
 * handler receives that dialog and decides for itself whether to dismiss it.
 */
package com.galvotec.ztube.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvotec.ztube.R;

public abstract class HeavySmokerDialogCreator implements View.OnClickListener {
    private AlertDialog dialog;

    public HeavySmokerDialogCreator(Context context, Activity activity, String title, String message, String positiveText,
                         String negativeText) {
        showDialog(context, activity, title, message, positiveText, negativeText);
    }

    private void showDialog(Context context, Activity activity, String title, String message, String positiveText,
                            String negativeText) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View addView = inflater.inflate(R.layout.custom_layout, null);
        dialogBuilder.setView(addView);
        dialog = dialogBuilder.create();
        // A transparent window background leaves the inflated layout's own background as the only
        // visible frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // A tap outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        TextView titleTV = addView.findViewById(R.id.title);
        TextView messageTV = addView.findViewById(R.id.message);
        TextView noTV = addView.findViewById(R.id.no);
        TextView yesTV = addView.findViewById(R.id.yes);
        titleTV.setText(title);
        messageTV.setText(message);
        // A null or empty label keeps whatever text the layout already gives the view.
        if (positiveText != null && !positiveText.equalsIgnoreCase("")) {
            yesTV.setText(positiveText);
        }
        if (negativeText != null && !negativeText.equalsIgnoreCase("")) {
            noTV.setText(negativeText);
        }
        // Both views share this one listener, and onClick tells them apart by view id.
        noTV.setOnClickListener(this);
        yesTV.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from any view other than yes or no are ignored.
        if (id == R.id.yes) {
            onPostiveButtonClicked(dialog);
        } else if (id == R.id.no) {
            onNegetiveButtonCliked(dialog);
        }
    }

    public abstract void onPostiveButtonClicked(AlertDialog dialog);

    public abstract void onNegetiveButtonCliked(AlertDialog dialog);
}

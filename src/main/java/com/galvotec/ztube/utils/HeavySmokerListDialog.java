package com.galvotec.ztube.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.auth.FirebaseAuth;
import com.galvotec.ztube.R;
import com.galvotec.ztube.adapters.UrlAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing stream urls, with play and cancel buttons, shown on construction. The first time
 * it is ever shown, it also runs a one-off walkthrough pointing at the play button.
 */
public abstract class HeavySmokerListDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private String url;
    /**
     * The list is static and every construction appends to it, so it is shared and keeps growing
     * across dialogs. Play uses the url passed to this dialog.
     */
    public static List<String> urlList = new ArrayList<>();
    public static UrlAdapter urlAdapter;

    public HeavySmokerListDialog(Context context, Activity activity, String title, String message, String positiveText,
                         String negativeText, String url, String baseUrl, WebView webView) {
        showDialog(context, activity, title, message, positiveText, negativeText, url, baseUrl, webView);
    }

    private void showDialog(Context context, Activity activity, String title, String message, String positiveText,
                            String negativeText, String url, String baseUrl, WebView webView) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View addView = inflater.inflate(R.layout.smoker_layout, null);
        dialogBuilder.setView(addView);
        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        // Appended before the adapter is built, so the new url is in the list the adapter
        // receives.
        urlList.add(url);
        this.url = url;
        TextView titleTV = addView.findViewById(R.id.title);
        RecyclerView urlListRV = addView.findViewById(R.id.urlList);
        TextView noTV = addView.findViewById(R.id.no);
        TextView yesTV = addView.findViewById(R.id.yes);
        urlListRV.setLayoutManager(new LinearLayoutManager(context));
        // The static adapter reference is replaced by each new dialog. Outside code reaching it
        // gets the most recently shown one.
        urlAdapter = new UrlAdapter(context, urlList, baseUrl, activity, webView, dialog);
        urlListRV.setAdapter(urlAdapter);
        titleTV.setText(title);
        if (positiveText != null && !positiveText.equalsIgnoreCase("")) {
            yesTV.setText(positiveText);
        }
        if (negativeText != null && !negativeText.equalsIgnoreCase("")) {
            noTV.setText(negativeText);
        }
        noTV.setOnClickListener(this);
        yesTV.setOnClickListener(this);

        // The walkthrough starts after show() so the play button it targets is already on screen.
        dialog.show();

        // Show the walkthrough on the play button only once
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        // Null or empty means the walkthrough has never run. Any stored value, here "DONE",
        // suppresses it.
        String text = sharedPreferenceHelper.getStringPreference("DIALOG_WALK");
        if (text == null || text.equalsIgnoreCase("")){
            TapTargetView.showFor(activity,
                    TapTarget.forView(yesTV, "Play Stream", "Let's watch it now!!")
                            .outerCircleColor(R.color.blue)      // Specify a color for the outer circle
                            .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                            .targetCircleColor(R.color.white)   // Specify a color for the target circle
                            .titleTextSize(20)                  // Specify the size (in sp) of the title text
                            .titleTextColor(R.color.white)      // Specify the color of the title text
                            .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                            .descriptionTextColor(R.color.black)  // Specify the color of the description text
                            .textColor(R.color.black)            // Specify a color for both the title and description text
                            .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                            .dimColor(R.color.black)            // Dim behind the view with the given color
                            .drawShadow(true)                   // Whether to draw a drop shadow or not
                            .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                            .tintTarget(true)                   // Whether to tint the target view's color
                            .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                            .targetRadius(60),                  // Specify the target radius (in dp)
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            (new DatabaseHelper(context)).addHelper(FirebaseAuth.getInstance().getCurrentUser().getUid(), "false");
                            onPostiveButtonClicked(dialog, url);
                        }});

            // The flag is saved as soon as the walkthrough starts, not on tap. It stays suppressed
            // even if it is never completed.
            sharedPreferenceHelper.setStringPreference("DIALOG_WALK", "DONE");
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.yes) {
            onPostiveButtonClicked(dialog, url);
        } else if (id == R.id.no) {
            onNegetiveButtonCliked(dialog);
        }
    }

    public abstract void onPostiveButtonClicked(AlertDialog dialog, String url);

    public abstract void onNegetiveButtonCliked(AlertDialog dialog);
}

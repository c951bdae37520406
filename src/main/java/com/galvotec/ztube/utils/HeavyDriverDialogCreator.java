/*
 * Builds and immediately shows a dialog, which touching outside does not close, where the user
 * enters a media URL and, when needed, picks a file extension. The constructor inflates
 * add_channel_layout and wires five extension radio buttons so they behave as a single choice. It
 * routes the no and yes buttons to the subclass's abstract callbacks and passes the dialog along,
 * so the subclass decides when to dismiss it. The yes path checks the text for known extension
 * substrings. If none is found, it reveals the extension picker and appends the chosen extension
 * before calling onPostiveButtonClicked.
 */
package com.galvotec.ztube.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galvotec.ztube.R;

public abstract class HeavyDriverDialogCreator implements View.OnClickListener {

    private EditText urlEditText;
    private RadioButton mp4;
    private RadioButton mkv;
    private RadioButton mpd;
    private RadioButton m3u8;
    private RadioButton ts;
    private RelativeLayout extensionHolder;
    private AlertDialog dialog;

    /**
     * The dialog is shown during construction, but the abstract callbacks run only later, on
     * button clicks.
     */
    public HeavyDriverDialogCreator(Context context, Activity activity) {
        showAddChannelDialogForSmokers(context, activity);
    }

    private void showAddChannelDialogForSmokers(final Context context, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.add_channel_layout, null);
        builder.setView(view);
        dialog = builder.create();
        // Makes the window background transparent so only the inflated layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);


        urlEditText = view.findViewById(R.id.urlEntered);
        TextView no = view.findViewById(R.id.no);
        TextView yes = view.findViewById(R.id.yes);
        mp4 = view.findViewById(R.id.mp4);
        mkv = view.findViewById(R.id.mkv);
        mpd = view.findViewById(R.id.mpd);
        m3u8 = view.findViewById(R.id.m3u8);
        ts = view.findViewById(R.id.ts);
        extensionHolder = view.findViewById(R.id.extensionHolder);

        // Each of the five listeners unchecks the other four when its own button becomes checked,
        // so at most one extension stays selected. Unchecking a button changes nothing.
        mp4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    mkv.setChecked(false);
                    mpd.setChecked(false);
                    m3u8.setChecked(false);
                    ts.setChecked(false);
                }
            }
        });

        mkv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    mp4.setChecked(false);
                    mpd.setChecked(false);
                    m3u8.setChecked(false);
                    ts.setChecked(false);
                }
            }
        });

        mpd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    mkv.setChecked(false);
                    mp4.setChecked(false);
                    m3u8.setChecked(false);
                    ts.setChecked(false);
                }
            }
        });
        m3u8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    mkv.setChecked(false);
                    mpd.setChecked(false);
                    mp4.setChecked(false);
                    ts.setChecked(false);
                }
            }
        });
        ts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    mkv.setChecked(false);
                    mpd.setChecked(false);
                    m3u8.setChecked(false);
                    mp4.setChecked(false);
                }
            }
        });
        no.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is handed over without being dismissed here, so the subclass
                        // must close it.
                        onNegetiveButtonCliked(dialog);
                    }
                }
        );
        yes.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean canProceed = true;
                        if (urlEditText.getText() != null) {
                            String messageEntered = urlEditText.getText().toString();
                            // Matching looks for a plain substring anywhere in the text, not for
                            // the path's suffix.
                            if (!messageEntered.contains("mp4") && !messageEntered.contains("mpd") && !messageEntered.contains("mkv") && !messageEntered.contains("m3u8") && !messageEntered.contains("ts") && !messageEntered.contains("m3u")) {
                                extensionHolder.setVisibility(View.VISIBLE);
                                Toast.makeText(context, "Unable to detect file type, please Choose file extension", Toast.LENGTH_SHORT).show();
                                messageEntered = validateExtensions(messageEntered);

                                if (null == messageEntered) {
                                    Toast.makeText(context, "Unable to detect file type, please Choose file extension", Toast.LENGTH_SHORT).show();
                                    canProceed = false;
                                }
                            }
                            if (canProceed)
                                onPostiveButtonClicked(dialog, messageEntered);
                        }

                    }
                }
        );
        dialog.show();

    }

    /**
     * Appends a space and the checked extension to the text, testing mp4, mpd, mkv, m3u8 and then
     * ts in that order. It returns null when none is checked, and the yes listener treats that as
     * a reason to stop.
     */
    private String validateExtensions(String messageEntered) {
        if (mp4.isChecked()) {
            messageEntered = messageEntered + " mp4";
        } else if (mpd.isChecked()) {
            messageEntered = messageEntered + " mpd";
        } else if (mkv.isChecked()) {
            messageEntered = messageEntered + " mkv";
        } else if (m3u8.isChecked()) {
            messageEntered = messageEntered + " m3u8";
        } else if (ts.isChecked()) {
            messageEntered = messageEntered + " mp4";
        } else {
            messageEntered = null;
        }
        return messageEntered;
    }

    public abstract void onNegetiveButtonCliked(AlertDialog dialog);

    public abstract void onPostiveButtonClicked(AlertDialog dialog, String message);

    @Override
    public void onClick(View view) {
        // Handles the same two button ids when this object is registered as a click listener.
        // Unlike the yes listener above, it forwards the raw text without any extension check.
        switch (view.getId()) {
            case R.id.no:
                onNegetiveButtonCliked(dialog);
                break;
            case R.id.yes:
                if (urlEditText.getText() != null)
                    onPostiveButtonClicked(dialog, urlEditText.getText().toString());

                break;
        }
    }
}

/*
 * A dialog fragment whose factory stores the texts and the two click listeners in fields.
 * onCreateView then inflates custom_layout, fills its title, message and button texts, and wires
 * each button to close the dialog before running its listener.
 */
package com.galvotec.ztube.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvotec.ztube.R;

/**
 * Yes/no dialog on the custom_layout used by HeavySmokerDialogCreator. A tap on either button
 * dismisses the dialog, then runs that button's listener.
 */
public class ConfirmationDialogFragment extends DialogFragment {
    /**
     * These are set only by newConfirmInstance. Empty yes or no texts fall back to the layout's
     * own labels.
     */
    private String title, message, yes, no;
    private View.OnClickListener yesListener, noListener;

    /**
     * Neither listener is null-checked when a button is tapped, so the caller must pass one for
     * each button.
     */
    public static ConfirmationDialogFragment newConfirmInstance(String title, String message, String yes, String no,
                                                                View.OnClickListener yesListener, View.OnClickListener noListener) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.yes = yes;
        fragment.no = no;
        fragment.yesListener = yesListener;
        fragment.noListener = noListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_layout, container, false);
        // The layout draws its own shape, and the question must be answered with a button.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        TextView titleTV = view.findViewById(R.id.title);
        TextView messageTV = view.findViewById(R.id.message);
        TextView yesTV = view.findViewById(R.id.yes);
        TextView noTV = view.findViewById(R.id.no);
        titleTV.setText(title);
        messageTV.setText(message);
        // A null or empty text leaves the button label from the layout unchanged.
        // equalsIgnoreCase("") matches only the empty string.
        if (yes != null && !yes.equalsIgnoreCase("")) {
            yesTV.setText(yes);
        }
        if (no != null && !no.equalsIgnoreCase("")) {
            noTV.setText(no);
        }
        yesTV.setOnClickListener(v -> {
            dismiss();
            // The listener gets the tapped TextView as its view argument, after the dialog has
            // been dismissed.
            yesListener.onClick(v);
        });
        noTV.setOnClickListener(v -> {
            dismiss();
            noListener.onClick(v);
        });
        return view;
    }
}

/*
 * Shows the privacy policy layout in a dialog built on BaseFullDialogFragment; its only
 * interaction is the back view, whose click listener dismisses the dialog.
 */
package com.galvotec.ztube.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvotec.ztube.R;

public class PrivacyPolicyDialogFragment extends BaseFullDialogFragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container);

        view.findViewById(R.id.back)
                .setOnClickListener(v -> {
                    dismiss();
                });
        return view;
    }
}

package com.galvotec.ztube.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

/**
 * A DialogFragment that fills the screen: its dialog uses the app's (non-floating) theme, light or
 * dark as the "theme" preference says.
 */
public class BaseFullDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String theme = new SharedPreferenceHelper(requireContext()).getStringPreference("theme");
        // Must be set before the dialog is built. "dark" or an unset value gives AppTheme.
        setStyle(DialogFragment.STYLE_NORMAL, "light".equalsIgnoreCase(theme) ? R.style.lightTheme : R.style.AppTheme);
    }
}

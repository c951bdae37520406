/*
 * Turns web addresses in a TextView into links that open through CustomTabsURLSpan. Linkify first
 * marks the addresses, then each URLSpan it made is swapped for a CustomTabsURLSpan with the same
 * url and range.
 */
package com.galvotec.ztube.utils;

import android.graphics.Rect;
import android.text.Spannable;
import android.text.method.TransformationMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

public class LinkTransformationMethod implements TransformationMethod{

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Linkify works on the view's current text rather than on source, so when that text is
            // spannable it is returned in place of source.
            Linkify.addLinks(textView, Linkify.WEB_URLS);

            if (textView.getText() != null && textView.getText() instanceof Spannable) {
                Spannable spannable = (Spannable) textView.getText();
                source = spannable;
                URLSpan[] spans = spannable.getSpans(0, textView.length(), URLSpan.class);
                for (int i = spans.length - 1; i >= 0; i--) {
                    URLSpan span = spans[i];
                    // Start and end are read before removeSpan, since a removed span no longer has
                    // a position in the text.
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);
                    String url = span.getURL();
                    spannable.removeSpan(span);
                    spannable.setSpan(new CustomTabsURLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // If the view is not a TextView or its text is not Spannable, source comes back unchanged.
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {

    }
}

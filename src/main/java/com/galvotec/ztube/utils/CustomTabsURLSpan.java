/*
 * Link span that, when clicked, reads its URL and passes it with the clicked view's context to
 * Helper.loadUrl instead of the default URLSpan handling.
 */
package com.galvotec.ztube.utils;

import android.content.Context;
import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

public class CustomTabsURLSpan extends URLSpan {

    public CustomTabsURLSpan(String url) {
        super(url);
    }

    public CustomTabsURLSpan(Parcel src) {
        super(src);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        Context context = widget.getContext();
        Helper.loadUrl(context,url);

    }
}

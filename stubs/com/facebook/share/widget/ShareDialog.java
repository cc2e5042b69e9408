// Stand-in for com.facebook.share.widget.ShareDialog of the Facebook SDK, which cannot be had here.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

/**
 * Without the Facebook app and SDK, the link is handed to an ordinary share intent: the quote and
 * the link as plain text, offered through the system chooser.
 */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        StringBuilder text = new StringBuilder();
        if (content.getQuote() != null) {
            text.append(content.getQuote());
        }
        Uri url = content.getContentUrl();
        if (url != null) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, null));
    }
}

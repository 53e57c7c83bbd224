package org.aurona.lib.share;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the share library: text to other apps through an ACTION_SEND chooser.
 */
public class ShareUtil {

    public static void shareText(Context context, String chooserTitle, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, chooserTitle));
    }
}

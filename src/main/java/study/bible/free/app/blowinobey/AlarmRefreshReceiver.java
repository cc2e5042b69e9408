/*
 * Rebuilds the app's alarms through the shared AppHelper whenever this receiver gets a broadcast,
 * passing along the receiving context.
 */
package study.bible.free.app.blowinobey;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import study.bible.free.app.greekbulwar.AppHelper;

public class AlarmRefreshReceiver extends BroadcastReceiver {

    private final AppHelper appHelper = AppHelper.instance;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        // No action or extra is checked, so any intent delivered here triggers the refresh.
        appHelper.refreshAlarms(context);
    }
}

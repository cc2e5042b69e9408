/*
 * Reschedules the daily verse alarm from the saved time and frequency preferences whenever it gets
 * a broadcast that has an action. AppHelper is configured first, and the alarm targets the
 * DoingPhilip receiver under the "verTime" key.
 */
package study.bible.free.app.blowinobey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import study.bible.free.app.CouragObtain;
import study.bible.free.app.greekbulwar.AppHelper;

public class VerseScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (intent.getAction() != null) {
            AppHelper appHelper = AppHelper.instance;
            appHelper.configure(CouragObtain.getInstance());
            // When no time is saved, the default joins AppHelper's two default parts with a colon;
            // e.g. parts 8 and 0 give "8:0".
            String verTime = preferences.getString("verTime", appHelper.getDefaultTime()[0] + ":" + appHelper.getDefaultTime()[1]);
            // Frequency defaults to "day" when nothing is saved; the two numeric arguments are
            // passed as given.
            appHelper.scheduleAlarm(
                    1,
                    verTime,
                    context,
                    preferences.getString("verFreq", "day"),
                    "blowinobey.DoingPhilip",
                    1,
                    "verTime"
            );
        }
    }
}

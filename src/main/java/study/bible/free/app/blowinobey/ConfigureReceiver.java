/*
 * Re-runs AppHelper configuration with the CouragObtain instance when a broadcast arrives.
 */
package study.bible.free.app.blowinobey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import study.bible.free.app.CouragObtain;
import study.bible.free.app.greekbulwar.AppHelper;

public class ConfigureReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an action is ignored; any non-null action, whatever its value,
        // configures.
        if (intent.getAction() != null) {
            AppHelper.instance.configure(CouragObtain.getInstance());
        }
    }
}

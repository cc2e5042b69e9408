package study.bible.free.app.greekbulwar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import study.bible.free.app.R;
import study.bible.free.app.mortgagduvg.RedeemeAccord;

/**
 * Opens the verse card when a call ends: the phone state goes back to idle after ringing or a
 * call, while "Verse after calls" is on and the app offers it (the stored "state" is not 0).
 */
public class CallReceiver extends BroadcastReceiver {

    // The phone rang or was in a call since it was last idle.
    private static boolean inCall;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            inCall = true;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && inCall) {
            inCall = false;
            int phoneState = AppHelper.instance.getPreferences(context).getInt("state",
                    Integer.parseInt(context.getString(R.string.egroaninMirth)));
            if (phoneState != 0 && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_caller", true)) {
                Intent card = new Intent(context, RedeemeAccord.class);
                card.putExtra("from", "call");
                card.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(card);
            }
        }
    }
}

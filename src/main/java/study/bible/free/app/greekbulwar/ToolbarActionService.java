/*
 * Background worker for taps on the toolbar notification's buttons. It collapses the notification
 * shade on devices below Android 12, logs the tapped action and saves it under "ExtraData". It
 * then opens the matching screen: premium users, or users whose setup is not done, go directly to
 * the target, while everyone else goes to BelievSpoke with the action attached. A null intent or
 * an unknown action starts nothing.
 */
package study.bible.free.app.greekbulwar;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import study.bible.free.app.EviquWickedl;
import study.bible.free.app.mortgagduvg.AfterPresent;
import study.bible.free.app.mortgagduvg.BelievSpoke;
import study.bible.free.app.mortgagduvg.RedeemeAccord;
import study.bible.free.app.mortgagduvg.ZidonHeshbo;

public class ToolbarActionService extends IntentService {

    private final Analytics analytics = Analytics.instance;
    private final AppHelper appHelper = AppHelper.instance;

    public ToolbarActionService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Context context = getApplicationContext();

        // Closing system dialogs is skipped from Android 12 on, where the platform restricts this
        // broadcast; any failure on earlier levels is logged instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "Close notification", "Error: " + e);
            }
        }

        Intent nIntent = null;
        String action = null;

        if (intent != null) {
            action = intent.getAction();
            analytics.logEvent(context, "Toolbar", "Action", action);
        }

        // Written even when the action is null, so the key can end up holding null.
        appHelper.getPreferences(context).edit().putString("ExtraData", action).apply();

        if (action != null) {

            // Direct access goes to premium users and to users who have not finished setup;
            // everyone else gets the BelievSpoke path.
            if (appHelper.isPremiumUser(context) || !appHelper.isSetupDone(context)) {

                switch (action) {
                    case "Bible":
                        nIntent = new Intent(context, EviquWickedl.class);
                        break;
                    case "Random":
                        nIntent = new Intent(context, RedeemeAccord.class);
                        break;
                    case "Favorites":
                        nIntent = new Intent(context, ZidonHeshbo.class);
                        break;
                    case "Notes":
                        nIntent = new Intent(context, AfterPresent.class);
                        break;
                    case "Daily": {
                        nIntent = new Intent(context, RedeemeAccord.class);
                        ArrayList<String> verseData = appHelper.getDailyVerse(context);
                        // Index layout read here: 0 chapter count, 1 text, 2 book id, 3 book name,
                        // 4 verse, 5 chapter, 7 background, with 6 left unread; an empty list
                        // opens RedeemeAccord without verse extras.
                        if (verseData.size() > 0) {
                            int chapQuant = Integer.parseInt(verseData.get(0));
                            String text = verseData.get(1);
                            int id = Integer.parseInt(verseData.get(2));
                            String bookName = verseData.get(3);
                            int vNumber = Integer.parseInt(verseData.get(4));
                            int cNumber = Integer.parseInt(verseData.get(5));
                            int imgBg = Integer.parseInt(verseData.get(7));

                            nIntent.putExtra("ChapQuant", chapQuant);

                            nIntent.putExtra("v_text", text);
                            nIntent.putExtra("b_name", bookName);
                            nIntent.putExtra("v_number", vNumber);
                            nIntent.putExtra("c_number", cNumber);
                            nIntent.putExtra("b_id", id);
                            nIntent.putExtra("imgBg", imgBg);
                            nIntent.putExtra("from", "daily");
                        }
                        break;
                    }
                    case "Settings":
                        nIntent = new Intent(context, SettingsActivity.class);
                        break;
                }

            } else {
                // The original action travels as the "Action" extra so the target screen knows
                // which button was tapped.
                nIntent = new Intent(context, BelievSpoke.class);
                nIntent.putExtra("Action", action);
            }

            if (nIntent != null) {
                // A service has no activity task of its own, so NEW_TASK is needed to start an
                // activity from here.
                nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nIntent);
            }

        }
    }
}

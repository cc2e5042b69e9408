/*
 * Broadcast receiver that builds and posts the daily verse notification, and that can also re-run
 * AppHelper configuration. For action "1" and an upgraded user, it takes a random verse from
 * BibleDatabase and saves it to preferences as "dailyVerse". It then builds a tap intent to
 * RedeemeAccord and a settings action to NotificationSettingsActivity. Collapsed and expanded
 * RemoteViews are chosen by API level and posted under one fixed notification id. Action "2" only
 * reconfigures, and any other action, or "1" for a user who has not upgraded, does nothing after
 * the readiness check.
 */
package study.bible.free.app.blowinobey;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import bible.database.BibleDatabase;
import study.bible.free.app.CouragObtain;
import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.AppHelper;
import study.bible.free.app.greekbulwar.NotificationSettingsActivity;
import study.bible.free.app.mortgagduvg.RedeemeAccord;

public class DoingPhilip extends BroadcastReceiver {

    /**
     * Expanded layout, set only on Lollipop and later; on older devices it is never assigned in
     * this method.
     */
    private RemoteViews expandedViews;
    /**
     * Channel id for the notification, worked out again from a string resource on every broadcast.
     */
    public String channelId;

    @Override
    public void onReceive(Context context, Intent intent) {
        channelId = context.getResources().getString(R.string.jdisannuWithes);
        // Keeps the first four characters, so the resource must be at least four characters long
        // or substring throws.
        channelId = channelId.substring(0, 4);
        String action = intent.getAction();
        // Null and empty actions end here, before preferences or the database are touched.
        if (action == null || action.equals("")) return;

        AppHelper appHelper = AppHelper.instance;
        SharedPreferences preferences = appHelper.getPreferences(context);
        boolean proUser = preferences.getBoolean("isUpgraded", false);

        // Configures the helper before its background and image methods are used below, but only
        // when it reports not ready.
        if (!appHelper.isReady(context)) appHelper.configure(CouragObtain.getInstance());

        if (action.equals("1") && proUser) {

            BibleDatabase bibleDatabase = BibleDatabase.getInstance(context);
            bibleDatabase.openDatabase();
            // Row layout as read below: index 0 verse number, 1 book id, 2 chapter number, 3 book
            // name, 4 verse text; an empty list skips the whole notification.
            ArrayList<String> vData = bibleDatabase.getRandomBlessing();

            if (vData.size() > 0) {

                String vText = vData.get(4);
                String bName = vData.get(3);
                // These parseInt calls throw NumberFormatException if the row holds non-numeric
                // text in those slots.
                int vNumber = Integer.parseInt(vData.get(0));
                int cNumber = Integer.parseInt(vData.get(2));
                int bId = Integer.parseInt(vData.get(1));
                int chapQuant = bibleDatabase.getChapterCount(bId);
                String msgFull = bName + " " + cNumber + ":" + vNumber + " \"" + vText + "\"";
                int imgBg = appHelper.getBackgroundId(context);

                // Pipe-separated record in the order book id, book number, chapter, verse,
                // background, chapter count, name, text; e.g. book id 10, chapter 3, verse 16,
                // background 2, 40 chapters gives "10|<book number>|3|16|2|40|<name>|<text>".
                preferences
                        .edit()
                        .putString("dailyVerse", bId + "|" + bibleDatabase.getBookNumber(bId) + "|" + cNumber + "|" + vNumber + "|" + imgBg + "|" + chapQuant + "|" + bName + "|" + vText)
                        .apply();

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                Intent vIntent = new Intent(context, RedeemeAccord.class);
                vIntent.putExtra("ChapQuant", chapQuant);

                vIntent.putExtra("v_text", vText);
                vIntent.putExtra("b_name", bName);
                vIntent.putExtra("v_number", vNumber);
                vIntent.putExtra("c_number", cNumber);
                vIntent.putExtra("b_id", bId);
                vIntent.putExtra("imgBg", imgBg);
                vIntent.putExtra("from", "daily");
                // A new action each time makes this intent differ from earlier ones under Intent
                // matching, which ignores extras, so an earlier PendingIntent is not reused for
                // it.
                vIntent.setAction(Long.toString(System.currentTimeMillis()));

                Intent rIntent = new Intent(context, NotificationSettingsActivity.class);
                rIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                rIntent.putExtra("Daily", 1);

                PendingIntent pendingIntent, settingsIntent;

                // From Android 12 on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE
                // is added; FLAG_ONE_SHOT lets each one fire only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), vIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                    settingsIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), rIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), vIntent, PendingIntent.FLAG_ONE_SHOT);
                    settingsIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), rIntent, PendingIntent.FLAG_ONE_SHOT);
                }

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int logo = R.drawable.priest_doubtle;
                int nLayout;

                // Android 12 and later get their own collapsed layout and keep the priest_doubtle
                // icon; every earlier level uses the launcher icon with one of two other layouts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    nLayout = R.layout.enter_heart;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    nLayout = R.layout.hinnom_pbsom;
                    logo = R.drawable.ic_launcher;
                } else {
                    nLayout = R.layout.likenes_confess;
                    logo = R.drawable.ic_launcher;
                }

                // Expanded view shows the full quote without the "(+)" marker that the collapsed
                // view appends.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    expandedViews = new RemoteViews(context.getPackageName(), R.layout.midia_journ);
                    expandedViews.setTextViewText(R.id.mmanasseBorders, "\"" + vText + "\"");
                    expandedViews.setTextViewText(R.id.mhumbleHaving, bName + " " + cNumber + ":" + vNumber);
                    expandedViews.setImageViewBitmap(R.id.eturnedSanctua, appHelper.processImage(appHelper.getBackgroundDrawable(context, imgBg)));
                }

                RemoteViews collapsedViews = new RemoteViews(context.getPackageName(), nLayout);
                collapsedViews.setTextViewText(R.id.mmanasseBorders, "\"" + vText + "\" (+)");
                collapsedViews.setTextViewText(R.id.mhumbleHaving, bName + " " + cNumber + ":" + vNumber);
                collapsedViews.setImageViewBitmap(R.id.eturnedSanctua, appHelper.processImage(appHelper.getBackgroundDrawable(context, imgBg)));

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(logo)
                        .setContentTitle(context.getResources().getString(R.string.tcomprAileth))
                        .setContentText(msgFull)
                        .setAutoCancel(true)
                        .setContent(collapsedViews)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSound(soundUri);

                // On Android 7 and later the expanded view goes through the builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notificationBuilder.setCustomBigContentView(expandedViews);
                }

                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.addAction(logo, context.getString(R.string.menu_settings), settingsIntent);

                // On Android 8 and later the channel is created with high importance, named after
                // the package, before the channel id is applied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                    notificationBuilder.setChannelId(channelId);
                }

                Notification notification = notificationBuilder.build();
                // For API 22 and 23 the expanded view is attached straight onto the built
                // notification; API 21 gets no expanded view by either path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    notification.bigContentView = expandedViews;
                }

                if (notificationManager != null) {
                    // Fixed id 3010, so each new daily verse replaces the one already shown.
                    notificationManager.notify(3010, notification);
                }
            }

        } else if (action.equals("2")) {
            // Runs whether or not the user has upgraded, and even if configuration already ran
            // above.
            appHelper.configure(CouragObtain.getInstance());
        }
    }
}

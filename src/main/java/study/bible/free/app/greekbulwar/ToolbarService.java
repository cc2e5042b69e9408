/*
 * Foreground service that keeps a toolbar notification with six shortcut buttons (Bible,
 * Favorites, Notes, Daily, Random, Settings). Each button fires ToolbarActionService with its own
 * action name. Tapping the notification body opens EviquWickedl. startToolbar runs from both
 * onCreate and onStartCommand, and the started flag keeps the notification from being built twice.
 * AppHelper's toolbar flags are set to enabled when the service starts and cleared on destroy or
 * task removal.
 */
package study.bible.free.app.greekbulwar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import study.bible.free.app.EviquWickedl;
import study.bible.free.app.R;

public class ToolbarService extends Service {

    public String channelId;
    private final AppHelper appHelper = AppHelper.instance;
    private final Analytics analytics = Analytics.instance;
    /**
     * Set only after startForeground succeeds, so a failed start is tried again on the next start
     * command.
     */
    private boolean started = false;


    private void startToolbar(Context context) {
        if (!started) {

            // Must be set before createChannel, which reads this field.
            channelId = getPackageName() + ".toolbarService";
            createChannel();

            Intent appIntent = new Intent(context, EviquWickedl.class);
            int layout;

            // Android 12 and later, Lollipop through Android 11, and older devices each use a
            // different toolbar layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layout = R.layout.anoth_fatne;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layout = R.layout.disco_childr;
            } else {
                layout = R.layout.mephibo_incen;
            }

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), layout);

            // One shortcut button per toolbar action
            Intent bIntent = new Intent(this, ToolbarActionService.class);
            Intent fIntent = new Intent(this, ToolbarActionService.class);
            Intent nIntent = new Intent(this, ToolbarActionService.class);
            Intent dIntent = new Intent(this, ToolbarActionService.class);
            Intent rIntent = new Intent(this, ToolbarActionService.class);
            Intent sIntent = new Intent(this, ToolbarActionService.class);

            bIntent.setAction("Bible");
            fIntent.setAction("Favorites");
            nIntent.setAction("Notes");
            dIntent.setAction("Daily");
            rIntent.setAction("Random");
            sIntent.setAction("Settings");

            // FLAG_UPDATE_CURRENT refreshes extras on an existing PendingIntent, and from Android
            // 12 on an explicit mutability flag is required.
            int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingFlag = pendingFlag | PendingIntent.FLAG_MUTABLE;
            }

            // Request codes 0 through 5, together with the distinct actions, keep the six
            // PendingIntents apart.
            PendingIntent piBIntent = PendingIntent.getService(this, 0, bIntent, pendingFlag);
            PendingIntent piFIntent = PendingIntent.getService(this, 1, fIntent, pendingFlag);
            PendingIntent piNIntent = PendingIntent.getService(this, 2, nIntent, pendingFlag);
            PendingIntent piDIntent = PendingIntent.getService(this, 3, dIntent, pendingFlag);
            PendingIntent piRIntent = PendingIntent.getService(this, 4, rIntent, pendingFlag);
            PendingIntent piSIntent = PendingIntent.getService(this, 5, sIntent, pendingFlag);

            remoteView.setOnClickPendingIntent(R.id.cadmonitJeroboa, piBIntent);
            remoteView.setOnClickPendingIntent(R.id.tcorreLiest, piFIntent);
            remoteView.setOnClickPendingIntent(R.id.mgoestStret, piNIntent);
            remoteView.setOnClickPendingIntent(R.id.edeclareHosann, piDIntent);
            remoteView.setOnClickPendingIntent(R.id.ksheariLeshem, piRIntent);
            remoteView.setOnClickPendingIntent(R.id.omistreBellow, piSIntent);

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                // Flag 0 works before Android 12, where no mutability flag is required.
                pendingIntent = PendingIntent.getActivity(context, 0, appIntent, 0);
            }

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.tcomprAileth))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContent(remoteView)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.tcomprAileth)))
                    .setContentIntent(pendingIntent)
                    .build();

            // The expanded view reuses the collapsed toolbar layout.
            notification.bigContentView = remoteView;

            try {
                // Foreground notification id 1; an exception here is logged and leaves started
                // false.
                startForeground(1, notification);
                started = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            // Runs even if startForeground threw, so the enabled flag can be true without a
            // foreground notification.
            appHelper.setToolbarEnabled(getApplicationContext(), true);
            // Stops StartupService after the toolbar has been started.
            stopService(new Intent(this, StartupService.class));
        }
    }

    public void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getPackageName() + ".service";
            // Low importance lets the persistent toolbar appear without sound.
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startToolbar(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the stored enabled flag follows the service's lifetime.
        appHelper.setToolbarEnabled(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startToolbar(this);

        // A null intent means the system recreated the service after it was killed; returning
        // NOT_STICKY then stops it from being recreated again.
        if (intent == null) {
            return START_NOT_STICKY;
        } else {
            return START_STICKY;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears both the enabled and visible flags; the service itself is not stopped here.
        appHelper.setToolbarEnabled(getApplicationContext(), false);
        appHelper.setToolbarVisible(getApplicationContext(), false);
    }
}

package study.bible.free.app.greekbulwar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Starts the notification toolbar. ToolbarService stops this service once its notification is up.
 */
public class StartupService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppHelper.instance.startToolbar(getApplicationContext());
        return START_NOT_STICKY;
    }
}

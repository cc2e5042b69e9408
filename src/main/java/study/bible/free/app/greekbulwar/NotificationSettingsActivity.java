/*
 * Screen opened from the daily verse notification's settings action: it applies the saved night
 * mode, logs the visit and opens SettingsActivity. Back just finishes it.
 */
package study.bible.free.app.greekbulwar;

import android.content.Intent;
import android.os.Bundle;

import study.bible.free.app.BaseActivity;
import theme.ThemeManager;

public class NotificationSettingsActivity extends BaseActivity {

    int modType;

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Night mode value 1 is used when none has been saved.
        modType = preferences.getInt("modType", 1);
        ThemeManager.setNightMode(modType);

        Analytics.instance.logEvent(this,"Settings","Open","From notification");
        Intent nIntent = new Intent(this, SettingsActivity.class);
        nIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(nIntent);
    }
}

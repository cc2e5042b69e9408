package study.bible.free.app.greekbulwar;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.settings.SettingsFragment;
import study.bible.free.app.BaseActivity;

/**
 * Hosts the settings screen. The fragment builds its own menu and handles the up button.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After a recreate the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}

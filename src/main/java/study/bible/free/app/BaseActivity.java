package study.bible.free.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bible.database.BibleDatabase;
import study.bible.free.app.greekbulwar.Analytics;
import study.bible.free.app.greekbulwar.AppHelper;

/**
 * Base of the app's screens. The shared objects are set before super.onCreate, so subclasses (and
 * fragments restored by super.onCreate) can use them at once. Several names hold the same value.
 */
public class BaseActivity extends AppCompatActivity {

    private static BaseActivity current;

    public Context context, appContext, ctx;
    public AppHelper appHelper, helper;
    public Analytics analytics;
    public SharedPreferences preferences, prefs;
    public BibleDatabase bibleDatabase, db, dataStore, database;

    /**
     * The screen created or resumed last. It stays set after that screen is destroyed.
     */
    public static BaseActivity getInstance() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        current = this;
        context = appContext = ctx = this;
        appHelper = helper = AppHelper.instance;
        analytics = Analytics.instance;
        preferences = prefs = getSettings(this);
        loadDatabase(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    /**
     * The app's one preference store, "BiblePreferences".
     */
    public SharedPreferences getSettings(Context context) {
        return AppHelper.instance.getPreferences(context);
    }

    /**
     * Opens the shared database through its counter and keeps it under every field name.
     */
    public BibleDatabase loadDatabase(Context context) {
        BibleDatabase opened = BibleDatabase.getInstance(context);
        opened.openDatabase();
        bibleDatabase = db = dataStore = database = opened;
        return opened;
    }
}

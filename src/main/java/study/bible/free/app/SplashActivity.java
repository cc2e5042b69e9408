package study.bible.free.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import bible.database.BibleDatabase;
import study.bible.free.app.greekbulwar.AppHelper;

/**
 * Launcher. Starts the database copy, waits until the database is ready, then opens the intro
 * slides on the first run or the home screen on later runs.
 */
public class SplashActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable openNext = new Runnable() {
        @Override
        public void run() {
            // The copy task sets the flag on the main thread when it has finished. Screens open
            // the database in onCreate, so none may start before that.
            if (!CouragObtain.databaseReady) {
                handler.postDelayed(this, 100);
                return;
            }
            Intent intent;
            // numRun is counted by the home screen, so it stays 0 until the slides are done.
            if (AppHelper.instance.getPreferences(SplashActivity.this).getInt("numRun", 0) == 0) {
                intent = new Intent(SplashActivity.this, IntroActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, EviquWickedl.class);
                intent.putExtra("Ref", "Splash");
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CouragObtain.databaseReady) {
            BibleDatabase.getInstance(this).initialize();
        }
        handler.post(openNext);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openNext);
        super.onDestroy();
    }
}

package study.bible.free.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The launcher, through the intro on a first run, opens the home screen with the books of its tab,
     * also when the database copy is slow (a task ahead of it on the serial executor, as on a busy phone).
     */
    @Test
    public void launcherOpensHomeWithTheBooksOfItsTab() {
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { Thread.sleep(1500); } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
        Activity home = AppStart.start();
        assertTrue(home instanceof EviquWickedl);
        assertEquals("IntroActivity", home.getIntent().getStringExtra("Ref"));
        GridView grid = home.findViewById(R.id.gshoutDabfp);
        assertEquals(66, grid.getAdapter().getCount());
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.owalketFulfi);
        assertEquals("Genesis", first.getText().toString());
        assertEquals(1, home.getSharedPreferences("BiblePreferences", 4).getInt("numRun", 0));
    }
}

package study.bible.free.app;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The launcher, through the intro on a first run, opens the home screen with the books of its tab,
     * also when the database copy is slow (a task ahead of it on the serial executor, as on a busy phone)
     * and the loaders' five worker threads are each busy for longer than the copy and the intro take.
     */
    @Test
    public void launcherOpensHomeWithTheBooksOfItsTab() throws Exception {
        AsyncTask.SERIAL_EXECUTOR.execute(() -> busy(1500));
        Field pool = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        pool.setAccessible(true);
        Executor loaders = (Executor) pool.get(null);
        for (int i = 0; i < 5; i++) loaders.execute(() -> busy(8000));
        Activity home = AppStart.start();
        assertTrue(home instanceof EviquWickedl);
        assertEquals("IntroActivity", home.getIntent().getStringExtra("Ref"));
        GridView grid = home.findViewById(R.id.gshoutDabfp);
        assertEquals(66, grid.getAdapter().getCount());
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.owalketFulfi);
        assertEquals("Genesis", first.getText().toString());
        assertEquals(1, home.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).getInt("numRun", 0));
    }

    private static void busy(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
}

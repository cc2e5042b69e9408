package study.bible.free.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import bible.database.BibleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app in its host here, Robolectric: asks the package manager for the manifest's
 * launcher activity, drives it to resumed inside the app's own Application class, follows the
 * screens it starts, and prints what the last one shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** A newly installed app: no database file yet, and no state left in the app's statics. */
    public static void install() {
        for (String end : new String[]{"", "-wal", "-shm", "-journal"}) {
            new File(RuntimeEnvironment.getApplication().getDatabasePath("bible.db").getPath() + end).delete();
        }
        try {
            Field instance = BibleDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CouragObtain.databaseReady = false;
        CouragObtain.blessingRetries = 0;
        CouragObtain.exitCounter = 0;
    }

    /** Installs the app, starts the launcher and follows each screen it opens until one stays. */
    public static Activity start() {
        install();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        for (int hops = 0; intent != null && hops < 5; hops++) {
            screen = open(intent).get();
            if (hops == 0) waitUntilFinished(screen);
            // A first run shows the intro slides: the user presses its button through them.
            for (int i = 0; i < 10 && screen instanceof IntroActivity && !screen.isFinishing(); i++) {
                ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
                root.getChildAt(root.getChildCount() - 1).performClick();
                ShadowLooper.idleMainLooper();
            }
            intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
        }
        return screen;
    }

    /**
     * Waits on a screen, as a person does, until it has finished and opened the next one: runs the
     * main looper and its clock while background work (the launcher's database copy) goes on.
     */
    public static void waitUntilFinished(Activity screen) {
        long end = System.currentTimeMillis() + 30_000;
        while (!screen.isFinishing()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(screen.getClass().getName() + " did not open the next screen within 30 s");
            }
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Waits on a screen, as a person does, until its loaders have delivered their first data: runs the
     * main looper while the loaders' worker threads query.
     */
    public static void waitForLoaders(Activity screen) {
        if (!(screen instanceof FragmentActivity)) return;
        long end = System.currentTimeMillis() + 30_000;
        while (LoaderManager.getInstance((FragmentActivity) screen).hasRunningLoaders()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(screen.getClass().getName() + "'s loaders delivered no data within 30 s");
            }
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Builds the activity an intent names and drives it to resumed, running queued work. */
    public static ActivityController<? extends Activity> open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            for (int i = 0; i < 20 && !ShadowLooper.shadowMainLooper().isIdle(); i++) {
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            waitForLoaders(controller.get());
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a screen shows: its title, then each visible text and list or grid item. */
    public static List<String> shownTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        texts.add("title: " + screen.getTitle());
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                List<String> cell = new ArrayList<>();
                collect(item, cell);
                texts.add("item: " + String.join(" ", cell));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void run() {
        Activity screen = start();
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : shownTexts(screen)) System.out.println(text);
    }
}

/*
 * Robolectric tests of the home screen EviquWickedl: its book tabs and swipes, its options menu,
 * the counting of launcher runs with the daily alarm and helper dialogs, screens requested through
 * the stored ExtraData key, and the exit dialog on back. Each test starts the app through
 * AppStart, drives views, menu items and dialogs, and then checks the intents launched and the
 * values left in shared preferences. The helpers read one grid cell, flatten a verse-card intent
 * into a string and read the newest dialog's message. commonMenu takes any Activity, and at its
 * end it sets day mode again so that later tests are not affected.
 */
package study.bible.free.app;

import android.app.*;
import android.content.Intent;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import java.util.Calendar;

import study.bible.free.app.activities.*;
import study.bible.free.app.greekbulwar.SettingsActivity;
import study.bible.free.app.mortgagduvg.*;
import study.bible.free.app.ui.HighlightsActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static study.bible.free.app.ReaderTest.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Builds the cell for position i from the adapter, with no view to recycle, and reads its
     * label, so a cell that is not on screen can still be read, for example index 38 of the
     * 39-book grid.
     */
    static String book(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.owalketFulfi)).getText().toString();
    }

    /**
     * Flattens a verse-card intent into one string, with missing extras read as null or 0, so that
     * a whole card is checked in one assertion. The order is text, book name, chapter:verse,
     * ChapQuant, b_id, imgBg and then the from extra.
     */
    static String card(Intent i) {
        return i.getStringExtra("v_text") + " " + i.getStringExtra("b_name") + " " + i.getIntExtra("c_number", 0) + ":"
                + i.getIntExtra("v_number", 0) + " of " + i.getIntExtra("ChapQuant", 0) + " in " + i.getIntExtra("b_id", 0)
                + " on " + i.getIntExtra("imgBg", 0) + " " + i.getStringExtra("from");
    }

    /**
     * Reads the message of the dialog shown most recently; if no dialog has been shown yet,
     * getLatestDialog gives null and this throws.
     */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The options menu shared by home and the chapter grid: each item opens its screen or link. */
    static void commonMenu(Activity a) throws ReflectiveOperationException {
        // Empties the queue of earlier launches, so that each started() afterwards gives the
        // launch of the item just selected.
        drain();
        // The daily-verse item builds its card from this stored pipe-separated record; the
        // expected card at menu_daily is made from its text, book name and numbers.
        store().edit().putString("dailyVerse", "43|430|3|2|1|3|John|For God so loved").commit();
        // Pairs each menu id with the activity class it must start. The store and video items both
        // go to WebPageActivity, and the whoUrl extra tells them apart.
        Object[][] items = {{R.id.menu_fav, ZidonHeshbo.class}, {R.id.menu_notes, AfterPresent.class},
                {R.id.menu_high, HighlightsActivity.class}, {R.id.menu_random, RedeemeAccord.class},
                {R.id.menu_settings, SettingsActivity.class}, {R.id.menu_ads, BelievSpoke.class},
                {R.id.menu_store, WebPageActivity.class}, {R.id.menu_video, WebPageActivity.class}};
        for (Object[] item : items) {
            a.onOptionsItemSelected(new RoboMenuItem((Integer) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), started().getComponent().getClassName());
        }
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_video));
        assertEquals("vid", started().getStringExtra("whoUrl"));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));
        // The card also carries from set to daily, which is what marks it as the daily verse.
        assertEquals("For God so loved John 3:2 of 3 in 43 on 1 daily", card(started()));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rateus));
        assertEquals("market://details?id=study.bible.free.app", started().getDataString());
        assertEquals(1, store().getInt("rateMeNow", 0));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_more));
        assertEquals(a.getString(R.string.jaaronPriests), started().getDataString());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feedback));
        // Feedback goes through a chooser, so the mail is the intent wrapped in EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        assertTrue(ReaderTest.sent(started()).endsWith("https://play.google.com/store/apps/details?id=study.bible.free.app"));
        // A fresh RoboMenu is filled by onCreateOptionsMenu to check that both web items are
        // visible.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_store).isVisible() && menu.findItem(R.id.menu_video).isVisible());
        // Night mode is stored, applied and the screen rebuilt. AppCompat would also rebuild the
        // screens earlier tests in this JVM left undestroyed, so it is made to forget them.
        java.lang.reflect.Field screens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        screens.setAccessible(true);
        ((java.util.Collection<?>) screens.get(null)).clear();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        // Runs the posted recreation, so the old screen is destroyed and the stored mode is
        // applied before the asserts.
        ShadowLooper.idleMainLooper();
        // Toggling from day stores modType 2 for night; the reset below writes 1 for day.
        assertEquals(2, store().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(a.isDestroyed());
        // Day again, so no screen left from this test changes the night mode of later ones.
        store().edit().putInt("modType", 1).commit();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        ShadowLooper.idleMainLooper();
    }

    /** Three tabs from the provider; swipes cycle them; a book opens its chapter grid. */
    @Test
    public void tabsSwipesAndBookTap() {
        // The first tab tap shows the 39-book tab, which ends with Malachi at index 38. The grid
        // is filled by a loader off the main thread, hence waitFor.
        Activity home = AppStart.start();
        GridView grid = home.findViewById(R.id.gshoutDabfp);
        home.findViewById(R.id.gchasedGcovd).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 39);
        assertEquals("Malachi", book(grid, 38));
        // A right-to-left swipe (x from 300 to 20) moves to the next tab: from 39 books to the 27
        // that begin with Matthew, then to all 66. The left-to-right swipe at 104 goes back to 27.
        swipe(grid, 300, 100, 20, 110);
        waitFor(() -> grid.getAdapter().getCount() == 27);
        assertEquals("Matthew", book(grid, 0));
        swipe(grid, 300, 100, 20, 110);
        waitFor(() -> grid.getAdapter().getCount() == 66);
        swipe(grid, 20, 100, 300, 110);
        waitFor(() -> grid.getAdapter().getCount() == 27);
        assertEquals("kfettersBeriah", store().getString("lastTab", null));
        drain();
        // Index 3 of the 27-book tab is John, which is book 43 in the 66-book numbering (39 + 4),
        // as both the intent and lastBook show.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, grid.getAdapter().getItemId(3));
        Intent chapters = started();
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("John 43", chapters.getStringExtra("BookName") + " " + chapters.getIntExtra("Book", 0));
        assertEquals(43, store().getInt("lastBook", 0));
        // The next home screen opens on the tab left last.
        Activity again = AppStart.open(new Intent(home, EviquWickedl.class)).get();
        GridView grid2 = again.findViewById(R.id.gshoutDabfp);
        // Without any tab tap, the new screen fills to 27 books, the tab stored in lastTab.
        waitFor(() -> grid2.getAdapter().getCount() == 27);
    }

    /** Every menu item; the title tap offers the promo. */
    @Test
    public void menuItemsAndTitle() throws ReflectiveOperationException {
        // Tapping the title view in the action bar shows the rate helper dialog.
        Activity home = AppStart.start();
        ((androidx.appcompat.app.AppCompatActivity) home).getSupportActionBar().getCustomView()
                .findViewById(R.id.oiniquSeven).performClick();
        assertEquals(home.getString(R.string.helper_rate_text), message());
        commonMenu(home);
    }

    /** Runs started by the launcher are counted: the first sets the daily alarm, then the tool and promo dialogs. */
    @Test
    public void runsCountedFromLauncher() {
        Activity home = AppStart.start();
        // Each launcher start adds one to numRun. The first run also sets isAlarm and schedules
        // exactly one alarm.
        assertEquals(1, store().getInt("numRun", 0));
        assertEquals(1, store().getInt("isAlarm", 0));
        AlarmManager alarms = home.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The trigger time is read in the default time zone; hour 8 matches the stored verTime of
        // 8:0 and the verFreq of day.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals("8:0 day", PreferenceManager.getDefaultSharedPreferences(home).getString("verTime", "")
                + " " + PreferenceManager.getDefaultSharedPreferences(home).getString("verFreq", ""));
        // The first run shows no helper dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Run two shows the tool helper and schedules no second alarm; run three shows the rate
        // helper.
        AppStart.start();
        assertEquals(2, store().getInt("numRun", 0));
        assertEquals(home.getString(R.string.helper_tool_text), message());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Activity third = AppStart.start();
        assertEquals(home.getString(R.string.helper_rate_text), message());
        // A home screen opened from inside the app is no new run.
        AppStart.open(new Intent(third, EviquWickedl.class));
        assertEquals(3, store().getInt("numRun", 0));
    }

    /** A screen asked for by the notification toolbar opens once. */
    @Test
    public void extraDataOpensItsScreenOnce() {
        Activity home = AppStart.start();
        drain();
        // Home consumes ExtraData by setting it to the empty string, so a later pause and resume
        // start nothing.
        store().edit().putString("ExtraData", "Notes").commit();
        ActivityController<? extends Activity> c = AppStart.open(new Intent(home, EviquWickedl.class));
        assertEquals(AfterPresent.class.getName(), started().getComponent().getClassName());
        assertEquals("", store().getString("ExtraData", null));
        c.pause().resume();
        assertNull(started());
        // Daily opens the stored daily-verse card, while a name the screen does not know opens
        // nothing.
        store().edit().putString("dailyVerse", "43|430|3|2|1|3|John|For God so loved").putString("ExtraData", "Daily").commit();
        AppStart.open(new Intent(home, EviquWickedl.class));
        assertEquals("For God so loved John 3:2 of 3 in 43 on 1 daily", card(started()));
        store().edit().putString("ExtraData", "Unknown").commit();
        AppStart.open(new Intent(home, EviquWickedl.class));
        assertNull(started());
    }

    /** Back always asks: no stays, more opens the store page and closes, yes closes. */
    @Test
    public void backOpensExitDialog() {
        Activity home = AppStart.start();
        drain();
        // Back does not finish the screen by itself; it shows the exit dialog.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // More opens the page stored at jaaronPriests, finishes the screen and clears isActive.
        // Opening home again sets isActive back to true.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(home.getString(R.string.jaaronPriests), started().getDataString());
        assertTrue(home.isFinishing());
        assertFalse(store().getBoolean("isActive", true));
        Activity next = AppStart.open(new Intent(home, EviquWickedl.class)).get();
        assertTrue(store().getBoolean("isActive", false));
        next.onBackPressed();
        // Yes finishes the screen without starting anything, and clears isActive again.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(next.isFinishing());
        assertNull(started());
        assertFalse(store().getBoolean("isActive", true));
    }
}

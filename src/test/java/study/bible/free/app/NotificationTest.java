/*
 * Drives the daily-verse alarm, the broadcast receivers, the verse notification and the
 * notification toolbar under Robolectric, and reads the outcome from the shadow alarm and
 * notification managers, the application's started-service and started-activity queues, and the
 * "BiblePreferences" store. broadcast, fireDailyAlarm and press idle the main looper after acting,
 * so receivers and posted work have run before anything is asserted. The "next started" queues pop
 * as they are read, so a step that checks one entry must first consume or drain the earlier ones.
 * After each test the night mode goes back to day.
 */
package study.bible.free.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.settings.SettingsFragment;
import billing.Billing;
import study.bible.free.app.blowinobey.DoingPhilip;
import study.bible.free.app.greekbulwar.SettingsActivity;
import study.bible.free.app.greekbulwar.StartupService;
import study.bible.free.app.greekbulwar.ToolbarActionService;
import study.bible.free.app.greekbulwar.ToolbarService;
import study.bible.free.app.mortgagduvg.AfterPresent;
import study.bible.free.app.mortgagduvg.BelievSpoke;
import study.bible.free.app.mortgagduvg.RedeemeAccord;
import study.bible.free.app.mortgagduvg.ZidonHeshbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily-verse alarm and notification, the receivers, the notification toolbar. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences hp = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Receivers run on the main looper, so the idle makes the broadcast's effects visible as soon
     * as this returns.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks one scheduled alarm: its operation targets DoingPhilip with action "1", it repeats
     * every interval milliseconds, and its first trigger falls on hour:minute local time within
     * the next day. For 8:00 scheduled at 20:00, the trigger is the next morning, twelve hours
     * ahead.
     */
    private static void assertAlarm(ScheduledAlarm alarm, long interval, int hour, int minute) {
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        SettingsTest.is(DoingPhilip.class, sent);
        assertEquals("1", sent.getAction());
        assertEquals(interval, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Hour and minute are joined without zero padding, so eight o'clock reads "8:0", the same
        // form the stored verTime takes.
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // The first trigger must lie strictly in the future and at most one day ahead, even for a
        // weekly interval, so a time already past today has to roll over to tomorrow.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
    }

    /** The daily alarm goes off: the verse notification, as DoingPhilip posts it. */
    private Notification fireDailyAlarm() {
        // peekNextScheduledAlarm leaves the alarm in the list, so the schedule stays intact for
        // later checks; the notification is read back under id 3010.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        return shadowOf(notifications).getNotification(3010);
    }

    /** Taps a toolbar button and runs the intent it sends; returns the screen that service opens. */
    private Intent press(View bar, int button) {
        // The click starts ToolbarActionService rather than an activity; the test checks that
        // intent, then runs the service's handler synchronously with it, so the activity it opens
        // is already queued when this returns.
        bar.findViewById(button).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        SettingsTest.is(ToolbarActionService.class, sent);
        Robolectric.buildIntentService(ToolbarActionService.class, sent).create().handleIntent();
        return shadowOf(app).getNextStartedActivity();
    }

    private View startToolbar() {
        // startCommand(0, 1) passes no flags and start id 1; the service must then be in the
        // foreground under notification id 1.
        ToolbarService service = Robolectric.buildService(ToolbarService.class).create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // The foreground notification's RemoteViews are inflated into a throwaway FrameLayout, so
        // the toolbar buttons exist as real views that press can click.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void firstRunSetsTheDailyAlarmAndTheReceiversSetItAgainFromWhatIsStored() {
        // The first run must leave exactly one repeating alarm at 8:00 each day and store its
        // settings as "8:0" and "day".
        Activity home = AppStart.start();
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertAlarm(alarms.peekNextScheduledAlarm(), AlarmManager.INTERVAL_DAY, 8, 0);
        assertEquals("8:0", dp.getString("verTime", null));
        assertEquals("day", dp.getString("verFreq", null));

        // An app update configures: the notification channels of the verse and the toolbar.
        assertNull(notifications.getNotificationChannel("vers"));
        // The channel is checked as absent just before this, so its presence afterwards shows that
        // the package-replaced broadcast created it.
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNotNull(notifications.getNotificationChannel("vers"));
        assertNotNull(notifications.getNotificationChannel(app.getPackageName() + ".toolbarService"));

        // A clock change sets the alarm again from the stored time and frequency.
        dp.edit().putString("verTime", "21:30").putString("verFreq", "week").apply();
        // The count stays at one: the stored "21:30" and "week" replace the earlier alarm, giving
        // a seven-day interval at 21:30.
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertAlarm(alarms.peekNextScheduledAlarm(), 7 * AlarmManager.INTERVAL_DAY, 21, 30);

        // A reboot drops the alarm; the boot broadcast sets it again.
        alarms.getNextScheduledAlarm();
        // The alarm was popped just above, so the one peeked here can only come from the boot
        // receiver.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarm(alarms.peekNextScheduledAlarm(), 7 * AlarmManager.INTERVAL_DAY, 21, 30);

        // "never" stored: a time-zone change cancels it.
        dp.edit().putString("verFreq", "never").apply();
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyAlarmPostsAVerseFromBlessAndItsTapOpensTheVerseCard() {
        AppStart.start();
        Notification shown = fireDailyAlarm();
        assertEquals("vers", shown.getChannelId());
        // The tap is a PendingIntent; its saved intent is what would open RedeemeAccord, carrying
        // the verse in its extras.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        SettingsTest.is(RedeemeAccord.class, tap);
        assertEquals("daily", tap.getStringExtra("from"));
        String text = tap.getStringExtra("v_text"), book = tap.getStringExtra("b_name");
        int bookId = tap.getIntExtra("b_id", 0), chapter = tap.getIntExtra("c_number", 0), verse = tap.getIntExtra("v_number", 0);
        String reference = book + " " + chapter + ":" + verse;
        // bless holds Genesis 1:1, Psalms 2:3, Matthew 1:5, John 3:2 and Revelation 3:4.
        assertTrue(reference, "1 1:1 19 2:3 40 1:5 43 3:2 66 3:4".contains(bookId + " " + chapter + ":" + verse));
        assertEquals(reference + " \"" + text + "\"", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The stored dailyVerse joins eight fields with "|": book id, book id times ten, chapter,
        // verse, imgBg, ChapQuant, book name and text. For John 3:2 it begins "43|430|3|2|".
        assertEquals(bookId + "|" + bookId * 10 + "|" + chapter + "|" + verse + "|" + tap.getIntExtra("imgBg", -1) + "|"
                + tap.getIntExtra("ChapQuant", 0) + "|" + book + "|" + text, hp.getString("dailyVerse", null));

        Activity card = AppStart.open(tap).get();
        assertTrue(AppStart.shownTexts(card).contains("\"" + text + "\""));
        assertTrue(AppStart.shownTexts(card).contains(reference));
    }

    @Test
    public void verseBroadcastPostsNothingWithoutActionOrUpgradeAndActionTwoConfigures() {
        AppStart.start();
        // setClass gives an explicit intent with no action, which must post no notification.
        broadcast(new Intent().setClass(app, DoingPhilip.class));
        assertNull(shadowOf(notifications).getNotification(3010));
        // The bless-table flag off: action "1" posts nothing.
        hp.edit().putBoolean("isUpgraded", false).apply();
        // Action "1" is the alarm's own action, yet with isUpgraded false nothing is posted and no
        // dailyVerse is stored.
        broadcast(new Intent("1"));
        assertNull(shadowOf(notifications).getNotification(3010));
        assertNull(hp.getString("dailyVerse", null));
        broadcast(new Intent("2"));
        assertNotNull(notifications.getNotificationChannel(app.getPackageName() + ".toolbarService"));
    }

    @Test
    public void toolbarRunsInTheForegroundAndBeforeSetupEachButtonOpensItsScreen() {
        // Uses AppStart.install rather than AppStart.start, unlike the other tests here.
        AppStart.install();
        View bar = startToolbar();
        SettingsTest.is(StartupService.class, shadowOf(app).getNextStoppedService());
        assertTrue(hp.getBoolean("toolbarEnabled", false));
        int[] buttons = {R.id.cadmonitJeroboa, R.id.tcorreLiest, R.id.mgoestStret, R.id.edeclareHosann,
                R.id.ksheariLeshem, R.id.omistreBellow};
        // buttons, actions and screens are parallel arrays: button i must store actions[i] under
        // ExtraData and open screens[i]. Daily and Random both lead to RedeemeAccord.
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        Class<?>[] screens = {EviquWickedl.class, ZidonHeshbo.class, AfterPresent.class, RedeemeAccord.class,
                RedeemeAccord.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Intent opened = press(bar, buttons[i]);
            assertEquals(actions[i], hp.getString("ExtraData", null));
            SettingsTest.is(screens[i], opened);
        }
        // toolbarVisible is set to true first, so the check below shows that onTaskRemoved clears
        // it along with toolbarEnabled.
        hp.edit().putBoolean("toolbarVisible", true).apply();
        Robolectric.buildService(ToolbarService.class).create().get().onTaskRemoved(null);
        assertFalse(hp.getBoolean("toolbarEnabled", true));
        assertFalse(hp.getBoolean("toolbarVisible", true));

        // After a reboot the toolbar comes back only when switched on in settings (pref_toolbar).
        while (shadowOf(app).getNextStartedService() != null) { }
        // The queue was drained just above, so a null here means the boot broadcast started no
        // service while pref_toolbar is unset.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_toolbar", true).apply();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent startup = shadowOf(app).getNextStartedService();
        SettingsTest.is(StartupService.class, startup);
        Robolectric.buildService(StartupService.class, startup).create().startCommand(0, 1);
        SettingsTest.is(ToolbarService.class, shadowOf(app).getNextStartedService());
    }

    @Test
    public void toolbarSendsAFreeUserToThePurchaseScreenAndAPaidOneToTheScreen() {
        AppStart.start();
        // The verse tap intent is captured before the toolbar starts, so the Daily button's intent
        // can be compared with it at the end.
        Intent tap = shadowOf(fireDailyAlarm().contentIntent).getSavedIntent();
        View bar = startToolbar();
        // Without a purchase, the Favorites button leads to BelievSpoke and carries the wanted
        // action as "Action".
        Intent purchase = press(bar, R.id.tcorreLiest);
        SettingsTest.is(BelievSpoke.class, purchase);
        assertEquals("Favorites", purchase.getStringExtra("Action"));

        Activity shop = AppStart.open(purchase).get();
        Billing.setPaidForTest(true);
        // Clicks the second child of the shop's first content view with paid mode on; the finally
        // block switches paid mode off even if the click throws, so later tests start unpaid.
        try {
            ((ViewGroup) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        } finally {
            Billing.setPaidForTest(false);
        }
        assertTrue(hp.getBoolean("isPurchased", false));
        // Paid: the home screen opens the screen the toolbar asked for.
        Activity home = AppStart.open(shadowOf(shop).getNextStartedActivity()).get();
        // The home screen opened from the shop goes on to ZidonHeshbo, the screen the Favorites
        // button was mapped to above.
        SettingsTest.is(ZidonHeshbo.class, shadowOf(home).getNextStartedActivity());

        Intent daily = press(bar, R.id.edeclareHosann);
        SettingsTest.is(RedeemeAccord.class, daily);
        // The Daily button must carry the same verse as the alarm's notification. The int extras
        // use different defaults, -1 and -2, so an extra missing from both intents fails instead
        // of matching.
        for (String key : new String[]{"v_text", "b_name", "from"}) assertEquals(tap.getStringExtra(key), daily.getStringExtra(key));
        for (String key : new String[]{"v_number", "c_number", "b_id", "ChapQuant", "imgBg"}) {
            assertEquals(key, tap.getIntExtra(key, -1), daily.getIntExtra(key, -2));
        }
    }

    @Test
    public void notificationSettingsActionAppliesTheThemeModeAndOpensSettings() {
        AppStart.start();
        Notification.Action action = fireDailyAlarm().actions[0];
        assertEquals(app.getString(R.string.menu_settings), action.title.toString());
        // The stored day mode (modType 1) replaces "follow the system", which looks the same here,
        // so no screen is rebuilt.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The action's PendingIntent opens a trampoline screen rather than the settings screen
        // itself.
        Activity trampoline = AppStart.open(shadowOf(action.actionIntent).getSavedIntent()).get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        Intent next = shadowOf(trampoline).getNextStartedActivity();
        SettingsTest.is(SettingsActivity.class, next);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        AppCompatActivity settings = (AppCompatActivity) AppStart.open(next).get();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);
    }

    /**
     * AppCompatDelegate's default night mode is static and outlives each test, so it is reset here
     * through SettingsTest.leaveDay.
     */
    @After
    public void dayMode() throws ReflectiveOperationException {
        SettingsTest.leaveDay();
    }
}

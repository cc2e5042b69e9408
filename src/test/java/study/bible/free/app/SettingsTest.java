/*
 * Robolectric tests that drive the settings screen and the intro slides through real activities,
 * then check stored preferences, started intents and services, requested permissions, dialogs,
 * toasts and scheduled alarms. The helpers open the settings fragment, click preferences and drain
 * the main looper, register fake package-manager matches and pop the next started activity. Each
 * test reads the app's named preference file, the default preferences and the alarm shadow after
 * acting. Before reading started(), tests clear the started-activity queue so the popped intent
 * comes from the action just taken. After every test, leaveDay restores day mode and drops
 * AppCompat's record of open screens.
 */
package study.bible.free.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import app.settings.SettingsFragment;
import study.bible.free.app.activities.ChaptersActivity;
import study.bible.free.app.greekbulwar.AppHelper;
import study.bible.free.app.greekbulwar.SettingsActivity;
import study.bible.free.app.greekbulwar.ToolbarService;
import study.bible.free.app.mortgagduvg.AfterPresent;
import study.bible.free.app.mortgagduvg.BelievSpoke;
import study.bible.free.app.mortgagduvg.ZidonHeshbo;
import study.bible.free.app.reader.ChapterActivity;
import study.bible.free.app.ui.HighlightsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the permission slides. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The test application whose package manager, started-activity queue and system services the
     * shadows below act on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Named preference file holding app state such as modType, toolbar_mode, ExtraData and the
     * permission counters. It is separate from dp, which holds the preference-screen keys.
     */
    private final SharedPreferences hp = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    private final SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Shadow of the real alarm service, used to read the repeating alarm that the daily-verse
     * settings schedule or cancel.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Matches on the explicit component's class name only. A null intent, for example when nothing
     * was started, or an intent with no component ends the test with a NullPointerException.
     */
    static void is(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Checks that the intent targets the settings screen and starts it. It then takes the fragment
     * placed in android.R.id.content, which yields null if the screen puts it anywhere else.
     */
    private static SettingsFragment open(Intent intent) {
        is(SettingsActivity.class, intent);
        AppCompatActivity screen = (AppCompatActivity) AppStart.open(intent).get();
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Starts the home screen first so settings opens on top of it, as it would for a user.
     */
    private static SettingsFragment openFromHome() {
        Activity home = AppStart.start();
        return open(new Intent(home, SettingsActivity.class));
    }

    /**
     * Idling the main looper runs work the click posted, such as showing a dialog or applying a
     * change, so assertions that follow see its effect.
     */
    private static void click(SettingsFragment f, String key) {
        f.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens a list preference's dialog and picks the entry with that value. */
    private static void choose(SettingsFragment f, String key, String value) {
        // The preference is fetched before the click so the value's position can be looked up.
        // findIndexOfValue gives -1 for an unknown value, which picks no real row.
        ListPreference list = f.findPreference(key);
        click(f, key);
        // The list dialog is taken as the newest dialog, so nothing else may open one between the
        // click and this line.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, list.findIndexOfValue(value), 0);
        ShadowLooper.idleMainLooper();
    }

    /** The package manager finds a screen of that package for the intent. */
    private void resolves(Intent intent, String pkg) {
        // Only the package and class name are filled in, and the class name is made up from the
        // package. This is enough for the intent to resolve, so code that checks for a handling
        // screen treats it as present.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Screen";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Pops one intent from the application's started-activity queue, or returns null if nothing
     * was started since it was last drained.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsOpensFromExtraDataAndEverySettingsMenuItem() {
        // With ExtraData set to "Settings", starting home is expected to forward straight to
        // settings and then blank the key to "", so the forward happens once.
        hp.edit().putString("ExtraData", "Settings").apply();
        Activity home = AppStart.start();
        assertTrue(open(shadowOf(home).getNextStartedActivity()) != null);
        assertEquals("", hp.getString("ExtraData", null));
        Intent[] screens = {home.getIntent(), new Intent(app, ZidonHeshbo.class), new Intent(app, AfterPresent.class),
                new Intent(app, HighlightsActivity.class),
                new Intent(app, ChaptersActivity.class).putExtra("Book", 1).putExtra("BookName", "Genesis"),
                new Intent(app, ChapterActivity.class).putExtra("Book", 1).putExtra("Chap", 1)
                        .putExtra("ChapQuant", 3).putExtra("BookName", "Genesis")};
        // Each screen's settings menu item must start the settings screen. The first entry reopens
        // home through its own intent.
        for (Intent intent : screens) {
            Activity screen = AppStart.open(intent).get();
            // Cleared after opening, because opening a screen may itself start others, and
            // started() must return the menu click's intent.
            shadowOf(app).clearNextStartedActivities();
            shadowOf(screen).clickMenuItem(R.id.menu_settings);
            is(SettingsActivity.class, started());
        }
    }

    @Test
    public void switchesTextSizeSubscribeAndMenuDoWhatTheySay() {
        Activity home = AppStart.start();
        // MODE_NIGHT_YES is 2, so the night switch must show as checked when the screen opens.
        hp.edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).apply();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        SettingsFragment f = open(shadowOf(home).getNextStartedActivity());
        assertTrue(((SwitchPreference) f.findPreference("pref_night_mode")).isChecked());
        Activity screen = f.requireActivity();
        // Two clicks toggle the toolbar: the first starts the service and stores 1, and the second
        // stops it and stores 2.
        click(f, "pref_toolbar");
        is(ToolbarService.class, shadowOf(app).getNextStartedService());
        assertEquals(1, hp.getInt("toolbar_mode", 0));
        click(f, "pref_toolbar");
        is(ToolbarService.class, shadowOf(app).getNextStoppedService());
        assertEquals(2, hp.getInt("toolbar_mode", 0));

        // The after-call verse switch shows or hides the phone-state and overlay permissions.
        click(f, "pref_caller");
        // After one click both permission rows are hidden, and after a second click both show
        // again. Later tests click twice to end with them visible.
        assertFalse(f.findPreference("pref_perm_state").isVisible() || f.findPreference("pref_perm_overlay").isVisible());
        click(f, "pref_caller");
        assertTrue(f.findPreference("pref_perm_state").isVisible() && f.findPreference("pref_perm_overlay").isVisible());

        click(f, "pref_text_size");
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).clearNextStartedActivities();
        click(f, "pref_subscribe");
        is(BelievSpoke.class, started());

        // items and targets pair up by position, and the loop runs to items.length, so both arrays
        // must stay the same length and order.
        int[] items = {R.id.menu_home, R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_ads};
        Class<?>[] targets = {EviquWickedl.class, ZidonHeshbo.class, AfterPresent.class, HighlightsActivity.class, BelievSpoke.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(screen).clickMenuItem(items[i]);
            is(targets[i], started());
        }

        // Night stored, switched off: day is stored and replaces "follow the system", which looks
        // the same here, so no screen is rebuilt.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The stored value 1 is AppCompatDelegate.MODE_NIGHT_NO, so turning the switch off saves
        // day mode and makes it the app-wide default.
        click(f, "pref_night_mode");
        assertEquals(1, hp.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @After
    public void dayMode() throws ReflectiveOperationException {
        leaveDay();
    }

    /**
     * Day mode again, and the screens this test left open forgotten: a later test's night switch
     * would otherwise rebuild them, and each would apply the mode its own run stored.
     */
    static void leaveDay() throws ReflectiveOperationException {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Reads AppCompatDelegate's private static set of live delegates by its field name. If the
        // library renames that field, this throws NoSuchFieldException.
        Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        open.setAccessible(true);
        ((Collection<?>) open.get(null)).clear();
    }

    @Test
    public void permissionSwitchesAskTheSystemAndRecordARefusal() {
        // The vendor autostart intent is registered before the screen opens, because the autostart
        // row is shown only when such a screen resolves.
        Intent autostart = AppHelper.instance.autostartIntents.get(2);
        resolves(autostart, "com.huawei.systemmanager");
        SettingsFragment f = openFromHome();
        Activity screen = f.requireActivity();
        String denied = app.getString(R.string.qlayethTormen);

        String[] keys = {"pref_perm_location", "pref_perm_state"};
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        // Two clicks leave the phone-state row visible again, so the loop below can click it.
        click(f, "pref_caller");
        click(f, "pref_caller");
        for (int i = 0; i < keys.length; i++) {
            // Each switch must request exactly its one permission. The refusal is then fed
            // straight to the fragment.
            click(f, keys[i]);
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertArrayEquals(new String[]{permissions[i]}, asked.requestedPermissions);
            // The user refuses: the answer for the fragment's own request code.
            f.onRequestPermissionsResult(asked.requestCode & 0xffff, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            // The default of true makes the check pass only if the key is stored as false. A
            // missing key would fail it.
            assertFalse(((SwitchPreference) f.findPreference(keys[i])).isChecked() || dp.getBoolean(keys[i], true));
            assertEquals(denied, ShadowToast.getTextOfLatestToast());
        }

        // Overlay: the system screen opens; coming back still refused turns the switch off.
        click(f, "pref_perm_overlay");
        ShadowActivity.IntentForResult overlay = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // Cleared so the toast check below can only pass on a toast raised by the overlay result,
        // not by the earlier refusals.
        ShadowToast.reset();
        shadowOf(screen).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertFalse(((SwitchPreference) f.findPreference("pref_perm_overlay")).isChecked() || dp.getBoolean("pref_perm_overlay", true));
        assertEquals(denied, ShadowToast.getTextOfLatestToast());

        // Autostart shows only where a vendor screen exists, and opens it.
        assertTrue(f.findPreference("pref_perm_autostart").isVisible());
        shadowOf(app).clearNextStartedActivities();
        // Opening the resolved vendor screen is expected to set chinesePermission to 1 in the
        // named preference file.
        click(f, "pref_perm_autostart");
        assertEquals(autostart.getComponent(), started().getComponent());
        assertEquals(1, hp.getInt("chinesePermission", 0));
    }

    @Test
    public void dailyVersesChoiceAndTimeDialogMoveTheAlarm() {
        SettingsFragment f = openFromHome();
        // Each choice is found by its value. Value "1" stores "week" and sets a repeat of 7 days,
        // which is 604,800,000 ms. Value "2" stores "never" and leaves no alarm scheduled.
        choose(f, "pref_daily_verses", "1");
        assertEquals("week", dp.getString("verFreq", null));
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        choose(f, "pref_daily_verses", "2");
        assertEquals("never", dp.getString("verFreq", null));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // With "never" chosen, a new time is not applied.
        click(f, "btnDateFilter");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(6, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The value read back is "8:0", not "6:15", so the picked time was neither saved nor
        // scheduled. Stored times have no zero padding.
        assertEquals("8:0", dp.getString("verTime", null));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        choose(f, "pref_daily_verses", "0");
        click(f, "btnDateFilter");
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:30", dp.getString("verTime", null));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Choosing "0" switches to a daily repeat, and the confirmed time both saves "21:30" and
        // moves the alarm's trigger to 21:30 local time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The hour and minute are joined unpadded, in the same form as the stored value. A time
        // such as 9:05 would read "9:5".
        assertEquals("21:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));

        // API 23 gets the spinner dialog: 12 PM is midday.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        // The version is set back to 35 even if the click throws, so the rest of this test and
        // later code run at that level.
        try {
            click(f, "btnDateFilter");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The test expects that selecting position 12 in one spinner and position 1 in the other,
        // then confirming, stores "12:30".
        Dialog spinners = ShadowDialog.getLatestDialog();
        ((Spinner) spinners.findViewById(R.id.lfetkpAnoin)).setSelection(12);
        ((Spinner) spinners.findViewById(R.id.asyriansSayest)).setSelection(1);
        spinners.findViewById(R.id.uraisedSurely).performClick();
        assertEquals("12:30", dp.getString("verTime", null));
    }

    @Test
    public void speechLanguageAndVoiceListsComeFromTheEngine() {
        // The engine is seeded before the screen opens, since the lists are built from its
        // reported languages and voices.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-abc#male_1-local", Locale.FRANCE, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, 400, 200, false, null));
        SettingsFragment f = openFromHome();
        // The lists are read only after the engine's init callback is run here with SUCCESS.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference languages = f.findPreference("pref_audio_lang");
        ListPreference voices = f.findPreference("pref_audio_voices");
        List<CharSequence> values = Arrays.asList(languages.getEntryValues());
        // Only language-level matches: French of other countries, not the engine's own France.
        assertTrue(values.contains("fr_CA") && !values.contains("fr_FR") && !values.contains("de_DE"));
        assertEquals("French (Canada)", languages.getEntries()[values.indexOf("fr_CA")]);
        // Before a language is picked, only the en_US voice is listed. Its label is the locale
        // followed by the words after the locale part of the voice name.
        assertArrayEquals(new CharSequence[]{"en_US (Sfg Local)"}, voices.getEntries());

        choose(f, "pref_audio_lang", "fr_CA");
        assertArrayEquals(new CharSequence[]{"fr_FR (Male 1 Local)"}, voices.getEntries());
        // After fr_CA is chosen, the fr_FR voice appears, so voices match on language rather than
        // country. Its value packs the Voice constructor arguments in order, separated by
        // semicolons: name, locale, quality 400, latency 200, network false and features null.
        assertArrayEquals(new CharSequence[]{"fr-fr-x-abc#male_1-local;fr_FR;400;200;false;null"}, voices.getEntryValues());
    }

    @Test
    public void introSlidesAskTheirStepsAndEndOnHomeAndLaterRunsSkipThem() {
        AppStart.install();
        // A phone with the system overlay screen and a vendor autostart screen, but no MIUI.
        shadowOf(app).checkActivities(true);
        resolves(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + app.getPackageName())), "com.android.settings");
        resolves(AppHelper.instance.autostartIntents.get(2), "com.huawei.systemmanager");
        String asker = "org.robolectric.permissioncontroller";
        // The system's permission-request intent must also resolve, so that permission requests
        // from the slides can start under this checking.
        resolves(new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS).setPackage(asker), asker);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The first launch is expected to go to the intro screen. The second launch at the end of
        // this test skips it.
        Intent next = shadowOf(AppStart.open(launch).get()).getNextStartedActivity();
        is(IntroActivity.class, next);
        AppCompatActivity intro = (AppCompatActivity) AppStart.open(next).get();
        // The pager's parent holds the navigation controls, and child 1 is clicked to advance one
        // slide.
        ViewPager pager = intro.findViewById(android.R.id.tabcontent);
        ViewGroup root = (ViewGroup) pager.getParent();
        int[] titles = {R.string.tthankButtock, R.string.zfinisheJerich, R.string.ywalkethVision, R.string.igreatlJourne,
                R.string.mxsmwiItself, R.string.fweigheEndang, R.string.sfelloPriscil};
        for (int i = 0; i < 7; i++) {
            assertEquals(i, pager.getCurrentItem());
            // Pages are found by the tag that FragmentPagerAdapter gives them, which is built from
            // the pager's id and the position.
            Fragment slide = intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            assertEquals(app.getString(titles[i]), ((TextView) slide.requireView().findViewById(R.id.bdarkenSpanne)).getText().toString());
            shadowOf(app).clearNextStartedActivities();
            // Each slide's action button runs its step. Slides 0, 1 and 6 have no separate step
            // check here.
            slide.requireView().findViewById(R.id.eshilhiSaddled).performClick();
            ShadowLooper.idleMainLooper();
            // Slide 2 requests phone state, slide 3 opens the overlay screen for a result, and
            // slide 4 opens the vendor autostart screen and records it in both stores.
            if (i == 2) {
                assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                        shadowOf(intro).getLastRequestedPermission().requestedPermissions);
            } else if (i == 3) {
                assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(intro).getNextStartedActivityForResult().intent.getAction());
            } else if (i == 4) {
                assertEquals(AppHelper.instance.autostartIntents.get(2).getComponent(), started().getComponent());
                assertEquals(1, hp.getInt("chinesePermission", 0));
                assertTrue(dp.getBoolean("pref_perm_autostart", false));
            } else if (i == 5) {
                // No MIUI permission screen: nothing opens and nothing is recorded; with it, it opens.
                assertEquals(0, hp.getInt("xiaomiPermission", 0));
                Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR")
                        .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                resolves(miui, "com.miui.securitycenter");
                // The same button, once the screen resolves, opens it and records the step in both
                // stores.
                slide.requireView().findViewById(R.id.eshilhiSaddled).performClick();
                assertEquals(miui.getComponent(), started().getComponent());
                assertTrue(hp.getInt("xiaomiPermission", 0) == 1 && dp.getBoolean("pref_perm_startinbg", false));
                // The next slide replays this step once shown; with no MIUI screen now, that replay must not crash.
                shadowOf(app.getPackageManager()).removeResolveInfosForIntent(miui, "com.miui.securitycenter");
            } else if (i == 6) {
                // Slide 6 opts out of later permission prompts through a confirmation dialog,
                // which stores neverPermissions as true.
                slide.requireView().findViewById(R.id.yytkugCiofq).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                assertTrue(hp.getBoolean("neverPermissions", false));
            }
            // Advancing from the last slide, with index 6, ends the intro and starts home.
            root.getChildAt(1).performClick();
            ShadowLooper.idleMainLooper();
        }
        Intent home = shadowOf(intro).getNextStartedActivity();
        is(EviquWickedl.class, home);
        // Home is expected to be told it came from the intro. The same launch intent, used again
        // below, must skip the intro and reach home marked as coming from the splash.
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        AppStart.open(home);

        next = shadowOf(AppStart.open(launch).get()).getNextStartedActivity();
        is(EviquWickedl.class, next);
        assertEquals("Splash", next.getStringExtra("Ref"));
    }
}

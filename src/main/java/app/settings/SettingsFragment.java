/*
 * Builds the settings screen from one of two preference XML files, chosen by API level, and reacts
 * to the user's changes. onAttach stores the context and activity, and onCreatePreferences reads
 * stored values from the store returned by settings.getPreferences and from the default
 * SharedPreferences. It then hides switches by API level and by those values, and starts a
 * TextToSpeech engine whose onInit fills the language and voice lists. Later edits reach
 * onSharedPreferenceChanged, which requests permissions through EasyPermissions, starts or stops
 * the toolbar service, flips night mode and reschedules the daily verse alarm. The time dialogs
 * and permission callbacks feed back into the same fields and stored keys.
 */
package app.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;
import dialogs.ReaderDisplay;
import study.bible.free.app.CouragObtain;
import study.bible.free.app.EviquWickedl;
import study.bible.free.app.R;
import study.bible.free.app.mortgagduvg.ZidonHeshbo;
import study.bible.free.app.ui.HighlightsActivity;
import study.bible.free.app.mortgagduvg.AfterPresent;
import study.bible.free.app.mortgagduvg.BelievSpoke;
import study.bible.free.app.greekbulwar.Analytics;
import study.bible.free.app.greekbulwar.AppHelper;
import study.bible.free.app.greekbulwar.ToolbarService;
import theme.ThemeManager;

/**
 * Acts as its own listener for preference changes, the native time picker, TextToSpeech start-up
 * and EasyPermissions results. It passes this to each of those, so all four kinds of callback run
 * on the one fragment instance and share its fields.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
        TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * Both are shared singleton instances taken when the fragment is built. Here settings is an
     * AppHelper, not a SharedPreferences.
     */
    private final AppHelper settings = AppHelper.instance;
    private final Analytics tracker = Analytics.instance;
    private SwitchPreference locationPref;
    /**
     * The default SharedPreferences, assigned in onCreatePreferences. populateAudioLanguages,
     * onPermissionsDenied and onActivityResult write or read it, so they rely on
     * onCreatePreferences having run first.
     */
    private SharedPreferences prefs;
    private SwitchPreference phoneStatePref;
    private SwitchPreference overlayPref;
    /**
     * Set to true as soon as one of settings.autostartIntents resolves to an activity. It decides
     * whether the autostart switch is shown.
     */
    private boolean autostartAvailable = false;
    // Audio languages for text2speech
    private ListPreference audioLangPref;
    private ListPreference audioVoicePref;
    /**
     * Created in onCreatePreferences and never set back to null. The shutdown calls therefore act
     * on the same engine object each time.
     */
    private TextToSpeech tts;
    private Activity activity;
    /**
     * onAttach sets both fields, and onDetach clears only context.
     */
    private Context context;
    private TimePickerDialog timePickerDialog;
    private Dialog scheduleDialog;
    /**
     * Value 2 means the night mode switch shows as checked, and any other value shows it
     * unchecked. It is loaded from "modType" and rotated in onSharedPreferenceChanged.
     */
    private int nightModeType;
    /**
     * Set once the text size dialog has been opened. It makes onStop and onDestroy refresh the
     * reader display.
     */
    private boolean needsRefresh;
    /**
     * A time held as "hours:minutes", read from or derived for the "verTime" key.
     */
    private String verseTime;
    private ListPreference dailyVersesPref;

    /**
     * Walks every locale the runtime knows and keeps only those for which the engine answers
     * exactly LANG_AVAILABLE. The key is the locale's toString form, such as "en_US". The label is
     * the display name with its first character upper-cased, so a lower-case display name gains a
     * capital letter.
     */
    private void populateAudioLanguages() {
        List<LanguageOption> optionsList = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            try {
                if (tts != null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    String label = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                    LanguageOption option = new LanguageOption(String.valueOf(locale), label);
                    optionsList.add(option);
                }
            } catch (MissingResourceException ignored) {

            }
        }
        // byLabel compares labels without regard to case, so the two arrays built below come out
        // in alphabetical order.
        Collections.sort(optionsList, LanguageOption.byLabel);
        CharSequence[] languages = new CharSequence[optionsList.size()];
        CharSequence[] keys = new CharSequence[optionsList.size()];
        for (int i = 0; i < languages.length; i++) {
            languages[i] = optionsList.get(i).label;
            keys[i] = optionsList.get(i).key;
        }
        // With no usable language, the preference keeps its XML entries and is not enabled here.
        if (languages.length > 0) {
            audioLangPref.setEntries(languages);
            audioLangPref.setEntryValues(keys);
            audioLangPref.setEnabled(true);
        }

        // Only when nothing is stored does this set the resource default. ListPreference.setValue
        // persists the value, so while this fragment is registered the change comes back through
        // onSharedPreferenceChanged as "pref_audio_lang".
        if (prefs.getString("pref_audio_lang", null) == null) {
            audioLangPref.setValue(getString(R.string.uahiraUiveb));
        }
    }

    /**
     * A null engine is ignored. Stopping before shutdown ends any speech still in progress.
     */
    private void shutdownTts(TextToSpeech tts) {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Asks the user for the daily verse time, starting from the stored "verTime" value, for
     * example "7:30", which splits into hours 7 and minutes 30. The stored text must contain a
     * colon with a number on each side, or the parse fails. API 21 to 23 get a custom spinner
     * dialog, and every other level gets the platform TimePickerDialog.
     */
    private void showVerseTimeDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        verseTime = prefs.getString("verTime", settings.defaultTime());
        // A stored "0:00" counts as unset, so the default time is used instead.
        if (verseTime.equals("0:00")) verseTime = settings.defaultTime();

        String[] parsedValue = verseTime.split(":");
        int minutes = Integer.parseInt(parsedValue[1]);
        int hours = Integer.parseInt(parsedValue[0]);

        // Outside API 21, 22 and 23 this builds a 24-hour TimePickerDialog with this fragment as
        // its listener. The chosen time then arrives in onTimeSet.
        if (!isLollipopDevice() && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hours, minutes, true);
            if (activity != null && !activity.isFinishing())
                timePickerDialog.show();

        } else {
            // Turns 24-hour time into 12-hour fields for the spinners. Hours above 12 lose 12 and
            // switch to PM, so 13:05 becomes "01", "05" and "PM", while 9:30 stays "09", "30" and
            // "AM".
            String amPm = "AM";
            if (hours > 12) {
                hours = hours - 12;
                amPm = "PM";
            }

            String formattedHours;
            // Both parts are padded to two digits because the adapters hold padded strings.
            // getPosition must find the exact text to preselect an item.
            if (hours < 10) formattedHours = "0" + hours;
            else formattedHours = String.valueOf(hours);

            String formattedMinutes;
            if (minutes < 10) formattedMinutes = "0" + minutes;
            else formattedMinutes = String.valueOf(minutes);

            ArrayList<String> hoursArray = new ArrayList<>();
            // Thirteen hour items, "00" to "12", in the same padded form as formattedHours.
            for (int x = 0; x <= 12; x++) {
                String t1 = Integer.toString(x);
                if (x < 10) t1 = "0" + t1;
                hoursArray.add(t1);
            }

            // Sixty minute items, "00" to "59".
            ArrayList<String> minutesArray = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String t = Integer.toString(i);
                if (i < 10) t = "0" + t;
                minutesArray.add(t);
            }

            ArrayList<String> amPmArray = new ArrayList<>();
            amPmArray.add("AM");
            amPmArray.add("PM");

            ArrayAdapter hoursAdapter = new ArrayAdapter<>(context, R.layout.village_jebus, hoursArray);
            ArrayAdapter minutesAdapter = new ArrayAdapter<>(context, R.layout.village_jebus, minutesArray);
            ArrayAdapter amPmAdapter = new ArrayAdapter<>(context, R.layout.village_jebus, amPmArray);

            // A cancelable dialog, so the back key or an outside touch also closes it without
            // saving.
            scheduleDialog = new Dialog(context, R.style.popupRationaleStyle);
            scheduleDialog.setCancelable(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout scheduleLayout = (LinearLayout) inflater.inflate(R.layout.brough_silver, null);
            final Spinner hoursSpinner = scheduleLayout.findViewById(R.id.lfetkpAnoin);
            hoursSpinner.setAdapter(hoursAdapter);
            final Spinner minutesSpinner = scheduleLayout.findViewById(R.id.vymkvxObeded);
            minutesSpinner.setAdapter(minutesAdapter);
            final Spinner amPmSpinner = scheduleLayout.findViewById(R.id.asyriansSayest);
            amPmSpinner.setAdapter(amPmAdapter);

            hoursSpinner.setSelection(hoursAdapter.getPosition(formattedHours));
            minutesSpinner.setSelection(minutesAdapter.getPosition(formattedMinutes));
            amPmSpinner.setSelection(amPmAdapter.getPosition(amPm));

            // This button's listener only dismisses the dialog and schedules nothing.
            scheduleLayout.findViewById(R.id.dportionAxojr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleDialog.dismiss();
                }
            });


            scheduleLayout.findViewById(R.id.uraisedSurely).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converts back to 24-hour: PM adds 12, so 01 PM saves as 13 and 12 PM stays 12.
                    // Minutes keep their padding, giving "13:05".
                    int hours = Integer.parseInt(hoursSpinner.getSelectedItem().toString());
                    String amPmVal = amPmSpinner.getSelectedItem().toString();
                    if (amPmVal.equals("PM") && hours < 12) hours = hours + 12;

                    // Value "0" schedules a daily alarm and "1" a weekly one. Any other value
                    // schedules nothing, and the dialog still closes.
                    if (dailyVersesPref.getValue().equals("0")) {
                        settings.scheduleAlarm(1, hours + ":" + minutesSpinner.getSelectedItem().toString(),
                                context, "day", "blowinobey.DoingPhilip", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        settings.scheduleAlarm(1, hours + ":" + minutesSpinner.getSelectedItem().toString(),
                                context, "week", "blowinobey.DoingPhilip", 1, "verTime");
                    }
                    scheduleDialog.dismiss();
                }
            });

            scheduleDialog.setContentView(scheduleLayout);
            // The window can be null, hence the check. When present it is widened to the full
            // screen width so the three spinners fit.
            if (scheduleDialog.getWindow() != null) {
                scheduleDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (activity != null && !activity.isFinishing())
                scheduleDialog.show();
        }
    }

    /**
     * True on API 21 and 22 only.
     */
    private static boolean isLollipopDevice() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Fills the voice list with the engine's voices whose locale starts with the language part of
     * the stored audio language. For example, stored "en_US" is cut to "en", which matches voices
     * in "en_US" and "en_GB". Each key joins the voice's name, locale, quality, latency, network
     * flag and features with ';'. If the engine gives no voice set, the engine's install-data
     * screen is started instead.
     */
    private void populateVoices() {
        // Listing voices needs API 21. Below that, or before the engine exists, setVisible(false) is
        // applied and nothing is listed.
        if (tts == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioVoicePref.setVisible(false);
            return;
        }
        List<LanguageOption> optionsList = new ArrayList<>();
        try {
            Set<Voice> voices = tts.getVoices();
            if (voices != null) {
                for (Voice v : voices) {
                    SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(context);
                    String selectedLocale = prefManager.getString("pref_audio_lang", getString(R.string.uahiraUiveb));

                    if (selectedLocale.contains("_")) selectedLocale = selectedLocale.split("_")[0];
                    if (v.getLocale().toString().startsWith(selectedLocale)) {
                        String key = v.getName() + ";" + v.getLocale() + ";" + v.getQuality() +
                                ";" + v.getLatency() + ";" + v.isNetworkConnectionRequired() + ";" + v.getFeatures();
                        String label = v.getName();
                        LanguageOption option = new LanguageOption(key, label);
                        optionsList.add(option);
                    }
                }
            } else {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        } catch (Exception ignored) {

        }

        // After sorting by raw name, each label is rewritten in up to three steps that all act on
        // the same string, so a later step sees the output of an earlier one. For example, a name
        // "en-us-x-abc-local" has no '#' but contains "-x-". It becomes "en_US (" plus
        // formatLabel("abc local") plus ")".
        Collections.sort(optionsList, LanguageOption.byLabel);
        CharSequence[] languages = new CharSequence[optionsList.size()];
        CharSequence[] keys = new CharSequence[optionsList.size()];
        for (int i = 0; i < languages.length; i++) {
            String name = optionsList.get(i).label;
            // A '#' splits the name into a hyphenated locale part and a specifier. Underscores and
            // hyphens in the specifier become spaces, and the locale part needs at least two
            // hyphen-separated pieces.
            if (name.contains("#")) {
                String[] nameArr = name.split("#");
                String rawSpecifier = nameArr[1].replace("_", " ");
                String specifier = rawSpecifier.replace("-", " ");
                String[] localeArr = nameArr[0].split("-");
                name = localeArr[0] + "_" + localeArr[1].toUpperCase() + " (" + settings.formatLabel(specifier) + ")";
            }

            if (name.contains("-x-")) {
                String[] nameArr = name.split("-x-");
                String[] localeArr = nameArr[0].split("-");
                String specifier = nameArr[1].replace("-", " ");
                name = localeArr[0] + "_" + localeArr[1].toUpperCase() + " (" + settings.formatLabel(specifier) + ")";
            }

            // A name still holding hyphens is reshaped by piece count: "ab-cd" becomes "ab (" plus
            // formatLabel("cd") plus ")", and "ab-cd-ef" becomes "ab_cd (" plus formatLabel("ef")
            // plus ")". Other counts keep the name unchanged.
            if (name.contains("-")) {
                String[] nameArr = name.split("-");
                if (nameArr.length == 2)
                    name = nameArr[0] + " (" + settings.formatLabel(nameArr[1]) + ")";
                else if (nameArr.length == 3)
                    name = nameArr[0] + "_" + nameArr[1] + " (" + settings.formatLabel(nameArr[2]) + ")";
            }
            languages[i] = name;
            keys[i] = optionsList.get(i).key;
        }
        if (languages.length > 0) {
            audioVoicePref.setEntries(languages);
            audioVoicePref.setEntryValues(keys);
            audioVoicePref.setEnabled(true);
        }
    }

    /**
     * Both ends are inclusive.
     */
    private static boolean isSdkInRange(int minSdk, int maxSdk) {
        return Build.VERSION.SDK_INT >= minSdk && Build.VERSION.SDK_INT <= maxSdk;
    }

    /**
     * Group dividers are turned on before inflating, so the menu groups show separators.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.saith_entered, menu);

        MenuItem menuSettings = menu.findItem(R.id.menu_settings);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);

        // Store and video entries show only when isEnabled allows them. The settings entry is
        // always hidden on this screen.
        if (!settings.isEnabled(context, "str")) {
            menuStore.setVisible(false);
        }
        if (!settings.isEnabled(context, "vid")) {
            menuVideo.setVisible(false);
        }
        menuSettings.setVisible(false);
    }

    @Override
    public void onDestroy() {
        // Releases the engine, refreshes the reader display if the text size dialog was opened,
        // then closes whichever time dialogs were created.
        shutdownTts(tts);
        if (needsRefresh) ReaderDisplay.instance.refresh();
        if (scheduleDialog != null) {
            scheduleDialog.dismiss();
            scheduleDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        shutdownTts(tts);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Stops and shuts down the engine the same way shutdownTts does, then clears the context
        // that onAttach stored.
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    /**
     * Every handled item first logs a "Conf menu" click event, then opens a screen or an action.
     * Unhandled ids fall through to the superclass, whose answer is returned. These calls use the
     * activity and context fields, so they assume the fragment is still attached.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean success = true;

        switch (id) {
            case R.id.menu_home:
                tracker.logEvent(context, "Conf menu", "Click", "Home");
                Intent intent = new Intent(activity, EviquWickedl.class);
                activity.startActivity(intent);
                break;
            case R.id.menu_fav:
                tracker.logEvent(context, "Conf menu", "Click", "Favorites");
                Intent favoriteActivity = new Intent(activity, ZidonHeshbo.class);
                activity.startActivity(favoriteActivity);
                break;
            case R.id.menu_notes:
                tracker.logEvent(context, "Conf menu", "Click", "Notes");
                Intent notesActivity = new Intent(activity, AfterPresent.class);
                activity.startActivity(notesActivity);
                break;
            case R.id.menu_feedback:
                tracker.logEvent(context, "Conf menu", "Click", "Feedback");
                // Builds a mail intent addressed to a resource address, with a subject of a
                // resource text plus ": " plus the package name. "message/rfc822" limits the
                // chooser to apps that handle mail.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.zbexyhHorsem)});
                send.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.ubethleGodspee) + ": " + context.getPackageName());
                send.setType("message/rfc822");
                startActivity(Intent.createChooser(send, getResources().getString(R.string.kremalGlorif)));
                break;
            case R.id.menu_store:
                tracker.logEvent(context, "Conf menu", "Click", "Store");
                settings.openStore(context, "str");
                break;
            case R.id.menu_video:
                tracker.logEvent(context, "Conf menu", "Click", "Video");
                settings.openStore(context, "vid");
                break;
            case R.id.menu_ads:
                tracker.logEvent(context, "Conf menu", "Click", "Remove ads");
                // When either of the two resource strings is empty, no purchase screen opens,
                // although the click has already been logged.
                if (context.getResources().getString(R.string.wsavorGazings).equals("") || context.getResources().getString(R.string.esilenceFlame).equals(""))
                    break;
                Intent buy = new Intent(activity, BelievSpoke.class);
                activity.startActivity(buy);
                break;
            case R.id.menu_high:
                tracker.logEvent(context, "Conf menu", "Click", "High");
                Intent highlightActivity = new Intent(activity, HighlightsActivity.class);
                activity.startActivity(highlightActivity);
                break;
            case android.R.id.home:
                activity.onBackPressed();
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so preference change callbacks arrive only while the screen is in
        // the foreground. requireNonNull makes a missing preference store fail at once.
        Objects.requireNonNull(getPreferenceManager().getSharedPreferences()).unregisterOnSharedPreferenceChangeListener(this);
        shutdownTts(tts);
    }

    @Override
    public void onResume() {
        super.onResume();
        Objects.requireNonNull(getPreferenceManager().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (needsRefresh) ReaderDisplay.instance.refresh();
    }

    /**
     * Code 25 is location and 35 is phone state. For either one, the stored switch is reset and
     * the visible switch unchecked. The toast below is shown for every denied code, including
     * unknown ones.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                tracker.logEvent(context, "Permission", "Location", "Denied");
                // While the listener is registered, this write comes back through
                // onSharedPreferenceChanged with false. That shows a toast instead of asking
                // again. Codes 25 and 35 must match the ones passed to buildPermissionRequest in
                // onSharedPreferenceChanged.
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            case 35:
                tracker.logEvent(context, "Permission", "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                phoneStatePref.setChecked(false);
                break;
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.qlayethTormen)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Grants are only logged, and codes other than 25 and 35 are ignored.
        switch (requestCode) {
            case 25:
                tracker.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                tracker.logEvent(context, "Permission", "State", "Granted");
        }
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // API 21 and above load R.xml.pref, and older levels load R.xml.pref_low. The switch types
        // cast below must match the file that was chosen.
        int resource;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            resource = R.xml.pref;
        else resource = R.xml.pref_low;
        setHasOptionsMenu(true);
        addPreferencesFromResource(resource);

        // onAttach sets context and onDetach clears it, so the application context is used when this
        // runs without one.
        if (context == null) context = CouragObtain.getInstance();
        if (getActivity() != null && getActivity().getWindow() != null)
            settings.styleWindow(context, getActivity().getWindow());

        // Three of these stored values fall back to integer text in string resources.
        // Integer.parseInt fails if such a resource is not a plain number.
        SharedPreferences store = settings.getPreferences(context);
        nightModeType = store.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int fontSize = store.getInt("fontSize", Integer.parseInt(context.getString(R.string.hwherewiGloriou)));
        int phoneState = store.getInt("state", Integer.parseInt(context.getString(R.string.egroaninMirth)));
        int location = store.getInt("find", Integer.parseInt(context.getString(R.string.mrebellHoles)));

        locationPref = findPreference("pref_perm_location");
        phoneStatePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        SwitchPreference autostartPref = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicePref = findPreference("pref_audio_voices");


        // Each stored step adds a tenth to the scale: 3 gives 1.3 and 10 gives 2.0.
        float fontScale = 1 + fontSize / 10f;
        settings.applyFontScale(context, getResources().getConfiguration(), fontScale);
        // Hidden here on every level. Toggling "pref_caller" later can show it again through
        // onSharedPreferenceChanged.
        if (phoneStatePref != null) phoneStatePref.setVisible(false);

        // Both branches apply the same rules. They differ only in using SwitchPreference here and
        // CheckBoxPreference below, matching the two XML files, since findPreference casts to the
        // declared type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SwitchPreference toolbarPref = findPreference("pref_toolbar");
            SwitchPreference callerPref = findPreference("pref_caller");
            SwitchPreference nightModePref = findPreference("pref_night_mode");
            int toolbarColor = store.getInt("toolbar", Integer.parseInt(context.getString(R.string.psalvatiStraigh)));

            // The toolbar switch is hidden when the stored toolbar value is 0 or when settings
            // reports the toolbar as blocked.
            if (toolbarPref != null)
                if (toolbarColor == 0 || settings.isToolbarBlocked(context))
                    toolbarPref.setVisible(false);

            // A stored phone state of 0 hides the caller switch and the overlay switch.
            if (phoneState == 0) {
                if (callerPref != null) callerPref.setVisible(false);
                if (overlayPref != null) overlayPref.setVisible(false);
            }

            // The switch is checked only when nightModeType is 2.
            if (nightModeType == 2 && nightModePref != null)
                nightModePref.setChecked(true);
            else {
                if (nightModePref != null)
                    nightModePref.setChecked(false);
            }

        } else {
            CheckBoxPreference toolbarPref = findPreference("pref_toolbar");
            CheckBoxPreference callerPref = findPreference("pref_caller");
            CheckBoxPreference nightModePref = findPreference("pref_night_mode");
            int toolbarColor = store.getInt("toolbar", Integer.parseInt(context.getString(R.string.psalvatiStraigh)));

            if (toolbarPref != null)
                if (toolbarColor == 0 || settings.isToolbarBlocked(context))
                    toolbarPref.setVisible(false);

            if (phoneState == 0) {
                if (callerPref != null) callerPref.setVisible(false);
                if (phoneStatePref != null) phoneStatePref.setVisible(false);
                if (overlayPref != null) overlayPref.setVisible(false);
            }
            if (nightModeType == 2 && nightModePref != null)
                nightModePref.setChecked(true);
            else {
                if (nightModePref != null)
                    nightModePref.setChecked(false);
            }
        }

        // Runtime permissions exist from API 23, so below that the permission switches and their
        // category get setVisible(false).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) locationPref.setVisible(false);
            if (phoneStatePref != null) phoneStatePref.setVisible(false);
            if (overlayPref != null) overlayPref.setVisible(false);
            if (autostartPref != null) autostartPref.setVisible(false);

            PreferenceCategory permissionCategory =
                    findPreference("pref_permissions");
            if (permissionCategory != null) permissionCategory.setVisible(false);
        } else {
            // On API 23 and above, locationPref is used without a null check, so pref.xml must
            // contain "pref_perm_location". A stored location of 0 hides it.
            if (location == 0) locationPref.setVisible(false);
        }

        // Stops at the first autostart intent that resolves with MATCH_DEFAULT_ONLY. Without one,
        // the autostart switch stays hidden.
        for (Intent intent : settings.autostartIntents) {
            ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (res != null ) {
                autostartAvailable = true;
                break;
            }
        }
        if (autostartPref != null)
            autostartPref.setVisible(autostartAvailable);
        // Bound to the application context. onInit fills both audio lists once the engine
        // connects. shutdownTts releases it in onDestroy, onDestroyView and onPause.
        tts = new TextToSpeech(CouragObtain.getInstance(), this, "com.google.android.tts");
        tracker.logScreen(activity, "Settings");

        // Registering here as well as in onResume means changes made during creation, such as the
        // default language set in populateAudioLanguages, also reach onSharedPreferenceChanged.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        Preference dateFilterPref = findPreference("btnDateFilter");
        if (dateFilterPref != null) {
            dateFilterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false lets the preference's own click handling run after the
                    // dialog opens.
                    showVerseTimeDialog();
                    return false;
                }
            });
        }

        Preference subscribePref = findPreference("pref_subscribe");
        if (subscribePref != null) {
            subscribePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    tracker.logEvent(context, "Preferences", "Button", "Subscribe");
                    // Returning true marks the click as handled once the purchase screen starts.
                    Intent intent = new Intent(activity, BelievSpoke.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        Preference textSizePref = findPreference("pref_text_size");
        if (textSizePref != null) {
            textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ReaderDisplay.instance.show(context, 1, 1, 1, 1, "", 7);
                    // Makes onDestroy and onStop refresh the reader display.
                    needsRefresh = true;
                    return true;
                }
            });
        }

        // The permissions category is hidden only when all four switches exist and every one is
        // hidden. If any of them is missing or visible, the category stays.
        if (phoneStatePref != null && !phoneStatePref.isVisible() &&
                autostartPref != null && !autostartPref.isVisible() &&
                locationPref != null && !locationPref.isVisible() &&
                overlayPref != null && !overlayPref.isVisible()) {
            PreferenceCategory permissionCategory =
                    findPreference("pref_permissions");
            if (permissionCategory != null) permissionCategory.setVisible(false);
        }
    }

    @Override
    public void onInit(int status) {
        // The status value is not checked. Both lists are filled after any start-up result, and
        // populateVoices reads the language that populateAudioLanguages may just have stored.
        populateAudioLanguages();
        populateVoices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        SharedPreferences store = settings.getPreferences(CouragObtain.getInstance());
        if (prefs != null) {
            if (key.equals("pref_perm_location")) {
                // A missing value counts as on. Turning the switch on requests the permission only
                // if it is not already held. Turning it off shows a toast.
                if (prefs.getBoolean("pref_perm_location", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION))
                        EasyPermissions.requestPermissions(settings.buildPermissionRequest(context, this, 25,
                                Manifest.permission.ACCESS_COARSE_LOCATION));
                } else
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.renchanAncient)),
                            Toast.LENGTH_LONG).show();
            }

            if (key.equals("pref_perm_state")) {
                if (prefs.getBoolean("pref_perm_state", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE))
                        EasyPermissions.requestPermissions(settings.buildPermissionRequest(context, this, 35,
                                Manifest.permission.READ_PHONE_STATE));
                } else
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.renchanAncient)),
                            Toast.LENGTH_LONG).show();
            }

            // Only turning the switch on does anything here, and turning it off changes nothing.
            if (key.equals("pref_perm_overlay")) {
                if (prefs.getBoolean("pref_perm_overlay", true))
                    settings.requestOverlayPermission(context, this);
            }

            // Any change of this switch, on or off, opens the first autostart screen that
            // resolves. It then stores "chinesePermission" as 1.
            if (key.equals("pref_perm_autostart")) {
                for (Intent intent : settings.autostartIntents) {
                    ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (res != null) {
                        startActivity(intent);
                        if (store != null) store.edit().putInt("chinesePermission", 1).apply();
                        break;
                    }
                }
            }

            // The toolbar state is read from settings rather than from the changed value. Off
            // stops ToolbarService and stores mode 2, and on stores mode 1 before starting the
            // toolbar.
            if (key.equals("pref_toolbar")) {
                boolean toolbarChecked = settings.isToolbarEnabled(context);
                if (!toolbarChecked) {
                    context.stopService(new Intent(context, ToolbarService.class));
                    if (store != null) store.edit().putInt("toolbar_mode", 2).apply();
                } else {
                    if (store != null) store.edit().putInt("toolbar_mode", 1).apply();
                    settings.startToolbar(context);
                }
                tracker.logEvent(context, "Preferences", "Toolbar", String.valueOf(toolbarChecked));
            }

            // The caller switch decides whether the phone state and overlay switches are shown,
            // and a missing value counts as on.
            if (key.equals("pref_caller")) {
                boolean phoneChecked = prefs.getBoolean("pref_caller", true);
                if (phoneStatePref != null) phoneStatePref.setVisible(phoneChecked);
                if (overlayPref != null) overlayPref.setVisible(phoneChecked);
            }

            // The new switch value is not read. The stored type is rotated instead: 2 becomes 1, 1
            // becomes 2, and any other value becomes 1. The result is saved under "modType" and
            // passed to ThemeManager.
            if (key.equals("pref_night_mode")) {
                tracker.logEvent(CouragObtain.getInstance(), "Preferences", "Action", "NightMode");
                if (nightModeType == 2) {
                    nightModeType = 1;
                    if (store != null) store.edit().putInt("modType", nightModeType).apply();
                    ThemeManager.setNightMode(nightModeType);
                } else if (nightModeType == 1) {
                    nightModeType = 2;
                    if (store != null) store.edit().putInt("modType", nightModeType).apply();
                    ThemeManager.setNightMode(nightModeType);
                } else {
                    nightModeType = 1;
                    if (store != null) store.edit().putInt("modType", nightModeType).apply();
                    ThemeManager.setNightMode(nightModeType);
                }
            }

            // Writes the list's current value back under the same key, on API 21 and above only.
            if (key.equals("pref_audio_voices")) {
                if (audioVoicePref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SharedPreferences.Editor spEd = prefs.edit();
                    spEd.putString("pref_audio_voices", audioVoicePref.getValue());
                    spEd.apply();
                }
            }

            // A new language changes which voices match, so the voice list is rebuilt.
            if (key.equals("pref_audio_lang")) populateVoices();

            // Reschedules with the stored time whenever the frequency changes. "0" is daily, "1"
            // is weekly and "2" is "never". Minutes are not padded here, so a stored "7:05" is
            // passed on as "7:5".
            if (key.equals("pref_daily_verses")) {
                if (dailyVersesPref != null) {
                    verseTime = prefs.getString("verTime", settings.defaultTime());
                    if (verseTime.equals("0:00")) verseTime = settings.defaultTime();
                    String[] parsedValue = verseTime.split(":");
                    int minutes = Integer.parseInt(parsedValue[1]);
                    int hours = Integer.parseInt(parsedValue[0]);

                    switch (dailyVersesPref.getValue()) {
                        case "0":
                            settings.scheduleAlarm(1, hours + ":" + minutes,
                                    context, "day", "blowinobey.DoingPhilip", 1, "verTime");
                            tracker.logEvent(context, "Alarm", "Set", "day");
                            break;
                        case "1":
                            settings.scheduleAlarm(1, hours + ":" + minutes,
                                    context, "week", "blowinobey.DoingPhilip", 1, "verTime");
                            tracker.logEvent(context, "Alarm", "Set", "week");
                            break;
                        case "2":
                            tracker.logEvent(context, "Alarm", "Set", "never");
                            settings.scheduleAlarm(1, hours + ":" + minutes,
                                    context, "never", "blowinobey.DoingPhilip", 1, "verTime");
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
        if (dailyVersesPref.getValue().equals("0")) {
            settings.scheduleAlarm(1, hours + ":" + minutes,
                    context, "day", "blowinobey.DoingPhilip", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            settings.scheduleAlarm(1, hours + ":" + minutes,
                    context, "week", "blowinobey.DoingPhilip", 1, "verTime");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result rechecks the overlay permission, whatever requestCode is. If the
        // permission is still refused, the stored switch is reset, setChecked(false) is applied and the
        // toast is shown. Below API 23 nothing is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.qlayethTormen)),
                        Toast.LENGTH_LONG).show();
            }
        }

        // The superclass call runs after the overlay check, whatever the check found.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attach context, which onDetach clears. activity stays set until the fragment
        // is attached again.
        this.context = context;
        activity = getActivity();
    }

    /**
     * Pairs a stored value with a visible label for the entries of the language and voice lists.
     */
    static class LanguageOption implements Comparable<LanguageOption> {
        /**
         * Upper-cases both labels and then compares them ignoring case, so the order does not
         * depend on case. For example, "english" and "English" compare as equal.
         */
        public static Comparator<LanguageOption> byLabel = new Comparator<LanguageOption>() {
            @Override
            public int compare(LanguageOption a, LanguageOption b) {
                return a.getLabel().toUpperCase().compareToIgnoreCase(b.getLabel().toUpperCase());
            }
        };
        private final String key;
        private final String label;

        LanguageOption(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Returns 0 for any pair. Ordering in this class goes through byLabel instead.
         */
        public int compareTo(LanguageOption other) {
            return 0;
        }
    }
}

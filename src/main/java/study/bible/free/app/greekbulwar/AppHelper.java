package study.bible.free.app.greekbulwar;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.PermissionRequest;
import study.bible.free.app.CouragObtain;
import study.bible.free.app.R;
import study.bible.free.app.activities.WebPageActivity;
import study.bible.free.app.reader.ChapterActivity;

/**
 * The app's shared helper: the preference store, the daily-verse alarm, sharing texts, highlight
 * colours, verse backgrounds, ads, the notification toolbar and small view tools.
 */
public enum AppHelper {

    instance;

    /**
     * Vendor screens where the user lets the app start on its own, tried in order. Callers start
     * the first one that resolves.
     */
    public final List<Intent> autostartIntents = Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            component("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"));

    // Highlight names in the order of their codes: versiculos.mark 1 is SoftGray, 0 is unmarked.
    private static final String[] MARK_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    private static final int[] MARK_COLORS = {R.color.SoftGray, R.color.SoftBlue, R.color.SoftPink,
            R.color.SoftSkyblue, R.color.SoftMarineblue, R.color.SoftYellow, R.color.SoftOrange,
            R.color.SoftViolet, R.color.SoftGreen, R.color.SoftBrown};
    // Images saved by AsyncImageSaver: "img_5.nomedia" is background 5.
    private static final Pattern DOWNLOADED = Pattern.compile("img_(\\d+)\\.nomedia");
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=";
    private static final String ALARM_RECEIVER = "blowinobey.DoingPhilip";
    private static final int OVERLAY_REQUEST = 5469;

    private final Random random = new Random();
    private boolean ready;

    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    // ── Stored state ──────────────────────────────────────────────────────────

    public SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    }

    public boolean isPremiumUser(Context ctx) {
        return getPreferences(ctx).getBoolean("isPurchased", false);
    }

    // The home screen counts runs in numRun once the launcher or the intro slides opened it.
    public boolean isSetupDone(Context ctx) {
        return getPreferences(ctx).getInt("numRun", 0) > 0;
    }

    // Users may switch analytics off with the "analytics" flag.
    public boolean isAnalyticsEnabled(Context ctx) {
        return ctx != null && getPreferences(ctx).getBoolean("analytics", true);
    }

    public String getLastChapter(Context ctx, String bookName) {
        return getPreferences(ctx).getString("last" + bookName, null);
    }

    /**
     * DoingPhilip stores "bookId|bookNumber|chapter|verse|background|chapterCount|name|text". The
     * readers take [chapterCount, text, bookId, name, verse, chapter, bookNumber, background]. An
     * absent or short record gives an empty list.
     */
    public ArrayList<String> getDailyVerse(Context ctx) {
        ArrayList<String> verse = new ArrayList<>();
        String stored = getPreferences(ctx).getString("dailyVerse", "");
        String[] p = stored == null ? new String[0] : stored.split("\\|", 8);
        if (p.length == 8) verse.addAll(Arrays.asList(p[5], p[7], p[0], p[6], p[3], p[2], p[1], p[4]));
        return verse;
    }

    // Shows the hint the first three times speech starts.
    public boolean shouldShowTtsHint(Context ctx) {
        SharedPreferences prefs = getPreferences(ctx);
        int shown = prefs.getInt("ttsHint", 0);
        if (shown >= 3) return false;
        prefs.edit().putInt("ttsHint", shown + 1).apply();
        return true;
    }

    // ── Session ───────────────────────────────────────────────────────────────

    // Marks the app open or closed; the exit dialogs close it just before finishAffinity.
    public void saveState(Context ctx, boolean active) {
        getPreferences(ctx).edit().putBoolean("isActive", active).apply();
        CouragObtain.inForeground = active;
    }

    // Same as saveState for a screen being destroyed; a rotation does not close the app.
    public void setActive(boolean active, Activity activity) {
        if (!activity.isChangingConfigurations()) saveState(activity.getApplicationContext(), active);
    }

    // A home screen created before the user closed the app must not come back by itself.
    public boolean isBlocked(Activity activity) {
        return !getPreferences(activity).getBoolean("isActive", true);
    }

    // A new home screen opens a session: the app counts as open again.
    public void trackSession(Application app) {
        if (app == null) return;
        SharedPreferences prefs = getPreferences(app);
        int sessions = prefs.getInt("sessions", 0) + 1;
        prefs.edit().putBoolean("isActive", true).putInt("sessions", sessions)
                .putLong("lastSession", System.currentTimeMillis()).apply();
        CouragObtain.inForeground = true;
        Analytics.instance.logEvent(app, "Session", "Start", String.valueOf(sessions));
    }

    // ── Daily verse alarm ─────────────────────────────────────────────────────

    public int[] getDefaultTime() {
        return new int[]{8, 0};
    }

    public String defaultTime() {
        return getDefaultTime()[0] + ":" + getDefaultTime()[1];
    }

    // "H:M", padded or not ("13:5" is 13:05); an unreadable time gives the default.
    private int[] parseTime(String time) {
        try {
            String[] parts = time.split(":");
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (RuntimeException e) {
            return getDefaultTime();
        }
    }

    private PendingIntent alarmIntent(Context ctx, int requestCode, String receiver, int action, int flags) {
        Intent intent = new Intent(String.valueOf(action));
        intent.setComponent(new ComponentName(ctx.getPackageName(), ctx.getPackageName() + "." + receiver));
        return PendingIntent.getBroadcast(ctx, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sends broadcast `action` to the receiver every day or week at `time`, from its next
     * occurrence on; "never" cancels it. Stores the time under prefKey and the frequency both as
     * verFreq ("day"/"week"/"never") and as pref_daily_verses ("0"/"1"/"2").
     */
    public void scheduleAlarm(int requestCode, String time, Context ctx, String freq, String receiver,
                              int action, String prefKey) {
        int[] hm = parseTime(time);
        boolean never = "never".equals(freq);
        PendingIntent pending = alarmIntent(ctx, requestCode, receiver, action, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            alarms.cancel(pending);
            if (!never) {
                Calendar next = Calendar.getInstance();
                next.set(Calendar.HOUR_OF_DAY, hm[0]);
                next.set(Calendar.MINUTE, hm[1]);
                next.set(Calendar.SECOND, 0);
                next.set(Calendar.MILLISECOND, 0);
                if (!next.after(Calendar.getInstance())) next.add(Calendar.DAY_OF_MONTH, 1);
                long interval = "week".equals(freq) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
                alarms.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pending);
            }
        }
        if (never) pending.cancel();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(prefKey, hm[0] + ":" + hm[1])
                .putString("verFreq", freq)
                .putString("pref_daily_verses", "week".equals(freq) ? "1" : never ? "2" : "0")
                .apply();
    }

    // Sets the stored alarm again (boot, time change); nothing if none was ever set.
    public void refreshAlarms(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs.contains("verTime")) {
            scheduleAlarm(1, prefs.getString("verTime", defaultTime()), ctx,
                    prefs.getString("verFreq", "day"), ALARM_RECEIVER, 1, "verTime");
        }
    }

    /**
     * One-time setup: notification channels, the ad flags, and the daily alarm again when the
     * system dropped it.
     */
    public void configure(Application app) {
        if (app == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            if (manager != null) {
                // The same ids DoingPhilip and ToolbarService post on.
                String verseChannel = app.getString(R.string.jdisannuWithes);
                verseChannel = verseChannel.substring(0, Math.min(4, verseChannel.length()));
                manager.createNotificationChannel(new NotificationChannel(verseChannel,
                        app.getPackageName(), NotificationManager.IMPORTANCE_HIGH));
                manager.createNotificationChannel(new NotificationChannel(app.getPackageName() + ".toolbarService",
                        app.getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW));
            }
        }
        initAds(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (!"never".equals(prefs.getString("verFreq", "day"))
                && alarmIntent(app, 1, ALARM_RECEIVER, 1, PendingIntent.FLAG_NO_CREATE) == null) {
            refreshAlarms(app);
        }
        // After a boot or an update, the toolbar the user left on comes back.
        if (isToolbarEnabled(app) && !isToolbarBlocked(app)) app.startService(new Intent(app, StartupService.class));
        ready = true;
    }

    public boolean isReady(Context ctx) {
        return ready;
    }

    // ── Network and other apps ────────────────────────────────────────────────

    public boolean isOnline(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isAppInstalled(Context ctx, String pkg) {
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context ctx) {
        return isAppInstalled(ctx, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context ctx) {
        return isAppInstalled(ctx, "com.instagram.android");
    }

    // Facebook ads and shares to Facebook need one of its apps.
    public boolean isFacebookAdAllowed(Context ctx) {
        return isAppInstalled(ctx, "com.facebook.katana") || isAppInstalled(ctx, "com.facebook.orca")
                || isAppInstalled(ctx, "com.facebook.lite");
    }

    // ── Messages and texts ────────────────────────────────────────────────────

    /**
     * A snackbar on root ("SHORT" or "LONG"); kind 0 is a plain notice, 1-4 (favourite, note,
     * highlight, speech) get the accent colour. Without a view to hold it, a toast.
     */
    public void showMessage(Context ctx, View root, String text, String length, int kind) {
        boolean isLong = "LONG".equals(length);
        try {
            Snackbar bar = Snackbar.make(root, text, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
            if (kind > 0) bar.setBackgroundTint(ContextCompat.getColor(ctx, R.color.mtomorroHezekia));
            bar.show();
        } catch (RuntimeException e) {
            Toast.makeText(ctx, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Share text per channel: "FB" is the quote of a Facebook link share (the link travels apart),
     * "WA" a WhatsApp message with a bold reference, anything else a plain message. The last two
     * end with the app's Play Store link.
     */
    public String buildShareText(Context ctx, String channel, String book, String chapter, String verse,
                                 String text) {
        String reference = book + " " + chapter.replace(":", "") + ":" + verse;
        String plain = HtmlCompat.fromHtml(text == null ? "" : text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
        String link = PLAY_URL + ctx.getPackageName();
        switch (channel) {
            case "FB":
                return "\"" + plain + "\" " + reference;
            case "WA":
                return "*" + reference + "*\n" + plain + "\n\n" + link;
            default:
                return "\"" + plain + "\"\n" + reference + "\n\n" + ctx.getString(R.string.app_name) + ": " + link;
        }
    }

    // Text modes (stored as xdividePerizzi): "PLAIN" drops HTML, "UPPER", "NOACCENT"; others keep the text.
    public String formatVerseText(String text, String textMode) {
        if (text == null) return "";
        switch (textMode == null ? "" : textMode) {
            case "PLAIN":
                return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
            case "UPPER":
                return text.toUpperCase(Locale.getDefault());
            case "NOACCENT":
                return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
            default:
                return text;
        }
    }

    // A note date "yyyy-MM-dd HH:mm:ss" in the user's format; an unreadable one is kept as it is.
    public String formatDate(String date) {
        if (date == null) return "";
        try {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    // "male 1 local" becomes "Male 1 Local".
    public String formatLabel(String label) {
        StringBuilder out = new StringBuilder();
        for (String word : label.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    // Long verses shrink so they still fit the card, down to 60% of the base size.
    public float computeTextSize(int baseSp, String text) {
        int length = text == null ? 0 : text.length();
        if (length <= 120) return baseSp;
        return baseSp * Math.max(0.6f, (float) Math.sqrt(120f / length));
    }

    // ── Screen and views ──────────────────────────────────────────────────────

    public void applyFontScale(Context ctx, Configuration config, float scale) {
        config.fontScale = scale;
        Resources res = ctx.getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    // Coloured status bar: the accent by day, black in night mode (modType 2).
    public void styleWindow(Context ctx, Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        boolean night = getPreferences(ctx).getInt("modType", 1) == 2;
        window.setStatusBarColor(ContextCompat.getColor(ctx, night ? R.color.nclosedLeviti : R.color.mtomorroHezekia));
    }

    public int dpToPx(Context ctx, float dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public int toDp(Context ctx, int px) {
        return Math.round(px / ctx.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    // Fades the row's colour; on the daily verse (daily 1) it pulses once more before it settles.
    public void animateBackground(Context ctx, final View row, int fromColor, int toColor, int ms, int daily) {
        if (row == null) return;
        ValueAnimator fade = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        fade.setDuration(ms);
        if (daily == 1) {
            fade.setRepeatCount(2);
            fade.setRepeatMode(ValueAnimator.REVERSE);
        }
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                row.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        fade.start();
    }

    // The row shown for an adapter position; off screen, a detached row so changes do no harm.
    public View getViewAt(int position, ListView list) {
        int index = position - list.getFirstVisiblePosition();
        if (index >= 0 && index < list.getChildCount()) return list.getChildAt(index);
        if (list.getAdapter() != null && position >= 0 && position < list.getAdapter().getCount())
            return list.getAdapter().getView(position, null, list);
        return new View(list.getContext());
    }

    public void flashView(View view, int ms) {
        AlphaAnimation flash = new AlphaAnimation(0.3f, 1f);
        flash.setDuration(ms);
        view.startAnimation(flash);
    }

    // Keeps the list where it was once the new adapter has its rows again.
    public void updateListPosition(final ListView list, int ms) {
        final int position = list.getFirstVisiblePosition();
        View top = list.getChildAt(0);
        final int offset = top == null ? 0 : top.getTop();
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                list.setSelectionFromTop(position, offset);
            }
        }, ms);
    }

    // ── Highlight colours ─────────────────────────────────────────────────────

    // Code (versiculos.mark) to name; an unknown code shows as the first colour.
    public String getColorName(int markCode) {
        return MARK_NAMES[markCode >= 1 && markCode <= MARK_NAMES.length ? markCode - 1 : 0];
    }

    public int resolveColor(Context ctx, String name) {
        return ContextCompat.getColor(ctx, MARK_COLORS[Math.max(0, getHighlightColor(name) - 1)]);
    }

    // Name to code; an unknown name is 0, unmarked.
    public int getHighlightColor(String name) {
        for (int i = 0; i < MARK_NAMES.length; i++) {
            if (MARK_NAMES[i].equals(name)) return i + 1;
        }
        return 0;
    }

    // ── Backgrounds and images ────────────────────────────────────────────────

    /**
     * A random background: the bundled drawables img_1, img_2 ... and the images AsyncImageSaver
     * downloaded (img_N.nomedia). The id is N; 0 when there is none.
     */
    public int getBackgroundId(Context ctx) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int n = 1; hasImage(ctx, "img_" + n); n++) ids.add(n);
        String[] files = ctx.getFilesDir().list();
        if (files != null) {
            for (String file : files) {
                Matcher m = DOWNLOADED.matcher(file);
                if (m.matches() && !ids.contains(Integer.valueOf(m.group(1)))) ids.add(Integer.valueOf(m.group(1)));
            }
        }
        return ids.isEmpty() ? 0 : ids.get(random.nextInt(ids.size()));
    }

    // The background with that id; an unknown id gets the accent colour.
    public Drawable getBackgroundDrawable(Context ctx, int id) {
        int res = ctx.getResources().getIdentifier("img_" + id, "drawable", ctx.getPackageName());
        if (res != 0) return ContextCompat.getDrawable(ctx, res);
        File file = new File(ctx.getFilesDir(), "img_" + id + ".nomedia");
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) return new BitmapDrawable(ctx.getResources(), bitmap);
        return new ColorDrawable(ContextCompat.getColor(ctx, R.color.mtomorroHezekia));
    }

    // A bitmap for a notification, at most 720 px wide.
    public Bitmap processImage(Drawable drawable) {
        if (drawable == null) return null;
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 720;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 360;
        float scale = Math.min(1f, 720f / width);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap captureView(View view) {
        int width = view.getWidth() > 0 ? view.getWidth() : Math.max(1, view.getMeasuredWidth());
        int height = view.getHeight() > 0 ? view.getHeight() : Math.max(1, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the verse image as JPEG "<cacheKey>.jpg" in the cache (inCache) or files folder and
     * returns its Uri, null on failure. withBackground keeps the captured image; without it the
     * text, reference and footer are drawn on a plain page of the same size.
     */
    public Uri saveImage(Context ctx, Bitmap bitmap, boolean withBackground, String reference, String text,
                         String cacheKey, String footer, boolean inCache) {
        if (bitmap == null) return null;
        Bitmap image = bitmap;
        if (!withBackground) {
            image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawColor(ContextCompat.getColor(ctx, R.color.knudpgLook));
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(ctx, R.color.fthighAbomi));
            paint.setTextSize(Math.max(12f, image.getWidth() / 18f));
            String body = "\"" + text + "\"\n\n" + reference + (footer == null || footer.isEmpty() ? "" : "\n" + footer);
            int margin = image.getWidth() / 12;
            StaticLayout layout = new StaticLayout(body, paint, Math.max(1, image.getWidth() - 2 * margin),
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.translate(margin, Math.max(margin, (image.getHeight() - layout.getHeight()) / 2f));
            layout.draw(canvas);
        }
        String name = cacheKey == null || cacheKey.isEmpty() ? "verse" : cacheKey;
        File file = new File(inCache ? ctx.getCacheDir() : ctx.getFilesDir(), name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        // Other apps can read a content Uri only; without a FileProvider entry in the manifest
        // the file Uri is the one left.
        try {
            return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }

    // A bundled drawable of that name ("img_5" or "img_5.nomedia").
    public boolean hasImage(Context ctx, String name) {
        int dot = name.indexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        return ctx.getResources().getIdentifier(base, "drawable", ctx.getPackageName()) != 0;
    }

    public boolean hasFile(Context ctx, String fileName) {
        return new File(ctx.getFilesDir(), fileName).exists();
    }

    // A fresh key for each request to the image server.
    public String getRequestKey() {
        return UUID.randomUUID().toString();
    }

    // From min to max, both included.
    public int randomInt(int min, int max) {
        return max <= min ? min : min + random.nextInt(max - min + 1);
    }

    // ── Screens ───────────────────────────────────────────────────────────────

    // A web section ("str" store, "vid" videos) shows when its flag resource show_<key> is "1".
    public boolean isEnabled(Context ctx, String key) {
        int id = ctx.getResources().getIdentifier("show_" + key, "string", ctx.getPackageName());
        return id != 0 && "1".equals(ctx.getString(id));
    }

    public void openStore(Context ctx, String key) {
        Intent intent = new Intent(ctx, WebPageActivity.class);
        intent.putExtra("whoUrl", key);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public void openReader(Context ctx, String bookName, int chapter, int bookId, int verse, int chapterCount,
                           int daily) {
        Intent intent = new Intent(ctx, ChapterActivity.class);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Book", bookId);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("Daily", daily);
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public void openUrl(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, url, Toast.LENGTH_LONG).show();
        }
    }

    // The app's page in the Play Store app, else on the web; the promo is then not offered again.
    public void openRateDialog(Context ctx) {
        getPreferences(ctx).edit().putInt("rateMeNow", 1).apply();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(market);
        } catch (ActivityNotFoundException e) {
            openUrl(ctx, PLAY_URL + ctx.getPackageName());
        }
    }

    // Promo allowed: online and not a paying user.
    public boolean isEligible(Context ctx) {
        return !isPremiumUser(ctx) && isOnline(ctx);
    }

    // The rate promo: OK opens the store page.
    public Dialog createDialog(final Context ctx, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.helper_rate_title)
                .setMessage(R.string.helper_rate_text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        openRateDialog(ctx);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (!activity.isFinishing()) dialog.show();
        return dialog;
    }

    // After every fifth chapter opened, while the user has not rated.
    public void showRatingPrompt(Context ctx, Activity activity) {
        if (activity != null && CouragObtain.launchCount % 5 == 0
                && getPreferences(ctx).getInt("rateMeNow", 0) == 0 && isEligible(ctx)) {
            createDialog(ctx, activity);
        }
    }

    /**
     * Offers a feature once: "tool" the notification toolbar (flag rateMeTool), "dial" the verse
     * after calls (flag rateMeCall, OK opens the settings). Either answer sets the flag.
     */
    public Dialog buildDialog(final Context ctx, String kind) {
        final boolean tool = "tool".equals(kind);
        final SharedPreferences prefs = getPreferences(ctx);
        int title = tool ? R.string.helper_tool_title : R.string.helper_call_title;
        int text = tool ? R.string.helper_tool_text : R.string.helper_call_text;
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putInt(tool ? "rateMeTool" : "rateMeCall", 1).apply();
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
                        if (tool) {
                            settings.edit().putBoolean("pref_toolbar", true).apply();
                            prefs.edit().putInt("toolbar_mode", 1).apply();
                            if (!isToolbarBlocked(ctx)) startToolbar(ctx);
                        } else {
                            settings.edit().putBoolean("pref_caller", true).apply();
                            ctx.startActivity(new Intent(ctx, SettingsActivity.class));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putInt(tool ? "rateMeTool" : "rateMeCall", 1).apply();
                    }
                })
                .create();
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) dialog.show();
        return dialog;
    }

    // ── Home screen shortcut ──────────────────────────────────────────────────

    // Changes with the app's name or version, so an update pins the shortcut again.
    public int getShortcutCode(Context ctx) {
        long version = 0;
        try {
            version = PackageInfoCompat.getLongVersionCode(
                    ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            version = -1;
        }
        return (ctx.getString(R.string.app_name) + "|" + version).hashCode();
    }

    public boolean canAddShortcut(Context ctx) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(ctx);
    }

    public void addShortcut(Context ctx) {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) return;
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(ctx, "home")
                .setShortLabel(ctx.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(ctx, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        if (ShortcutManagerCompat.requestPinShortcut(ctx, shortcut, null)) {
            getPreferences(ctx).edit().putInt("ShorcutInstalled", getShortcutCode(ctx)).apply();
        }
    }

    // ── Ads ───────────────────────────────────────────────────────────────────

    // Ads only for users who neither paid nor turned banners off, and only with a unit id.
    public void initAds(Context ctx) {
        boolean allowed = !isPremiumUser(ctx) && !getPreferences(ctx).getBoolean("noBanner", false);
        CouragObtain.admobEnabled = allowed && !ctx.getString(R.string.rzeruiahDevice).isEmpty();
        CouragObtain.facebookEnabled = allowed && !ctx.getString(R.string.qeshbaaUnpun).isEmpty();
    }

    // Analytics loggers, and the toolbar again when the user left it on.
    public void initServices(Context ctx) {
        Analytics.instance.initFirebase(ctx);
        Analytics.instance.initFacebook(ctx);
        int toolbar = getPreferences(ctx).getInt("toolbar", Integer.parseInt(ctx.getString(R.string.psalvatiStraigh)));
        if (toolbar != 0 && isToolbarEnabled(ctx) && !isToolbarBlocked(ctx)) startToolbar(ctx);
    }

    /**
     * 0 no ads, 1 Facebook native, 2 AdMob native, 3 web banner, 4 AdMob banner: the first network
     * that is on, the web banner when none is.
     */
    public int getAdMode(Context ctx) {
        if (isPremiumUser(ctx) || !isOnline(ctx)) return 0;
        if (CouragObtain.facebookEnabled && isFacebookAdAllowed(ctx)) return 1;
        if (CouragObtain.admobEnabled) return getAdProvider(ctx) == 1 ? 2 : 4;
        return 3;
    }

    // 1 (native ad) on screens tall enough for one, else 2 (banner).
    public int getAdProvider(Context ctx) {
        return ctx.getResources().getConfiguration().screenHeightDp >= 560 ? 1 : 2;
    }

    // An adaptive banner as wide as the screen.
    public AdSize getAdSize(Context ctx, Activity activity) {
        DisplayMetrics metrics = (activity != null ? activity : ctx).getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return widthDp > 0 ? AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, widthDp) : AdSize.BANNER;
    }

    // Binds the ad to the view's ad_* children (layout native_ad_body); showBody false keeps the compact form.
    public void populateNativeAd(NativeAd ad, NativeAdView view, boolean showBody) {
        TextView headline = view.findViewById(R.id.ad_headline);
        TextView body = view.findViewById(R.id.ad_body);
        TextView action = view.findViewById(R.id.ad_call_to_action);
        ImageView icon = view.findViewById(R.id.ad_app_icon);
        if (headline != null) {
            headline.setText(ad.getHeadline());
            view.setHeadlineView(headline);
        }
        if (body != null) {
            body.setText(ad.getBody());
            body.setVisibility(showBody && ad.getBody() != null ? View.VISIBLE : View.GONE);
            view.setBodyView(body);
        }
        if (action != null) {
            action.setText(ad.getCallToAction());
            action.setVisibility(ad.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
            view.setCallToActionView(action);
        }
        if (icon != null) {
            NativeAd.Image image = ad.getIcon();
            icon.setImageDrawable(image == null ? null : image.getDrawable());
            icon.setVisibility(image == null ? View.GONE : View.VISIBLE);
            view.setIconView(icon);
        }
        view.setNativeAd(ad);
    }

    // ── Notification toolbar and permissions ──────────────────────────────────

    // Whether ToolbarService is running (it reports itself).
    public void setToolbarEnabled(Context ctx, boolean enabled) {
        getPreferences(ctx).edit().putBoolean("toolbarEnabled", enabled).apply();
    }

    public void setToolbarVisible(Context ctx, boolean visible) {
        getPreferences(ctx).edit().putBoolean("toolbarVisible", visible).apply();
    }

    // The user's choice (switch pref_toolbar); before any choice, whether the toolbar runs.
    public boolean isToolbarEnabled(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean("pref_toolbar", getPreferences(ctx).getBoolean("toolbarEnabled", false));
    }

    // The toolbar cannot show while the app's notifications are off.
    public boolean isToolbarBlocked(Context ctx) {
        return !NotificationManagerCompat.from(ctx).areNotificationsEnabled();
    }

    public void startToolbar(Context ctx) {
        ContextCompat.startForegroundService(ctx, new Intent(ctx, ToolbarService.class));
    }

    // True when the app may already draw over others; else the system screen opens for it.
    public boolean requestOverlayPermission(Context ctx, Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ctx)) return true;
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + ctx.getPackageName())), OVERLAY_REQUEST);
        return false;
    }

    public PermissionRequest buildPermissionRequest(Context ctx, Fragment fragment, int code, String... perms) {
        return new PermissionRequest.Builder(fragment, code, perms)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }
}

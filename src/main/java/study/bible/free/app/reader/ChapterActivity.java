/*
 * Shows one chapter of a book as a list of verses, with search inside the chapter, text-to-speech,
 * verse marking, favorites, notes, comments, sharing and a rotating ad slot. onCreate reads the
 * book and chapter from the intent extras and starts loader 112. onLoadFinished swaps the loader's
 * cursor into the VerseAdapter built by createAdapter, whose getView adds subheadings, comments,
 * notes and mark colors to each row from bibleDatabase. Marks, favorites and display toggles are
 * written to bibleDatabase or preferences, and then loader 112 is restarted so the rows bind again
 * from fresh data. Speech state is shared through the static soft-referenced engine plus ttsIndex
 * and ttsCount. Ads pass between the AdMob native, AdMob banner and Facebook native loaders until
 * adAttempts exceeds 6, and then a web banner is shown.
 */
package study.bible.free.app.reader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import adapters.VerseAdapter;
import dialogs.ChapterDialog;
import notes.NoteManager;
import dialogs.ReaderDisplay;
import study.bible.free.app.CouragObtain;
import study.bible.free.app.BaseActivity;
import study.bible.free.app.EviquWickedl;
import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.BibleContentProvider;
import study.bible.free.app.greekbulwar.SettingsActivity;
import bible.database.SwipeTouchListener;
import bible.database.BibleLinkMovement;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import study.bible.free.app.mortgagduvg.AfterPresent;
import study.bible.free.app.mortgagduvg.BelievSpoke;
import study.bible.free.app.mortgagduvg.RedeemeAccord;
import study.bible.free.app.mortgagduvg.ZidonHeshbo;
import study.bible.free.app.ui.HighlightsActivity;

/**
 * Serves as the search field's query listener for filtering the open chapter, and as the callbacks
 * for loader 112, the only loader id used anywhere in this class.
 */
public class ChapterActivity extends BaseActivity
        implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    // ── Static ────────────────────────────────────────────────────────────────
    private static SoftReference<TextToSpeech>     ttsRef;

    // ── UI ────────────────────────────────────────────────────────────────────
    private LinearLayout                              bottomMenuLayout;
    /**
     * Holds whichever ad view the waterfall manages to load. The three network loaders check it
     * for null before doing anything, and when ads are off it is hidden and contenido's padding is
     * set to zero.
     */
    private LinearLayout                              adContainer;
    /**
     * Full-screen overlay that onCreate builds and adds on top of the content frame.
     * onLoadFinished makes it invisible once a cursor arrives, and nothing in this class makes it
     * visible again.
     */
    private RelativeLayout                            loadingLayout;
    private ListView                                  listView;
    /**
     * Replaced by toggleOption with a freshly built adapter, so anything attached to the old one,
     * such as the filter query provider, has to be copied across at that point or search stops
     * filtering.
     */
    private VerseAdapter                              adapter;
    private TextView                                  titleView;
    private TextView                                  emptyView;
    private ImageView                                 soundButton;
    private ImageView                                 commentsButton;
    private ImageView                                 notesButton;
    private ImageView                                 numbersButton;
    /**
     * Options menu saved at the end of onCreateOptionsMenu. It stays null until the menu has been
     * created, which is why toggleOption looks up its items only when the field is set.
     */
    private Menu                                      menu;

    // ── Ads ───────────────────────────────────────────────────────────────────
    private AdView                                    admobBanner;
    /**
     * Only the newest AdMob native ad is held here. onStop and onDestroy destroy it, and
     * onNativeAdLoaded destroys any ad at once if it arrives while the activity is destroyed,
     * finishing or changing configuration.
     */
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdView                              admobNativeView;
    private NativeBannerAd                            fbBannerAd;
    private NativeAdLayout                            fbAdLayout;
    private LinearLayout                              fbNativeAdView;
    /**
     * Assigned only inside showWebBanner. It stays null when that path never runs, so onResume,
     * onPause and onDestroy check it before calling into it.
     */
    private WebView                                   webView;

    // ── State ─────────────────────────────────────────────────────────────────
    private String                                    bookName;
    /**
     * bookId comes from the Book extra and drives the loader, the search queries and chapter
     * navigation. bookIndex is derived from it through bibleDatabase.getBookNumber and is the key
     * for subheading, comment and note lookups.
     */
    private int                                       bookId, bookIndex;
    /**
     * chapterNumber is 1-based. chapterCount comes from the ChapQuant extra, is the last chapter
     * of this book, and marks the point where next moves on to the following book.
     */
    private int                                       chapterNumber, chapterCount;
    /**
     * verse is the verse to scroll to and highlight, or 0 when the Ver extra is absent. daily is 1
     * when the screen opened as the daily verse, which switches getView to the inverted highlight;
     * any nonzero value makes navigateChapter finish this screen.
     */
    private int                                       verse, daily;
    /**
     * Book count read from preferences with 0 as the default. next at the last chapter moves to
     * bookId + 1 only while that is at most bookTotal, so with the default 0 no forward step
     * across books happens.
     */
    private int                                       bookTotal;
    /**
     * ttsCount is the row count of the last cursor that speakChapter read. ttsIndex is the row
     * where speakChapter starts reading, advanced by onDone and set back to 0 when playback ends
     * or an error occurs.
     */
    private int                                       ttsCount, ttsIndex;
    /**
     * Reloaded from preferences on every initTts call. When ttsVoices is set, onInit parses it as
     * a semicolon-separated voice description.
     */
    private String                                    ttsLanguage, ttsVoices;
    /**
     * Preferences store these as whole tenths, and 0 means unset. initTts turns 0 into the
     * defaults 1.1 for speed and 0.8 for pitch, and any other stored value n into n / 10.
     */
    private double                                    ttsSpeed, ttsPitch;
    /**
     * Set in onInit once the engine reports success. While it is false, the sound button and both
     * listen menu items call initTts instead of speaking. An engine start error or an utterance
     * error sets it back to false.
     */
    private boolean                                   ttsReady;
    /**
     * Ad load attempts, starting at 1. Failures and two of the three disabled-network branches add
     * one through bumpAdAttempts, and once the count exceeds 6 each loader shows the web banner
     * instead of trying another network.
     */
    private int                                       adAttempts   = 1;
    /**
     * True while the search action view is expanded or a non-empty query is active. speakChapter
     * and speakVerse refuse to start while it is set, so speech does not begin over a filtered
     * list.
     */
    private boolean                                   searching;
    /**
     * Read once in onCreate from the fontSize preference; the hwherewiGloriou string resource,
     * parsed as an int, is the fallback. onResume applies it as a font scale.
     */
    private int                                       fontSize;
    /**
     * Night-mode setting from the modType preference, default 1. It is passed straight to
     * AppCompatDelegate.setDefaultNightMode, where 1 is MODE_NIGHT_NO and 2 is MODE_NIGHT_YES. The
     * value 2 also gives marked rows their dark tints and retitles the night menu item.
     */
    private int                                       modType;

    // ── Colors ────────────────────────────────────────────────────────────────
    private int                                       backgroundColor;
    private int                                       textColor;
    private int                                       highlightColor;
    private int                                       highlightTextColor;
    private int                                       numberColor;

    // ── Flags ─────────────────────────────────────────────────────────────────
    private boolean                                   showComments;
    /**
     * The three display flags are loaded from preferences with true as the default, then flipped
     * and saved by toggleOption. getView reads them together with the copies passed to
     * createAdapter.
     */
    private boolean                                   showNotes;
    private boolean                                   showNumbers;
    /**
     * These three flags record that NoteManager, ChapterDialog or ReaderDisplay was opened from
     * this screen, so the lifecycle callbacks release or hide only the sheets that were actually
     * used.
     */
    private boolean                                   noteSheetOpened;
    private boolean                                   chapterSheetOpened;
    private boolean                                   textSheetOpened;
    /**
     * From the isPurchased preference. When true, no ad loader runs, the ad container is hidden,
     * and onResume skips the rating prompt.
     */
    private boolean                                   purchased;
    /**
     * Set when the orientation stored in CouragObtain.lastOrientation changes, and by onRestart
     * and onNewIntent. While it is set, onResume does not show the rating prompt.
     */
    private boolean                                   needsRefresh;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so onPageFinished hides the web banner
     * only when the page that just finished loading reported an error.
     */
    private boolean                                   webError;

    // ── Misc ──────────────────────────────────────────────────────────────────
    private ViewGroup                                 rootView;
    /**
     * Holds the same object as this and is assigned early in onCreate. It is used for
     * LoaderManager, for toasts, and for the isFinishing checks made before any dialog is shown.
     */
    private androidx.appcompat.app.AppCompatActivity  hostActivity;
    /**
     * Carries the delayed message posted by onNewIntent. onPause and onDestroy remove
     * pendingRunnable from it.
     */
    private final ChapterHandler                      handler      = new ChapterHandler(this);
    /**
     * Last runnable posted by onNewIntent. It is kept so onPause and onDestroy can cancel it
     * before it runs against a screen that is going away.
     */
    private Runnable                                  pendingRunnable;
    /**
     * Cursor last taken from the adapter by getView, by the row click handler or by
     * onContextItemSelected; the mark column is read from it in each of those places. onDestroy
     * closes it.
     */
    private Cursor                                    currentCursor;
    /**
     * Tag of the row most recently bound in getView; onDestroy clears it.
     */
    private VerseAdapter.ViewHolder                   viewHolder;
    /**
     * Color sheet opened by showMarkSheet. It is dismissed and set to null before a new sheet
     * opens, in onBottomMenuClick, on navigation, and in onResume, onPause and onDestroy.
     */
    private BottomSheetDialog                         bottomSheet;
    private ProgressDialog                            progressDialog;
    private Dialog                                    exitDialog;
    private UtteranceProgressListener                 ttsProgressListener;
    /**
     * Background id from helper.getBackgroundId. It is passed as imgBg whenever a verse is shared
     * as an image.
     */
    private int                                       imageBackground;
    /**
     * Referer extra. navigateChapter puts Ver on every chapter it opens, and onResume shows the
     * rating prompt only for that value.
     */
    private String                                    referer;

    /**
     * Cursor columns bound by the adapter. They pair by index with VIEW_IDS, so numero fills the
     * first view id and texto the second.
     */
    private final String[] COLUMN_NAMES =
            new String[]{"numero", "texto"};

    /**
     * Must keep the same length and order as COLUMN_NAMES, because the adapter pairs each column
     * with the view id at the same index.
     */
    private final int[] VIEW_IDS =
            new int[]{R.id.qdevourBonda, R.id.kbreastsAlmight};

    // ── Inner handler ─────────────────────────────────────────────────────────

    private static class ChapterHandler extends Handler {
        public ChapterHandler(ChapterActivity ref) {
            WeakReference<ChapterActivity> w = new WeakReference<>(ref);
        }
    }

    // ── TTS helpers ───────────────────────────────────────────────────────────

    private void stopTts() {
        // Unlike stopSpeaking, this shuts the engine down and clears the static reference, so no
        // later call can reach the old engine. It runs on back press, before the recreate for
        // night mode, and in onDestroy.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        if (ttsProgressListener != null) ttsProgressListener = null;
        // Puts back the idle tint mtomorroHezekia. speakVerse and speakChapter switch the button
        // to fthighAbomi while speech is playing.
        if (soundButton != null) {
            soundButton.setColorFilter(
                getResources().getColor(R.color.mtomorroHezekia));
        }
    }

    /**
     * Halts the current utterance and discards the queue but keeps the engine alive, so ttsReady
     * and the voice settings remain for the next play.
     */
    private void stopSpeaking() {
        if (ttsRef != null && ttsRef.get() != null) ttsRef.get().stop();
    }

    /**
     * Creates the engine lazily and starts the action chosen by type once the engine is ready: 1
     * reads the chapter from the adapter's cursor, 2 reads one verse from text and verseNum, and
     * any other value only closes the spinner. The progress dialog opened here is closed by the
     * first utterance callback or by an error.
     */
    private void initTts(final int type, final String text, final String verseNum) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(getResources().getString(
                verseNum != null && !verseNum.equals("")
                ? R.string.haccomplAppeara
                : R.string.jseekinOlymp));
        progressDialog.setMessage(
                getResources().getString(R.string.ashalmanJeroha));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // The spinner is shown only while the host activity is not finishing, so no dialog window
        // is attached to a screen that is already closing.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            progressDialog.show();
        }

        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        // The uahiraUiveb string is the fallback language code. It becomes the Locale set on the
        // engine in onInit.
        ttsLanguage = prefs.getString("pref_audio_lang",
                getString(R.string.uahiraUiveb));
        ttsVoices   = prefs.getString("pref_audio_voices", null);
        ttsSpeed    = prefs.getInt("pref_audio_speed", 0);
        ttsPitch    = prefs.getInt("pref_audio_voice", 0);
        // Example: a stored speed of 0 gives 1.1, and a stored 12 gives 12 / 10 = 1.2. Pitch uses
        // 0.8 as its unset value, so a stored 0 gives 0.8 and a stored 9 gives 0.9.
        ttsSpeed    = ttsSpeed == 0 ? 1.1 : (float) ttsSpeed / 10;
        ttsPitch    = ttsPitch == 0 ? 0.8 : (float) ttsPitch / 10;

        // The engine sits behind a static SoftReference, so the garbage collector may clear it
        // under memory pressure; that is why every use below checks ttsRef.get() for null again.
        // The third constructor argument requests a specific engine package.
        ttsRef = new SoftReference<>(new TextToSpeech(
                getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // onInit arrives after the constructor has returned. Language, pitch and
                        // rate are applied only once the engine reports SUCCESS.
                        if (status == TextToSpeech.SUCCESS) {
                            try {
                                if (ttsRef != null && ttsRef.get() != null) {
                                    ttsRef.get().setLanguage(
                                            new Locale(ttsLanguage));
                                    ttsRef.get().setPitch((float) ttsPitch);
                                    ttsRef.get().setSpeechRate((float) ttsSpeed);
                                }
                                // Voice selection needs the Voice class from API 21. Older
                                // devices, or no stored voice, keep the engine's default voice for
                                // the chosen language.
                                if (Build.VERSION.SDK_INT
                                        >= Build.VERSION_CODES.LOLLIPOP
                                        && ttsVoices != null) {
                                    // The stored voice holds fields split by ';': name, locale as
                                    // language_country, quality, latency, a network-required flag,
                                    // and a feature list whose first and last characters are
                                    // removed before it is split on commas. For instance, a
                                    // features field of [a,b] becomes the set {a, b}.
                                    if (ttsVoices.contains(";")
                                            && ttsVoices.length() > 1) {
                                        String[] parts =
                                                ttsVoices.split(";");
                                        if (parts.length > 1) {
                                            String[] lang =
                                                    parts[1].split("_");
                                            String inter = parts[5].substring(
                                                    1, parts[5].length() - 1);
                                            String[] features =
                                                    inter.split(",");
                                            Set<String> featSet =
                                                    new HashSet<>(
                                                            Arrays.asList(
                                                                    features));
                                            // The voice name is tested for male before female, and
                                            // whichever test matches first adds that word to the
                                            // feature set.
                                            if (parts[0].contains("male")) {
                                                featSet.add("male");
                                            } else if (parts[0]
                                                    .contains("female")) {
                                                featSet.add("female");
                                            }
                                            Voice voice = new Voice(
                                                    parts[0],
                                                    new Locale(lang[0],
                                                            lang[1]),
                                                    Integer.parseInt(parts[2]),
                                                    Integer.parseInt(parts[3]),
                                                    Boolean.parseBoolean(
                                                            parts[4]),
                                                    featSet);
                                            if (ttsRef != null
                                                    && ttsRef.get()
                                                            != null) {
                                                ttsRef.get().setVoice(
                                                        voice);
                                            }
                                        }
                                    }
                                }
                                // ttsReady is set before the dispatch below, because speakChapter
                                // and speakVerse return early while it is false.
                                ttsReady = true;
                                // type comes from the caller: 1 from the sound button or the
                                // Listen option, 2 from the verse context menu.
                                if (type == 1) {
                                    speakChapter(adapter.getCursor());
                                } else if (type == 2) {
                                    speakVerse(text, verseNum);
                                } else {
                                    progressDialog.dismiss();
                                }
                            } catch (NullPointerException ignored) {
                            }
                        } else if (status == TextToSpeech.ERROR) {
                            // When the engine fails to start, the spinner closes and the first
                            // entry of znaphtalShalt is shown. ttsReady stays false, so the next
                            // tap tries initTts again.
                            ttsReady = false;
                            progressDialog.dismiss();
                            Toast.makeText(hostActivity,
                                    getResources()
                                            .getStringArray(
                                                    R.array.znaphtalShalt)[0],
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                },
                "com.google.android.tts"));

        // The progress listener is attached straight after construction rather than in onInit, so
        // it is in place before onInit queues the first utterance.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsProgressListener = new UtteranceProgressListener() {
                // Any start of speech, or the first word-range callback, closes the loading
                // spinner opened by initTts.
                @Override
                public void onStart(String utteranceId) {
                    progressDialog.dismiss();
                }

                @Override
                public void onRangeStart(String utteranceId,
                                         int start, int end, int frame) {
                    progressDialog.dismiss();
                }

                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // Playback ends on a finished Verse utterance or once ttsIndex equals
                    // ttsCount. Any other finished utterance just advances ttsIndex. Example: with
                    // ttsCount 3, a Chapter utterance finishing at ttsIndex 1 moves it to 2, while
                    // one finishing at ttsIndex 3 resets it to 0.
                    if (ttsIndex != ttsCount
                            && !utteranceId.equals("Verse")) {
                        ttsIndex++;
                    } else {
                        // Utterance callbacks arrive off the main thread, so the button tint is
                        // changed through listView.post instead of directly.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundButton.setColorFilter(
                                        getResources().getColor(
                                            R.color.mtomorroHezekia));
                                } catch (Exception ignored) {}
                            }
                        });
                        ttsIndex = 0;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // Any utterance error drops ttsReady, so the next play goes through initTts
                    // again, and chapter reading starts over from the first row.
                    ttsIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(hostActivity,
                            getResources()
                                    .getStringArray(R.array.znaphtalShalt)[0],
                            Toast.LENGTH_LONG).show();
                }
            };
            ttsRef.get().setOnUtteranceProgressListener(ttsProgressListener);
        }
    }

    /**
     * Queues one verse behind any speech already queued (QUEUE_ADD): a header with book, chapter
     * and verse number, 1000 ms of silence, the subheading and 900 ms of silence when there is
     * one, then the verse text. Only the verse text carries the Verse id, whose onDone ends
     * playback. It refuses with a toast while the engine is not ready, while searching, or when
     * the soft reference has been cleared.
     */
    public void speakVerse(String text, String verseNum) {
        if (!ttsReady || searching
                || ttsRef == null || ttsRef.get() == null) {
            Toast.makeText(hostActivity,
                    getResources().getStringArray(R.array.znaphtalShalt)[0],
                    Toast.LENGTH_LONG).show();
            return;
        }
        final HashMap<String, String> verseParams =
                buildUtteranceParams("Verse");
        final HashMap<String, String> headerParams =
                buildUtteranceParams("Header");
        final HashMap<String, String> silenceParams =
                buildUtteranceParams("Silence");

        if (helper.shouldShowTtsHint(context)) {
            helper.showMessage(context, rootView,
                    String.valueOf(getResources().getText(R.string.ktogethBlemi)),
                    "SHORT", 4);
        }

        // fthighAbomi is the playing tint. onDone, stopTts, the sound button, onPause and onStop
        // put mtomorroHezekia back.
        soundButton.setColorFilter(
            getResources().getColor(R.color.fthighAbomi));

        ttsRef.get().speak(
                bookName + " " + chapterNumber + " " + verseNum,
                TextToSpeech.QUEUE_ADD, headerParams);
        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);

        // verseNum goes through Integer.parseInt, so it must be the plain digits taken from the
        // row's number view.
        String subheading = bibleDatabase.getSubheading(bookIndex,
                chapterNumber, Integer.parseInt(verseNum));
        if (subheading != null && !subheading.equals("")) {
            // The subheading is queued with no parameter map, so it carries no utterance id of its
            // own.
            ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
            ttsRef.get().playSilence(900,
                    TextToSpeech.QUEUE_ADD, silenceParams);
        }

        ttsRef.get().speak(text, TextToSpeech.QUEUE_ADD, verseParams);
    }

    /**
     * Reads the chapter from row ttsIndex onwards, so a call made after onDone has moved ttsIndex
     * continues from that row. The book and chapter header is spoken only when reading starts at
     * row 0. The analytics event is logged even when speaking is then refused.
     */
    private void speakChapter(Cursor cursor) {
        if (analytics != null) {
            analytics.logEvent(context, "Chapter", "TTS",
                    bookName + " " + chapterNumber);
        }
        if (!ttsReady || searching) {
            Toast.makeText(hostActivity,
                    getResources().getStringArray(R.array.znaphtalShalt)[0],
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (ttsRef == null || ttsRef.get() == null) {
            return;
        }

        final HashMap<String, String> chapterParams =
                buildUtteranceParams("Chapter");
        final HashMap<String, String> headerParams =
                buildUtteranceParams("Header");
        final HashMap<String, String> silenceParams =
                buildUtteranceParams("Silence");

        if (helper.shouldShowTtsHint(context)) {
            helper.showMessage(context, rootView,
                    String.valueOf(getResources().getText(R.string.ktogethBlemi)),
                    "SHORT", 4);
        }

        soundButton.setColorFilter(
            getResources().getColor(R.color.fthighAbomi));

        // Example: a fresh start with ttsIndex 0 queues the header followed by rows 0 to the last.
        // A call with ttsIndex 4 skips the header and starts at the fifth row.
        if (ttsIndex == 0) {
            ttsRef.get().speak(bookName + " " + chapterNumber,
                    TextToSpeech.QUEUE_ADD, headerParams);
            ttsRef.get().playSilence(1000,
                    TextToSpeech.QUEUE_ADD, silenceParams);
        }

        if (cursor != null && !cursor.isClosed()) {
            // ttsCount is refreshed from this cursor each time, so onDone compares ttsIndex
            // against the row count of the chapter being read.
            ttsCount = cursor.getCount();
            // moveToPosition returns false when ttsIndex is past the last row, and then no verses
            // are queued.
            if (cursor.moveToPosition(ttsIndex)) {
                do {
                    // numero has to hold a numeric string; getColumnIndexOrThrow throws
                    // IllegalArgumentException if the column is absent from the cursor.
                    int verseNum = Integer.parseInt(
                            cursor.getString(
                                    cursor.getColumnIndexOrThrow("numero")));

                    // Speak subheading if present
                    String subheading = bibleDatabase.getSubheading(
                            bookIndex, chapterNumber, verseNum);
                    if (subheading != null && !subheading.equals("")) {
                        ttsRef.get().speak(subheading,
                                TextToSpeech.QUEUE_ADD, null);
                        ttsRef.get().playSilence(900,
                                TextToSpeech.QUEUE_ADD, silenceParams);
                    }

                    // Speak verse text
                    String verseText = cursor.getString(
                            cursor.getColumnIndexOrThrow("texto"));
                    // Empty verse texts are skipped together with the 800 ms pause that would
                    // follow them. Each spoken verse carries the Chapter id, so its onDone
                    // advances ttsIndex instead of ending playback.
                    if (verseText != null && !verseText.equals("")) {
                        ttsRef.get().speak(verseText,
                                TextToSpeech.QUEUE_ADD, chapterParams);
                        ttsRef.get().playSilence(800,
                                TextToSpeech.QUEUE_ADD, silenceParams);
                    }

                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Wraps one utterance id in the map form taken by the HashMap overloads of speak and
     * playSilence. onDone and onError receive that id back, and onDone uses it to tell a single
     * verse from chapter reading.
     */
    private HashMap<String, String> buildUtteranceParams(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
        return params;
    }

    // ── Ad helpers ────────────────────────────────────────────────────────────

    private void bumpAdAttempts() {
        // Failure callbacks and two of the three disabled-network branches call this. Together
        // they push the count past 6, which ends the loop between the three loaders.
        adAttempts++;
    }

    /**
     * Last-resort ad. It shows the nrepentaNaamit web view and loads a page whose address is the
     * pcoastAdversa string followed by a/, the package name and .banner.html. It returns at once
     * when helper.isOnline reports offline or the view is not in the layout.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showWebBanner() {
        if (!helper.isOnline(this)) return;
        webView = findViewById(R.id.nrepentaNaamit);
        if (webView == null) return;
        webView.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = webView.getSettings();
        // Third-party cookies are switched on per WebView from API 21 on; earlier versions have no
        // such call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance()
                    .setAcceptThirdPartyCookies(webView, true);
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                webError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webError) webView.setVisibility(View.INVISIBLE);
            }

            // http, https and market links leave the web view through helper.openUrl and return
            // true. The banner page itself, anything ending in .banner.html, keeps loading inside
            // the view, and every other address gets false so the view handles it.
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view, String url) {
                if (url != null
                        && (url.startsWith("http://")
                                || url.startsWith("https://")
                                || url.startsWith("market://"))
                        && !url.endsWith(".banner.html")) {
                    helper.openUrl(context, url);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description,
                                        String failingUrl) {
                webError = true;
            }
        });
        webView.loadUrl(getResources()
                .getString(R.string.pcoastAdversa)
                + "a/" + getPackageName() + ".banner.html");
    }

    /**
     * Loads a Facebook native banner into the cbetrothNevert layout. When Facebook ads are not
     * allowed or disabled, or adContainer is absent, it bumps the counter and hands over to
     * loadAdmobNative. onError does the same after removing the ad view.
     */
    private void loadFacebookNative() {
        // Checked first, so that once six attempts have passed no network is tried again. Example:
        // from the initial 1, six failed loads in a row leave the count at 7, and the next loader
        // that is called shows the web banner instead.
        if (adAttempts > 6) { showWebBanner(); return; }
        if (!helper.isFacebookAdAllowed(this)
                || !CouragObtain.facebookEnabled
                || adContainer == null) {
            bumpAdAttempts();
            loadAdmobNative();
            return;
        }
        fbBannerAd = new NativeBannerAd(context,
                getString(R.string.qeshbaaUnpun));

        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {}

            @Override
            public void onError(Ad ad, AdError adError) {
                analytics.logEvent(context, "Facebook", "Native",
                        "Error: " + adError.getErrorMessage());
                adContainer.removeView(fbNativeAdView);
                bumpAdAttempts();
                loadAdmobNative();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // If the ad object is already gone when the load completes, AdMob native is tried
                // next without bumping the counter.
                if (fbBannerAd == null) {
                    analytics.logEvent(context, "Facebook", "Native",
                            "Error: null onAdLoaded");
                    adContainer.removeView(fbNativeAdView);
                    loadAdmobNative();
                    return;
                }
                // unregisterView clears any earlier binding before this ad is bound to the newly
                // inflated layout.
                fbBannerAd.unregisterView();
                fbAdLayout = findViewById(R.id.cbetrothNevert);
                if (fbAdLayout != null) {
                    fbAdLayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater =
                            LayoutInflater.from(ChapterActivity.this);
                    // filled_retur is inflated with attachToRoot false and added to the layout on
                    // the next step, and only when both the layout and the inflated view exist.
                    fbNativeAdView = (LinearLayout) inflater.inflate(
                            R.layout.filled_retur,
                            fbAdLayout, false);
                }
                if (fbNativeAdView != null && fbAdLayout != null) {
                    fbAdLayout.addView(fbNativeAdView);
                    MediaView iconView = fbNativeAdView
                            .findViewById(R.id.camaziaCaptain);
                    TextView nativeAdTitle = fbNativeAdView
                            .findViewById(R.id.ylordsNotwit);
                    TextView nativeAdBody = fbNativeAdView
                            .findViewById(R.id.etroddenKnoh);
                    Button nativeAdCallToAction = fbNativeAdView
                            .findViewById(R.id.dhemanHeare);

                    // Advertiser name, body text and call to action fill the title, body and
                    // button. The AdOptionsView then replaces whatever ddaysReste held.
                    nativeAdTitle.setText(fbBannerAd.getAdvertiserName());
                    nativeAdBody.setText(fbBannerAd.getAdBodyText());
                    nativeAdCallToAction.setText(
                            fbBannerAd.getAdCallToAction());

                    LinearLayout adChoicesContainer =
                            findViewById(R.id.ddaysReste);
                    AdOptionsView adOptionsView =
                            new AdOptionsView(ChapterActivity.this,
                                    fbBannerAd, fbAdLayout);
                    adOptionsView.setIconColor(ContextCompat
                            .getColor(context, R.color.mtomorroHezekia));
                    adOptionsView.setSingleIcon(true);
                    adOptionsView.setIconSizeDp(14);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // These four views react to taps. The MediaView is also passed as the ad's
                    // icon view.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(iconView);
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdBody);
                    clickableViews.add(nativeAdCallToAction);
                    fbBannerAd.registerViewForInteraction(
                            fbNativeAdView, iconView, clickableViews);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook", "Native", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {}
        };

        fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig()
                .withAdListener(listener).build());
    }

    /**
     * Adds an AdMob banner, sized by helper.getAdSize, to adContainer. When AdMob is disabled or
     * the container is absent, it hands over to loadFacebookNative without bumping the counter.
     * onAdFailedToLoad bumps it first and then does the same.
     */
    private void loadAdmobBanner() {
        if (adAttempts > 6) { showWebBanner(); return; }
        if (!CouragObtain.admobEnabled || adContainer == null) {
            loadFacebookNative();
            return;
        }
        admobBanner = new AdView(context);
        admobBanner.setAdSize(helper.getAdSize(context, hostActivity));
        admobBanner.setAdUnitId(getString(R.string.rzeruiahDevice));
        adContainer.setGravity(Gravity.CENTER);
        com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        // The banner is added to the container before the request goes out, and onAdFailedToLoad
        // removes it again before the next network is tried.
        adContainer.addView(admobBanner);
        admobBanner.loadAd(adRequestBuilder.build());

        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                analytics.logEvent(context, "Admob", "Banner", "Click");
            }

            @Override
            public void onAdClosed() {
                analytics.logEvent(context, "Admob", "Banner", "Closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                adContainer.removeView(admobBanner);
                analytics.logEvent(context, "Admob", "Banner",
                        "Error: " + error);
                bumpAdAttempts();
                loadFacebookNative();
            }

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdOpened() {}
        });
    }

    /**
     * Loads an AdMob native ad through AdLoader when helper.getAdProvider returns 1; any other
     * value passes straight to loadAdmobBanner without counting an attempt. A failed load removes
     * the native view, bumps the counter and tries the banner next.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts > 6) { showWebBanner(); return; }
        if (!CouragObtain.admobEnabled || adContainer == null) {
            bumpAdAttempts();
            loadFacebookNative();
            return;
        }
        if (helper.getAdProvider(context) != 1) {
            loadAdmobBanner();
            return;
        }
        AdLoader.Builder builder =
                new AdLoader.Builder(context,
                        getString(R.string.ymustarJsyhc));
        builder.forNativeAd(
                new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead
                            .NativeAd unifiedNativeAd) {
                        // isDestroyed exists only from API 17, so older devices treat the activity
                        // as not destroyed. An ad that arrives while the activity is destroyed,
                        // finishing or changing configuration is destroyed straight away instead
                        // of being shown.
                        boolean notDestroyed =
                                Build.VERSION.SDK_INT
                                        >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                ? !isDestroyed() : true;
                        if (notDestroyed && !isFinishing()
                                && !isChangingConfigurations()) {
                            // The previous native ad object is destroyed before the
                            // field is overwritten with the new one.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = unifiedNativeAd;
                            // Inflated without a parent. helper.populateNativeAd fills it, and it
                            // then replaces everything in the container.
                            admobNativeView = (NativeAdView)
                                    getLayoutInflater().inflate(
                                            R.layout.third_repro, null);
                            helper.populateNativeAd(
                                    unifiedNativeAd, admobNativeView, false);
                            adContainer.removeAllViews();
                            adContainer.addView(admobNativeView);
                        } else {
                            unifiedNativeAd.destroy();
                        }
                    }
                });

        VideoOptions videoOptions =
                new VideoOptions.Builder()
                        .setStartMuted(true).build();
        builder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions).build());
        com.google.android.gms.ads.AdRequest.Builder adRequestBuilder =
                new com.google.android.gms.ads.AdRequest.Builder();

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                analytics.logEvent(context, "Admob", "Native", "Click");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                adContainer.removeView(admobNativeView);
                analytics.logEvent(context, "Admob", "Native",
                        "Error: " + error);
                bumpAdAttempts();
                loadAdmobBanner();
            }

            @Override
            public void onAdClosed() {
                analytics.logEvent(context, "Admob", "Native", "Closed");
            }
        })
        .build()
        .loadAd(adRequestBuilder.build());
    }

    // ── Adapter factory ───────────────────────────────────────────────────────

    public VerseAdapter createAdapter(final boolean showComments,
                                      final boolean showNotes,
                                      final boolean showNumbers) {
        // The adapter starts with no cursor; rows appear only once the loader callback onLoadFinished swaps a
        // cursor in.
        return new VerseAdapter(
                context,
                R.layout.appea_judged,
                null,
                COLUMN_NAMES,
                VIEW_IDS,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        ) {
            // Binds one verse row. The super call fills the number and text through COLUMN_NAMES
            // and VIEW_IDS, and the code after it reads the mark and bis columns from the same
            // cursor. Because rows are recycled, the subheading, comment, note, color and typeface
            // steps each set their state in both cases, so nothing is carried over from the verse
            // the row showed before.
            @Override
            public View getView(int position,
                                View convertView,
                                ViewGroup parent) {
                // getCursor returns the adapter's own cursor, which the super call positions on
                // this row, so the mark and bis reads below see the current verse.
                currentCursor = getCursor();
                final View row =
                        super.getView(position, convertView, parent);
                viewHolder = (VerseAdapter.ViewHolder) row.getTag();

                final TextView verseText = viewHolder.verseText;
                final TextView verseNumberText = viewHolder.verseNumber;
                final TextView commentText = viewHolder.commentText;
                final TextView noteText = viewHolder.noteText;
                final TextView subheadingText = viewHolder.subheadingText;
                final ImageView menuButton = viewHolder.menuButton;
                final ImageView shareButton = viewHolder.shareButton;
                String verseTextString =
                        String.valueOf(verseText.getText());
                // The text view is first filled from texto as plain text and then set again as
                // parsed HTML, so markup stored in the verse is rendered instead of shown
                // literally.
                verseText.setText(Html.fromHtml(verseTextString));

                menuButton.setColorFilter(context.getResources()
                        .getColor(R.color.mtomorroHezekia));
                shareButton.setColorFilter(context.getResources()
                        .getColor(R.color.ybsnpBette));

                String marked = currentCursor.getString(
                        currentCursor.getColumnIndexOrThrow("mark"));
                String isBis = currentCursor.getString(
                        currentCursor.getColumnIndexOrThrow("bis"));
                // The number view's text is parsed as an int. It becomes the key for the
                // subheading, comment and note lookups and is compared against verse for the
                // highlight.
                final int verseNumber =
                        Integer.parseInt(verseNumberText.getText().toString());
                // getItemId gives the row id from the cursor. It is narrowed to int and kept as a
                // string for the note click handler below.
                final String verseIdCopy =
                        String.valueOf((int) adapter.getItemId(position));

                // Subheading
                String sectionSwitch = context.getResources()
                        .getString(R.string.oheapsBlemis);
                // Each section is switched on by a string resource equal to 1; any other value
                // keeps its view gone. The subheading shows whenever getSubheading returns
                // non-null, even an empty string.
                if (sectionSwitch.equals("1")) {
                    String subheading = bibleDatabase.getSubheading(
                            bookIndex, chapterNumber, verseNumber);
                    if (subheading != null) {
                        subheadingText.setVisibility(View.VISIBLE);
                        subheadingText.setText(subheading);
                    } else {
                        subheadingText.setVisibility(View.GONE);
                    }
                } else {
                    subheadingText.setVisibility(View.GONE);
                }

                // Comment
                sectionSwitch = context.getResources()
                        .getString(R.string.wperpetuSheph);
                // A comment needs the resource switch, the showComments passed to createAdapter,
                // and the current field. toggleOption keeps the last two equal by rebuilding the
                // adapter whenever the flag changes.
                if (sectionSwitch.equals("1") && showComments) {
                    commentText.setMovementMethod(
                            BibleLinkMovement.sharedInstance());
                    String comment = bibleDatabase.getComment(
                            bookIndex, chapterNumber, verseNumber);
                    if (comment != null && ChapterActivity.this.showComments) {
                        commentText.setVisibility(View.VISIBLE);
                        commentText.setText(Html.fromHtml(comment));
                    } else {
                        commentText.setVisibility(View.GONE);
                    }
                } else {
                    commentText.setVisibility(View.GONE);
                }

                // Note
                // A reused row must not keep a deleted note: the context menu reads this text.
                noteText.setText("");
                sectionSwitch = context.getResources()
                        .getString(R.string.khazezoGross);
                if (sectionSwitch.equals("1") && showNotes) {
                    String note = bibleDatabase.getNote(
                            bookIndex, chapterNumber, verseNumber);
                    if (note != null && ChapterActivity.this.showNotes) {
                        noteText.setVisibility(View.VISIBLE);
                        // Only the part before the first | is shown. Example: a stored note of
                        // Read again|extra displays as Read again.
                        noteText.setText(note.split("\\|")[0]);
                    } else {
                        noteText.setVisibility(View.GONE);
                    }
                } else {
                    noteText.setVisibility(View.GONE);
                }

                // Background color
                if (daily == 1 && verseNumber == verse
                        && marked.equals("0")) {
                    // The daily target verse, while unmarked, gets the inverted scheme:
                    // highlightColor behind it and backgroundColor as its text. A marked daily
                    // verse falls through to the branch below and shows its mark color instead.
                    row.setBackgroundColor(highlightColor);
                    verseText.setTextColor(backgroundColor);
                    verseNumberText.setTextColor(highlightTextColor);
                    menuButton.setColorFilter(highlightTextColor);
                    subheadingText.setTextColor(highlightTextColor);
                    shareButton.setColorFilter(context.getResources()
                            .getColor(R.color.cauthoriHarlot));
                } else {
                    // Ordinary rows start from the theme colors. A mark then replaces the
                    // background, and with modType 2 the number, menu and subheading switch to
                    // nclosedLeviti and the share icon to fthighAbomi.
                    row.setBackgroundColor(backgroundColor);
                    verseText.setTextColor(textColor);
                    verseNumberText.setTextColor(highlightColor);
                    menuButton.setColorFilter(highlightColor);
                    subheadingText.setTextColor(numberColor);
                    shareButton.setColorFilter(context.getResources()
                            .getColor(R.color.ybsnpBette));

                    // mark holds 0 for no mark, or an id that helper.getColorName turns into a
                    // color name for helper.resolveColor. It is parsed before the zero test, so
                    // the column must hold a number.
                    int markedId = Integer.parseInt(marked);
                    if (!marked.equals("0")) {
                        String colorName = helper.getColorName(markedId);
                        row.setBackgroundColor(helper.resolveColor(
                                context, colorName));
                        if (modType == 2) {
                            subheadingText.setTextColor(
                                    context.getResources().getColor(
                                            R.color.nclosedLeviti));
                            shareButton.setColorFilter(
                                    context.getResources().getColor(
                                            R.color.fthighAbomi));
                            menuButton.setColorFilter(
                                    context.getResources().getColor(
                                            R.color.nclosedLeviti));
                            verseNumberText.setTextColor(
                                    context.getResources().getColor(
                                            R.color.nclosedLeviti));
                        }
                    } else if (verseNumber == verse) {
                        // An unmarked row on a normal screen whose number equals verse gets the
                        // aexhorteBittern background to point out the verse that was opened.
                        row.setBackgroundColor(getResources()
                                .getColor(R.color.aexhorteBittern));
                    }
                }

                // bis equal to 1 shows the verse in italics; any other value sets the normal
                // style, so a recycled row loses the italics.
                if (isBis.equals("1")) {
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }

                // Numbers are hidden only when both the field and the argument are false. The view
                // is narrowed to 10 dp and made invisible rather than gone, so a small gap remains
                // in front of the text.
                if (!ChapterActivity.this.showNumbers && !showNumbers) {
                    verseNumberText.setWidth(helper.dpToPx(
                            context, 10.0F));
                    verseNumberText.setVisibility(View.INVISIBLE);
                }

                // These listeners are set again on every bind, so each recycled row points at the
                // verse id, number and text it shows now.
                noteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Opens the note editor for this row's id. The flag tells onDestroy to
                        // release NoteManager.
                        NoteManager.instance.openNote(
                                context,
                                Integer.parseInt(verseIdCopy), 0);
                        noteSheetOpened = true;
                    }
                });

                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The quote is built from verseTextString, the texto value captured before
                        // HTML parsing, together with book, chapter and verse number. The content
                        // URL is the app's store page with referrer parameters built from the
                        // package name.
                        String fbContent = helper.buildShareText(
                                context, "FB", bookName,
                                String.valueOf(chapterNumber),
                                String.valueOf(verseNumber),
                                verseTextString);
                        if (analytics != null) {
                            analytics.logEvent(context, "Verse",
                                    "Menu", "Facebook");
                        }
                        ShareLinkContent content =
                                new ShareLinkContent.Builder()
                                        .setQuote(fbContent)
                                        .setContentUrl(Uri.parse(
                                                "https://play.google.com/store/apps/"
                                                + "details?id=" + getPackageName()
                                                + "&referrer=utm_source"
                                                + "%3Dapp%26utm_medium"
                                                + "%3Dfb%26utm_term"
                                                + "%3D" + getPackageName()))
                                        .build();
                        new com.facebook.share.widget.ShareDialog(ChapterActivity.this)
                                .show(content);
                    }
                });

                return row;
            }
        };
    }

    // ── Menu toggle ───────────────────────────────────────────────────────────

    private void toggleOption(int option) {
        // Flips comments (1), notes (2) or numbers (3): it updates the bottom-bar tint and the
        // options menu title, saves the flag to preferences, then rebuilds the adapter. The empty
        // view is hidden first, since any search result view no longer applies once the adapter is
        // replaced.
        emptyView.setVisibility(View.GONE);
        MenuItem commentsItem = menu != null ? menu.findItem(R.id.comen) : null;
        MenuItem notesItem = menu != null ? menu.findItem(R.id.note) : null;
        MenuItem numbersItem = menu != null ? menu.findItem(R.id.numbers) : null;

        switch (option) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(
                        getResources().getColor(R.color.xydhubRavish));
                    if (commentsItem != null) {
                        commentsItem.setTitle(
                            getResources().getString(R.string.ethessaTherei));
                    }
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(
                        getResources().getColor(R.color.mtomorroHezekia));
                    if (commentsItem != null) {
                        commentsItem.setTitle(
                            getResources().getString(R.string.otakenCitie));
                    }
                }
                // Saved at once with apply, so the next ChapterActivity reads the new value in
                // onCreate.
                preferences.edit()
                        .putBoolean("showComments", showComments).apply();
                break;

            case 2:
                // When bibleDatabase.getNotes() returns no rows, only the premoveConde message
                // appears; showNotes and its preference are left unchanged, although the adapter
                // below is still rebuilt.
                if (bibleDatabase.getNotes().getCount() == 0) {
                    helper.showMessage(context, rootView,
                            String.valueOf(getResources().getText(
                                    R.string.premoveConde)),
                            "LONG", 2);
                } else if (showNotes) {
                    showNotes = false;
                    notesButton.setColorFilter(
                        getResources().getColor(R.color.xydhubRavish));
                    if (notesItem != null) {
                        notesItem.setTitle(
                            getResources().getString(R.string.zbeyondLowest));
                    }
                    preferences.edit()
                            .putBoolean("showNotes", showNotes).apply();
                } else {
                    showNotes = true;
                    notesButton.setColorFilter(
                        getResources().getColor(R.color.mtomorroHezekia));
                    if (notesItem != null) {
                        notesItem.setTitle(
                            getResources().getString(R.string.xrestedSinge));
                    }
                    preferences.edit()
                            .putBoolean("showNotes", showNotes).apply();
                }
                break;

            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(
                        getResources().getColor(R.color.xydhubRavish));
                    if (numbersItem != null) {
                        numbersItem.setTitle(
                            getResources().getString(R.string.celiezerFirstfr));
                    }
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(
                        getResources().getColor(R.color.mtomorroHezekia));
                    if (numbersItem != null) {
                        numbersItem.setTitle(
                            getResources().getString(R.string.pkneeSeeketh));
                    }
                }
                preferences.edit()
                        .putBoolean("showNumbers", showNumbers).apply();
                break;
        }

        // The adapter is rebuilt so getView sees the new flags. The new adapter has no cursor
        // until the loader delivers one again through onLoadFinished.
        FilterQueryProvider search = adapter.getFilterQueryProvider();
        listView.setAdapter(
                adapter = createAdapter(showComments, showNotes, showNumbers));
        // The filter query provider set up in onCreate is carried over, so search keeps working
        // with the new adapter.
        adapter.setFilterQueryProvider(search);
        LoaderManager.getInstance(hostActivity)
                .restartLoader(112, null, this);
        helper.updateListPosition(listView, 650);
        adapter.notifyDataSetChanged();
    }

    // ── Search listener ───────────────────────────────────────────────────────

    @Override
    public boolean onQueryTextChange(String newText) {
        // The search field never submits an empty query: clearing it is that query.
        return newText.isEmpty() && onQueryTextSubmit(newText);
    }

    /**
     * An empty query clears the filter, leaves search mode and restarts loader 112 to bring back
     * the full chapter. Any other text shows the empty view and filters through the provider set
     * up in onCreate.
     */
    @Override
    public synchronized boolean onQueryTextSubmit(String query) {
        if (query != null && !query.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searching = true;
        if (query != null && query.equals("")) {
            adapter.getFilter().filter("");
            searching = false;
            LoaderManager.getInstance(hostActivity)
                    .restartLoader(112, null, this);
        } else {
            adapter.getFilter().filter(query);
        }
        return true;
    }

    // ── Loader ────────────────────────────────────────────────────────────────

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The CursorLoader carries the chapter number in the selection argument and the book id in
        // the sort-order argument, with no projection and no selection args, and sends both to
        // BibleContentProvider's versesUri.
        Uri verses = BibleContentProvider.getInstance().versesUri;
        return new androidx.loader.content.CursorLoader(context,
                verses, null,
                String.valueOf(chapterNumber),
                null,
                String.valueOf(bookId));
    }

    /**
     * Hides the loading overlay and hands the cursor to the adapter. swapCursor does not close the
     * previous cursor; the loader keeps ownership of the cursors it delivers.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            // The cursor is moved to its first row before the adapter receives it. A null or
            // closed result leaves the old rows in place.
            data.moveToFirst();
            adapter.swapCursor(data);
        }
    }

    /**
     * On reset the adapter is detached from the cursor, and the cursor it held is closed.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor old = adapter.swapCursor(null);
            if (old != null) old.close();
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comel_dungh);

        int currentOrientation =
                getResources().getConfiguration().orientation;
        // CouragObtain.lastOrientation is static, so it outlives this activity. The first instance
        // records the orientation, and a later instance created in a different orientation sets
        // needsRefresh. Example: portrait was recorded, the device is now landscape, so this
        // onCreate stores landscape and sets needsRefresh.
        if (CouragObtain.lastOrientation == 0) {
            CouragObtain.lastOrientation = currentOrientation;
        } else if (CouragObtain.lastOrientation != currentOrientation) {
            CouragObtain.lastOrientation = currentOrientation;
            needsRefresh = true;
        }

        // Must be set before the ad loaders below run, because loadAdmobBanner passes it to
        // helper.getAdSize and the dialogs check it.
        hostActivity = this;
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        helper.styleWindow(context, getWindow());
        helper.initAds(context.getApplicationContext());
        helper.initServices(context.getApplicationContext());

        // rootView is the content frame. The loading overlay is added to it, and it is passed to
        // every helper.showMessage call.
        rootView = findViewById(android.R.id.content);
        bottomMenuLayout = findViewById(R.id.pgrievouLookin);
        adContainer = findViewById(R.id.dqzifHgwby);
        emptyView = findViewById(android.R.id.empty);

        // The title is a custom view inflated from stretc_voice. Its oiniquSeven child becomes
        // this.titleView, which later shows book and chapter and opens ChapterDialog when tapped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater =
                    LayoutInflater.from(this);
            View titleView =
                    inflater.inflate(R.layout.stretc_voice, null);
            this.titleView =
                    titleView.findViewById(R.id.oiniquSeven);
            actionBar.setCustomView(titleView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Preferences are read before anything that depends on them: the ad decision,
        // createAdapter and the bottom-bar tints below all use these values.
        fontSize = preferences.getInt("fontSize",
                Integer.parseInt(
                        context.getString(R.string.hwherewiGloriou)));
        bookTotal = preferences.getInt("bookTotal", 0);
        showComments = preferences.getBoolean("showComments", true);
        showNotes = preferences.getBoolean("showNotes", true);
        showNumbers = preferences.getBoolean("showNumbers", true);
        boolean noBanner = preferences.getBoolean("noBanner", false);
        modType = preferences.getInt("modType", 1);
        purchased = preferences.getBoolean("isPurchased", false);
        // launchCount is a static counter raised each time this screen is created. textMode comes
        // from the xdividePerizzi preference, with DEFAULT as the fallback.
        CouragObtain.launchCount++;
        CouragObtain.textMode =
                preferences.getString("xdividePerizzi", "DEFAULT");

        if (analytics != null) {
            analytics.logScreen(this, "Verses");
        }

        // Set color theme
        backgroundColor = getResources().getColor(R.color.knudpgLook);
        textColor = getResources().getColor(R.color.fthighAbomi);
        highlightColor = getResources().getColor(R.color.mtomorroHezekia);
        highlightTextColor = getResources().getColor(R.color.nclosedLeviti);
        numberColor = getResources().getColor(R.color.ewvnoqLaughe);
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(modType);

        // Ads
        LinearLayout contenido = findViewById(R.id.contenido);
        // Ads load only when helper.isOnline reports true and neither noBanner nor purchased is
        // set. helper.getAdMode picks the starting network: 0 hides the container, 1 Facebook
        // native, 2 AdMob native, 3 web banner, 4 AdMob banner; any other value starts nothing.
        if (helper.isOnline(context) && !noBanner && !purchased) {
            int adNetwork = helper.getAdMode(this);
            switch (adNetwork) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        contenido.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1: loadFacebookNative();   break;
                case 2: loadAdmobNative();      break;
                case 3: showWebBanner();        break;
                case 4: loadAdmobBanner();      break;
            }
        }
        // Runs whether or not the device is online, so users with noBanner or purchased never get
        // the ad slot.
        if (noBanner || purchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                contenido.setPadding(0, 0, 0, 0);
            }
        }

        // Intent extras
        Bundle extras = getIntent().getExtras();
        // An int extra that is absent reads as 0, so a launch without Ver gives verse 0 and no
        // scroll, and one without Daily gives daily 0.
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verse = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");
            referer = extras.getString("Referer");
            // Opening as the daily verse records this chapter as the last one read, under last
            // plus the book name, and this book as lastBook. Example: a book named X at chapter 4
            // stores lastX as 4.
            if (daily == 1) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last" + bookName,
                        String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();
                NotificationManager nm = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    // Cancels notification id 3010 when the daily verse is opened.
                    nm.cancel(3010);
                }
            }
        }

        // ListView setup
        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.gtheophNouris);

        // A full-screen overlay with a centered 100x100 spinner covers the list until onLoadFinished delivers
        // the first cursor.
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(
                getResources().getColor(R.color.knudpgLook));
        ProgressBar progressBar =
                new ProgressBar(context, null,
                        android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
        progressBar.setIndeterminate(true);
        // The spinner is also the list's empty view, so while the adapter has no rows the ListView
        // shows it, and it hides it once rows arrive.
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        rootView.addView(loadingLayout);

        // initLoader followed by forceLoad starts the query at once. The result reaches
        // onLoadFinished, which swaps it into the adapter assigned a few lines below.
        LoaderManager.getInstance(hostActivity)
                .initLoader(112, null, this)
                .forceLoad();

        titleView.setText(
                MessageFormat.format("{0} {1}",
                        bookName, chapterNumber));
        // bookIndex must be set before the first row binds, since getView uses it for every
        // subheading, comment and note lookup.
        bookIndex = bibleDatabase.getBookNumber(bookId);
        listView.setAdapter(
                adapter = createAdapter(
                        showComments, showNotes, showNumbers));

        // verse is 1-based and list positions are 0-based, so verse 5 scrolls to position 4. The
        // work is posted so it runs after the list is attached, and any failure during the scroll
        // is ignored.
        if (verse != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(
                                verse - 1, 0, 120);
                        listView.setSelection(verse - 1);
                    } catch (Exception ignored) {}
                }
            });
        }

        // Bottom menu buttons
        findViewById(R.id.home)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                ChapterActivity.this, EviquWickedl.class);
                        startActivity(intent);
                    }
                });

        // prev is greyed with bleftJibot at chapter 1 of book 1, and next at the last chapter of
        // book bookTotal. Both stay clickable; navigateChapter does nothing at those ends.
        ImageView prevButton = findViewById(R.id.prev);
        ImageView nextButton = findViewById(R.id.next);
        prevButton.setColorFilter(
                bookId == 1 && chapterNumber == 1
                ? getResources().getColor(R.color.bleftJibot)
                : getResources().getColor(R.color.mtomorroHezekia));
        nextButton.setColorFilter(
                bookId == bookTotal && chapterNumber == chapterCount
                ? getResources().getColor(R.color.bleftJibot)
                : getResources().getColor(R.color.mtomorroHezekia));

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });

        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(
                getResources().getColor(R.color.mtomorroHezekia));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound button toggles playback. While the engine is speaking it stops and
                // restores the idle tint; otherwise it reads the chapter, creating the engine
                // first through initTts when ttsReady is false.
                if (ttsRef != null && ttsRef.get() != null
                        && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(
                        getResources().getColor(R.color.mtomorroHezekia));
                } else {
                    if (ttsReady) {
                        speakChapter(adapter.getCursor());
                    } else {
                        initTts(1, "", "");
                    }
                }
            }
        });

        commentsButton = findViewById(R.id.comments);
        // The comments button exists only when the wperpetuSheph switch is not 0. Its first tint
        // mirrors showComments: mtomorroHezekia when on, xydhubRavish when off.
        String commentsSwitch =
                getResources().getString(R.string.wperpetuSheph);
        if (commentsSwitch.equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {
            commentsButton.setColorFilter(showComments
                    ? getResources().getColor(R.color.mtomorroHezekia)
                    : getResources().getColor(R.color.xydhubRavish));
            commentsButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleOption(1);
                        }
                    });
        }

        notesButton = findViewById(R.id.notes);
        String notesSwitch =
                getResources().getString(R.string.khazezoGross);
        // The notes button follows the same rule with the khazezoGross switch and showNotes.
        if (notesSwitch.equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            notesButton.setColorFilter(showNotes
                    ? getResources().getColor(R.color.mtomorroHezekia)
                    : getResources().getColor(R.color.xydhubRavish));
            notesButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleOption(2);
                        }
                    });
        }

        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter(showNumbers
                ? getResources().getColor(R.color.mtomorroHezekia)
                : getResources().getColor(R.color.xydhubRavish));
        numbersButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleOption(3);
                    }
                });

        ImageView fontButton = findViewById(R.id.text);
        fontButton.setColorFilter(
                getResources().getColor(R.color.mtomorroHezekia));
        fontButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens ReaderDisplay with the current location; the flag marks it for
                        // release in onStop and onDestroy.
                        if (analytics != null) {
                            analytics.logEvent(context, "Chapter",
                                    "Click", "Font");
                        }
                        ReaderDisplay.instance.show(context,
                                verse, bookId,
                                chapterNumber, chapterCount,
                                bookName, daily);
                        textSheetOpened = true;
                    }
                });

        // A long press on a row now builds its menu through onCreateContextMenu.
        registerForContextMenu(listView);

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view,
                                            int position,
                                            long id) {
                        // A tap toggles the row's mark: an unmarked row opens the color sheet, and
                        // a marked row is cleared to 0 at once and animated back to
                        // backgroundColor. The loader restarts in both cases so every row binds
                        // again from fresh data.
                        currentCursor =
                                (Cursor) adapter.getItem(position);
                        if (currentCursor != null) {
                            VerseAdapter.ViewHolder vh =
                                    (VerseAdapter.ViewHolder) view.getTag();
                            String verseText =
                                    String.valueOf(
                                            vh.verseText.getText());
                            String verseNumber =
                                    String.valueOf(
                                            vh.verseNumber.getText());
                            String verseId =
                                    String.valueOf(id);
                            String marked =
                                    currentCursor.getString(
                                            currentCursor.getColumnIndexOrThrow("mark"));
                            // getView always sets row backgrounds with setBackgroundColor, so the
                            // cast to ColorDrawable holds. It gives the color shown right now,
                            // which is where the animation starts.
                            int color = ((ColorDrawable)
                                    view.getBackground()).getColor();
                            if (marked.equals("0")) {
                                showMarkSheet(verseId, position, color,
                                        verseNumber, verseText);
                            } else {
                                bibleDatabase.setVerseMarked(
                                        verseId, 0);
                                helper.animateBackground(context, view, color,
                                        backgroundColor, 300,
                                        daily);
                                helper.showMessage(context, rootView,
                                        String.valueOf(getResources()
                                                .getText(
                                                        R.string.kwjsdyDigged)),
                                        "SHORT", 3);
                            }
                            view.setSelected(true);
                            LoaderManager.getInstance(hostActivity)
                                    .restartLoader(112, null,
                                            ChapterActivity.this);
                        }
                    }
                });

        // Search rule: an empty constraint returns the adapter's current cursor, one character
        // returns the whole chapter through getVerses, and two or more characters call
        // searchVerses. Example: typing g still shows the whole chapter, while gr filters it.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {
                    return adapter.getCursor();
                } else if (constraint.length() > 1) {
                    return bibleDatabase.searchVerses(
                            bookId, chapterNumber,
                            constraint.toString());
                } else {
                    return bibleDatabase.getVerses(
                            bookId, chapterNumber);
                }
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ChapterDialog.instance.show(context,
                        bookId, chapterCount, bookName);
                chapterSheetOpened = true;
            }
        });

        // Swipes move between chapters, right to the previous one and left to the next. The show
        // and hide callbacks toggle the bottom bar.
        listView.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onShowControls() {
                bottomMenuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideControls() {
                bottomMenuLayout.setVisibility(View.GONE);
            }
        });

        imageBackground = helper.getBackgroundId(context);
    }

    @Override
    protected void onStart() { super.onStart(); }

    /**
     * Stops speech but keeps the engine, so coming back can play again without initTts. The AdMob
     * native ad is destroyed here, and ReaderDisplay is released after super.onStop when it was
     * opened.
     */
    @Override
    protected void onStop() {
        stopSpeaking();
        CouragObtain.inForeground = false;
        if (ttsProgressListener != null) ttsProgressListener = null;
        if (soundButton != null) {
            soundButton.setColorFilter(
                getResources().getColor(R.color.mtomorroHezekia));
        }
        if (admobNativeAd != null) admobNativeAd.destroy();
        super.onStop();
        if (textSheetOpened) ReaderDisplay.instance.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        CouragObtain.inForeground = true;
        // Each fontSize step adds a tenth to the scale. So 2 gives 1.2, 5 gives 1.5 and 15 gives
        // 2.5.
        float font = 1 + fontSize / 10f;
        helper.applyFontScale(this,
                getResources().getConfiguration(),
                font);

        // Resumes the banner and the web view, matching the pauses in onPause.
        if (admobBanner != null) admobBanner.resume();
        if (helper.isOnline(this) && webView != null) {
            webView.onResume();
        }
        // A color sheet left open is dropped here, because its selection lives in preferences and
        // is read only through onBottomMenuClick.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The rating prompt appears only for chapters opened by navigateChapter (Referer Ver),
        // when there has been no orientation change, restart or new intent, and only for users who
        // have not purchased.
        if (referer != null && referer.equals("Ver")
                && !needsRefresh && !purchased) {
            helper.showRatingPrompt(context, hostActivity);
        }
    }

    /**
     * Mirrors onResume: speech stops, the web view and banner pause, an open chapter sheet is
     * hidden, a pending delayed message is cancelled, and the color sheet is dropped.
     */
    @Override
    public void onPause() {
        super.onPause();
        CouragObtain.inForeground = false;
        stopSpeaking();
        if (ttsProgressListener != null) ttsProgressListener = null;
        if (soundButton != null) {
            soundButton.setColorFilter(
                getResources().getColor(R.color.mtomorroHezekia));
        }
        if (helper.isOnline(this) && webView != null) {
            webView.onPause();
        }
        if (chapterSheetOpened) ChapterDialog.instance.hide();
        if (admobBanner != null) admobBanner.pause();
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A restart means the screen was stopped and shown again; needsRefresh then keeps the
        // rating prompt from appearing in the onResume that follows.
        needsRefresh = true;
    }

    /**
     * Releases what this screen created: the engine is shut down, each ad object is destroyed, the
     * list is detached from its adapter, dialogs are dismissed, and the shared sheets are released
     * if they were opened.
     */
    @Override
    public void onDestroy() {
        stopTts();
        if (fbBannerAd != null) fbBannerAd.destroy();
        if (admobNativeAd != null) admobNativeAd.destroy();
        if (admobBanner != null) admobBanner.destroy();
        if (webView != null) webView.destroy();
        if (adContainer != null) adContainer.removeAllViews();
        if (viewHolder != null) viewHolder = null;
        if (listView != null) listView.setAdapter(null);
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // The cursor is swapped out of the adapter before currentCursor is closed, so the adapter
        // is not left holding a closed cursor.
        if (adapter != null) adapter.swapCursor(null);
        if (currentCursor != null) currentCursor.close();
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (noteSheetOpened) NoteManager.instance.release();
        if (chapterSheetOpened) ChapterDialog.instance.hide();
        if (textSheetOpened) ReaderDisplay.instance.release();
        CouragObtain.inForeground = false;
        super.onDestroy();
    }

    /**
     * This instance takes the new intent as its own and sets needsRefresh. The bookId and
     * chapterNumber fields are not read again, so the reload below shows the same chapter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        needsRefresh = true;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A nonzero From extra reloads the rows and, 300 ms later, shows qlivestMenstru for 1
            // or pshinedFight for any other value.
            int from = extras.getInt("From");
            if (from != 0) {
                LoaderManager.getInstance(hostActivity)
                        .restartLoader(112, null, this);
                final int messageRes = from == 1
                        ? R.string.qlivestMenstru
                        : R.string.pshinedFight;
                handler.postDelayed(
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                helper.showMessage(context,
                                        rootView,
                                        String.valueOf(getResources()
                                                .getText(messageRes)),
                                        "LONG", 2);
                            }
                        },
                        300);
            }
        }
    }

    /**
     * The up arrow behaves exactly like Back, including speech shutdown and the exit counter.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Every back press shuts the engine down and raises the static CouragObtain.exitCounter. Once
     * the count reaches 10, an exit dialog replaces the normal back step; below that, back works
     * as usual.
     */
    @Override
    public void onBackPressed() {
        stopTts();
        CouragObtain.exitCounter++;
        if (CouragObtain.exitCounter >= 10) {
            exitDialog = new Dialog(this,
                    R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LayoutInflater inflater =
                    LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout)
                    inflater.inflate(R.layout.knowin_solomo, null);
            Button yes = layout.findViewById(R.id.yes);
            Button more = layout.findViewById(R.id.more);
            Button no = layout.findViewById(R.id.no);
            exitDialog.setContentView(layout);
            // The dialog is shown only while the activity is not finishing. The listeners below
            // are attached afterwards, and any button reached through the dialog resets the
            // counter.
            if (hostActivity != null && !hostActivity.isFinishing()) {
                exitDialog.show();
            }

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes saves state through helper.saveState and closes the whole task with
                    // finishAffinity. More does the same after opening the jaaronPriests address.
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    CouragObtain.exitCounter = 0;
                    CouragObtain.inForeground = false;
                    helper.saveState(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    CouragObtain.exitCounter = 0;
                    if (analytics != null) {
                        analytics.logEvent(context,
                                "Exit menu", "Button", "More");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(
                            getString(R.string.jaaronPriests)));
                    startActivity(intent);
                    helper.saveState(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CouragObtain.exitCounter = 0;
                    exitDialog.dismiss();
                    // No dismisses the dialog and performs the normal back step, skipping this
                    // override so the counter is not raised again.
                    ChapterActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the long-press menu from the row's own views rather than the cursor. The comment and
     * note texts decide which copy items show, isBis decides the favorites title, and the row's
     * background color decides the mark title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater()
                .inflate(R.menu.misch_believe, menu);

        MenuItem favoritesItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyCommentItem = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout targetView =
                (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder vh =
                (VerseAdapter.ViewHolder) targetView.getTag();
        final TextView commentText = vh.commentText;
        final TextView noteText = vh.noteText;
        String comment = String.valueOf(commentText.getText());
        final String verseId = String.valueOf(info.id);
        final String note = String.valueOf(noteText.getText());

        if (getResources().getString(R.string.wperpetuSheph).equals("0")) {
            copyCommentItem.setVisible(false);
        }
        if (comment.equals("")
                || comment.contentEquals(
                        context.getResources()
                                .getText(R.string.vbenjaUnleav))) {
            copyCommentItem.setVisible(false);
        }
        // The note item disappears when the khazezoGross switch is 0. When the note text is
        // neither empty nor equal to the ywidowhoOrdain string, the item is retitled and item 7777
        // is added at order 9; onContextItemSelected treats 7777 as copy note.
        if (getResources().getString(R.string.khazezoGross).equals("0")) {
            noteItem.setVisible(false);
        } else if (!note.equals("")
                && !note.contentEquals(context.getResources()
                        .getText(R.string.ywidowhoOrdain))) {
            noteItem.setTitle(getResources()
                    .getText(R.string.ndecreeDisguis));
            menu.add(Menu.NONE, 7777, 9,
                    context.getResources()
                            .getText(R.string.bthriceDistre));
        }
        // The share item for the messaging app shows only when helper.isWhatsAppInstalled agrees.
        whatsItem.setVisible(helper.isWhatsAppInstalled(context));
        if (bibleDatabase.isBis(verseId)) {
            favoritesItem.setTitle(
                    getResources().getText(R.string.djnvtsMhuvp));
        }
        int backColor =
                ((ColorDrawable) targetView.getBackground()).getColor();
        // A row still showing backgroundColor counts as unmarked and gets the iafterwDetermi
        // title. Any other color, including the daily or target-verse highlight, gets fwhencShame.
        markItem.setTitle(
                backColor == backgroundColor
                ? getResources().getText(R.string.iafterwDetermi)
                : getResources().getText(R.string.fwhencShame));
    }

    /**
     * Builds the options menu from two menu resources, hooks up search and sets the toggle titles
     * to match the current flags. The menu is saved so toggleOption can retitle items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.inquir_clothes, menu);
        inflater.inflate(R.menu.fulfill_devised, menu);

        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.mrebellHoles);
        SearchView searchView =
                (SearchView) searchItem.getActionView();
        // The hint names the open book and chapter, since search only covers this chapter.
        searchView.setQueryHint(
                getResources().getString(R.string.vquestioBasket)
                + " " + bookName + " " + chapterNumber + "...");

        // Searchable info, the submit button and the query listener are set only when the
        // SearchManager service exists.
        if (searchManager != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem commentsItem = menu.findItem(R.id.comen);
        MenuItem notesItem = menu.findItem(R.id.note);
        MenuItem numbersItem = menu.findItem(R.id.numbers);
        MenuItem nightItem = menu.findItem(R.id.menu_night);

        if (showComments) {
            commentsItem.setTitle(
                    getResources().getString(R.string.otakenCitie));
        }
        if (showNotes) {
            notesItem.setTitle(
                    getResources().getString(R.string.xrestedSinge));
        }
        if (showNumbers) {
            numbersItem.setTitle(
                    getResources().getString(R.string.pkneeSeeketh));
        }
        if (modType == 2) {
            nightItem.setTitle(
                    getResources().getString(R.string.lcandlesStocks));
        }

        searchItem.setOnActionExpandListener(
                new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(
                            MenuItem item) {
                        if (analytics != null) {
                            analytics.logEvent(context, "Chapter",
                                    "Click", "Search");
                        }
                        // Expanding search sets searching, which blocks new speech, and greys the
                        // sound button. Collapsing clears both and hides the empty view.
                        searching = true;
                        soundButton.setColorFilter(
                            getResources().getColor(
                                R.color.xydhubRavish));
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(
                            MenuItem item) {
                        searching = false;
                        emptyView.setVisibility(View.INVISIBLE);
                        soundButton.setColorFilter(
                            getResources().getColor(
                                R.color.mtomorroHezekia));
                        return true;
                    }
                });

        this.menu = menu;
        return true;
    }

    /**
     * Handles the long-press menu for the row in info.targetView. It reads the verse number, text,
     * comment and note from that row's views, and builds three share texts (FB, Other, WA) before
     * acting on the item id.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        currentCursor = adapter.getCursor();
        if (currentCursor.getCount() == 0 || currentCursor == null) {
            return super.onContextItemSelected(item);
        }

        LinearLayout targetView =
                (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder vh =
                (VerseAdapter.ViewHolder) targetView.getTag();
        TextView verseNumber = vh.verseNumber;
        TextView verseText = vh.verseText;
        TextView commentText = vh.commentText;
        TextView noteText = vh.noteText;
        String verseId = String.valueOf(info.id);
        String verseNo = String.valueOf(verseNumber.getText());
        String verse = String.valueOf(verseText.getText());
        String comment = String.valueOf(commentText.getText());
        String note = String.valueOf(noteText.getText());

        String messageToShareFacebook = helper.buildShareText(
                context, "FB", bookName,
                String.valueOf(chapterNumber),
                verseNo, verse);
        String messageToShareOther = helper.buildShareText(
                context, "Other", bookName,
                String.valueOf(chapterNumber),
                verseNo, verse);
        String messageToShareWhatsApp = helper.buildShareText(
                context, "WA", bookName,
                String.valueOf(chapterNumber),
                verseNo, verse);

        int itemId = item.getItemId();
        if (itemId == R.id.fav) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu",
                        "Favorites");
            }
            // Favorites toggle through bibleDatabase.toggleBis, and the returned boolean picks
            // gufckOkyiw or eswvghSeeket. The restart makes getView read bis again.
            if (bibleDatabase.toggleBis(verseId)) {
                helper.showMessage(context, rootView,
                        String.valueOf(getResources().getText(
                                R.string.gufckOkyiw)),
                        "SHORT", 1);
            } else {
                helper.showMessage(context, rootView,
                        String.valueOf(getResources().getText(
                                R.string.eswvghSeeket)),
                        "SHORT", 1);
            }
            LoaderManager.getInstance(hostActivity)
                    .restartLoader(112, null, this);
            return true;

        } else if (itemId == R.id.mark) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Mark");
            }
            int color =
                    ((ColorDrawable)
                            targetView.getBackground()).getColor();
            String marked = currentCursor.getString(
                    currentCursor.getColumnIndexOrThrow("mark"));
            // Same mark toggle as a row tap, except that 0 is passed to animateBackground where
            // the tap passes daily.
            if (marked.equals("0")) {
                showMarkSheet(verseId, position, color,
                        verseNo, verse);
            } else {
                bibleDatabase.setVerseMarked(verseId, 0);
                helper.animateBackground(context, targetView, color,
                        backgroundColor, 300, 0);
                helper.showMessage(context, rootView,
                        String.valueOf(getResources().getText(
                                R.string.kwjsdyDigged)),
                        "SHORT", 3);
            }
            LoaderManager.getInstance(hostActivity)
                    .restartLoader(112, null, this);
            return true;

        } else if (itemId == R.id.listen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu",
                        "Listen");
            }
            // Same toggle as the sound button but for a single verse: speakVerse directly when
            // ready, otherwise initTts with type 2 and this verse.
            if (ttsRef != null && ttsRef.get() != null
                    && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundButton.setColorFilter(
                    getResources().getColor(R.color.mtomorroHezekia));
            } else {
                if (ttsReady) {
                    speakVerse(verse, verseNo);
                } else {
                    initTts(2, verse, verseNo);
                }
            }
            return true;

        } else if (itemId == R.id.note) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu",
                        "Notes");
            }
            // Opens the note editor for the row's id; the flag tells onDestroy to release
            // NoteManager.
            NoteManager.instance.openNote(context,
                    Integer.parseInt(verseId), 0);
            noteSheetOpened = true;
            return true;

        } else if (itemId == 7777) {
            // Copies the row's note text, which getView cut at the first |.
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(
                        ClipData.newPlainText(
                                getResources().getText(R.string.app_name),
                                note));
                helper.showMessage(context, rootView,
                        String.valueOf(getResources().getText(
                                R.string.vbenjaUnleav)),
                        "SHORT", 0);
            }
            return true;

        } else if (itemId == R.id.whats) {
            // Sends plain text to the package set on the intent only when
            // helper.isWhatsAppInstalled agrees. If no activity handles it,
            // ActivityNotFoundException is ignored and the item still counts as handled.
            if (helper.isWhatsAppInstalled(context)) {
                try {
                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter",
                                "Menu", "Whatsapp");
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_TEXT,
                            messageToShareWhatsApp);
                    intent.setType("text/plain");
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {}
            }
            return true;

        } else if (itemId == R.id.share) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu",
                        "Share");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.vtyrusCreatu));
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    messageToShareOther);
            shareIntent.setType("text/plain");
            Intent chooser = Intent.createChooser(shareIntent,
                    getResources().getString(R.string.uwhosoevRememb));
            startActivity(chooser);
            return true;

        } else if (itemId == R.id.face) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu",
                        "Facebook");
            }
            ShareLinkContent content =
                    new ShareLinkContent.Builder()
                            .setQuote(messageToShareFacebook)
                            .setContentUrl(Uri.parse(
                                    "https://play.google.com/store/apps/"
                                    + "details?id=" + getPackageName()
                                    + "&referrer=utm_source%3Dapp%26"
                                    + "utm_medium%3Dfb%26"
                                    + "utm_term%3D" + getPackageName()))
                            .build();
            new com.facebook.share.widget.ShareDialog(this).show(content);
            return true;

        } else if (itemId == R.id.copy) {
            // Copies the whole Other share text, not only the verse.
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu",
                        "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(
                        ClipData.newPlainText(
                                getResources().getText(R.string.app_name),
                                messageToShareOther));
                helper.showMessage(context, rootView,
                        String.valueOf(getResources().getText(
                                R.string.vbenjaUnleav)),
                        "SHORT", 0);
            }
            return true;

        } else if (itemId == R.id.copycom) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu",
                        "Copy commentary");
            }
            // Nothing is copied when the comment is empty, yet the item still counts as handled.
            if (!comment.equals("")) {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(
                            ClipData.newPlainText(
                                    getResources().getText(R.string.app_name),
                                    comment));
                    helper.showMessage(context, rootView,
                            String.valueOf(getResources().getText(
                                    R.string.vbenjaUnleav)),
                            "SHORT", 0);
                }
            }
            return true;

        } else if (itemId == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu",
                        "Share with img");
            }
            // The share-image screen receives the verse number as an int, so verseNo must be plain
            // digits. The action is set to the current time in milliseconds, which gives each
            // launch its own action string.
            Intent intent = new Intent(context, RedeemeAccord.class);
            intent.putExtra("ChapQuant", chapterCount);
            intent.putExtra("v_text", verse);
            intent.putExtra("b_name", bookName);
            intent.putExtra("v_number",
                    Integer.parseInt(verseNo));
            intent.putExtra("c_number", chapterNumber);
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", imageBackground);
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Branches that only open another screen set intent and fall through to the shared
     * startActivity at the end. Branches that act in place (chapters, listen, the three toggles,
     * text size, night) return true themselves, and unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();

        if (itemId == R.id.init) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Home");
            }
            intent = new Intent(this, EviquWickedl.class);
        } else if (itemId == R.id.favorites) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Favorites");
            }
            intent = new Intent(this, ZidonHeshbo.class);
        } else if (itemId == R.id.notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Notes");
            }
            intent = new Intent(this, AfterPresent.class);
        } else if (itemId == R.id.highlighted) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Highlighted");
            }
            intent = new Intent(this, HighlightsActivity.class);
        } else if (itemId == R.id.chapters) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Chap modal");
            }
            ChapterDialog.instance.show(context,
                    bookId, chapterCount, bookName);
            chapterSheetOpened = true;
            return true;
        } else if (itemId == R.id.listen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Listen");
            }
            // Stopping returns at once. Otherwise the chapter is read from the adapter's cursor,
            // after initTts when the engine is not ready.
            if (ttsRef != null && ttsRef.get() != null
                    && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundButton.setColorFilter(
                    getResources().getColor(R.color.mtomorroHezekia));
                return true;
            } else if (ttsReady) {
                speakChapter(adapter.getCursor());
            } else {
                initTts(1, "", "");
            }
            return true;
        } else if (itemId == R.id.comen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Show comments");
            }
            toggleOption(1);
            return true;
        } else if (itemId == R.id.note) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Show notes");
            }
            toggleOption(2);
            return true;
        } else if (itemId == R.id.numbers) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Show numbers");
            }
            toggleOption(3);
            return true;
        } else if (itemId == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Daily");
            }
            // The list from helper.getDailyVerse is read by position: 0 goes to ChapQuant, 1 to
            // v_text, 2 to b_id, 3 to b_name, 4 to v_number, 5 to c_number and 7 to imgBg, while
            // index 6 is not read. An empty list still starts RedeemeAccord, just without extras.
            intent = new Intent(this, RedeemeAccord.class);
            ArrayList<String> data =
                    helper.getDailyVerse(context);
            if (data.size() > 0) {
                int chapqty = Integer.parseInt(data.get(0));
                String verse = data.get(1);
                int libro = Integer.parseInt(data.get(2));
                String nombre = data.get(3);
                int versiculo = Integer.parseInt(data.get(4));
                int capitulo = Integer.parseInt(data.get(5));
                int imgBg = Integer.parseInt(data.get(7));
                intent.putExtra("ChapQuant", chapqty);
                intent.putExtra("v_text", verse);
                intent.putExtra("b_name", nombre);
                intent.putExtra("v_number", versiculo);
                intent.putExtra("c_number", capitulo);
                intent.putExtra("b_id", libro);
                intent.putExtra("imgBg", imgBg);
                intent.putExtra("from", "daily");
            }
        } else if (itemId == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Random");
            }
            // Random opens RedeemeAccord with no extras at all.
            intent = new Intent(this, RedeemeAccord.class);
        } else if (itemId == R.id.text_size) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Text size");
            }
            // Opens ReaderDisplay with the current location; the flag marks it for release in
            // onStop and onDestroy.
            ReaderDisplay.instance.show(context,
                    verse, bookId,
                    chapterNumber, chapterCount,
                    bookName, daily);
            textSheetOpened = true;
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Remove ads");
            }
            intent = new Intent(this, BelievSpoke.class);
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        } else if (itemId == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Top Menu", "Night");
            }
            // Any modType other than 1 switches to day mode and stores 1; the value 1 switches to
            // night mode and stores 2.
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            // Saved before recreate, because the new instance reads modType from preferences in
            // onCreate.
            preferences.edit().putInt("modType", modType).apply();
            if (hostActivity != null
                    && !hostActivity.isFinishing()) {
                stopTts();
                // Speech is shut down first, then the activity is rebuilt so the new mode applies
                // at once.
                hostActivity.recreate();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    // ── Color selection ───────────────────────────────────────────────────────

    public void onBottomMenuClick(View view) {
        // Click handler for the color sheet opened by showMarkSheet. The sheet is closed first,
        // and then the verse saved by showMarkSheet is read back from preferences. A color button
        // marks the verse, the other buttons favorite, annotate, copy or share it, and loader 112
        // restarts at the end in every case.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The defaults (id 1, number 1, empty text, position 0, prior color backgroundColor) apply
        // only when showMarkSheet never stored a verse.
        String verseId = preferences.getString("ver_id_color", "1");
        String verseNumber =
                preferences.getString("fsavedDestroyber", "1");
        String verseText = preferences.getString("ver_text", "");
        int position =
                preferences.getInt("ver_position_color", 0);
        int priorColor =
                preferences.getInt("ver_prior_color", backgroundColor);
        // helper.getViewAt finds the row view for the saved list position. That is the view that
        // gets animated, not necessarily the one tapped in the sheet.
        View row = helper.getViewAt(position, listView);
        String messageToShareOther = helper.buildShareText(
                context, "Other", bookName,
                String.valueOf(chapterNumber),
                verseNumber, verseText);

        // colorName stays null for the non-color buttons, which skips the marking step below.
        String colorName = null;
        int id = view.getId();

        if (id == R.id.gray) {
            colorName = "SoftGray";
        } else if (id == R.id.blue) {
            colorName = "SoftBlue";
        } else if (id == R.id.pink) {
            colorName = "SoftPink";
        } else if (id == R.id.skyblue) {
            colorName = "SoftSkyblue";
        } else if (id == R.id.marineblue) {
            colorName = "SoftMarineblue";
        } else if (id == R.id.yellow) {
            colorName = "SoftYellow";
        } else if (id == R.id.orange) {
            colorName = "SoftOrange";
        } else if (id == R.id.violet) {
            colorName = "SoftViolet";
        } else if (id == R.id.green) {
            colorName = "SoftGreen";
        } else if (id == R.id.brown) {
            colorName = "SoftBrown";

        } else if (id == R.id.tcorreLiest
                || id == R.id.txt_favorites) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Bottom menu", "Favorites");
            }
            if (bibleDatabase.toggleBis(verseId)) {
                helper.showMessage(context, rootView,
                        String.valueOf(getResources().getText(
                                R.string.gufckOkyiw)),
                        "SHORT", 1);
            } else {
                helper.showMessage(context, rootView,
                        String.valueOf(getResources().getText(
                                R.string.eswvghSeeket)),
                        "SHORT", 1);
            }

        } else if (id == R.id.nfifteForme
                || id == R.id.txt_note) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Bottom menu", "Notes");
            }
            NoteManager.instance.openNote(context,
                    Integer.parseInt(verseId), 0);
            noteSheetOpened = true;

        } else if (id == R.id.ilachishLacking
                || id == R.id.txt_copy) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Menu", "Copy");
            }
            // Copies the bare verse text, unlike the context-menu copy, which copies the full
            // share text.
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(
                        ClipData.newPlainText(
                                getResources().getText(R.string.app_name),
                                verseText));
                helper.showMessage(context, rootView,
                        String.valueOf(getResources().getText(
                                R.string.vbenjaUnleav)),
                        "SHORT", 0);
            }

        } else if (id == R.id.lxpmvwCame
                || id == R.id.eisaiahWithout) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Menu", "Share");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.vtyrusCreatu));
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    messageToShareOther);
            shareIntent.setType("text/plain");
            Intent chooser = Intent.createChooser(shareIntent,
                    getResources().getString(R.string.uwhosoevRememb));
            startActivity(chooser);

        } else if (id == R.id.nnearBeauty
                || id == R.id.txt_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter",
                        "Menu", "Share as img");
            }
            Intent intent = new Intent(context, RedeemeAccord.class);
            intent.putExtra("ChapQuant", chapterCount);
            intent.putExtra("v_text", verseText);
            intent.putExtra("b_name", bookName);
            intent.putExtra("v_number",
                    Integer.parseInt(verseNumber));
            intent.putExtra("c_number", chapterNumber);
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", imageBackground);
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        if (colorName != null) {
            // helper.getHighlightColor turns the color name into the value stored as the verse's
            // mark. On success the row animates from its prior color to the new one and whqubWind
            // is shown.
            if (bibleDatabase.setVerseMarked(verseId,
                    helper.getHighlightColor(colorName))) {
                helper.animateBackground(context, row, priorColor,
                        helper.resolveColor(context, colorName),
                        300, daily);
                helper.showMessage(context, rootView,
                        String.valueOf(getResources().getText(
                                R.string.whqubWind)),
                        "SHORT", 3);
            } else {
                // Marking failed: animate back to the prior color
                helper.animateBackground(context, row,
                        helper.resolveColor(context, colorName),
                        priorColor, 300, daily);
            }
        }

        // The tapped sheet button is shown as selected, and the restart brings the stored mark
        // into every bound row.
        view.setSelected(true);
        LoaderManager.getInstance(hostActivity)
                .restartLoader(112, null, this);
    }

    /**
     * Saves the chosen verse to preferences first, so onBottomMenuClick can find it after a tap in
     * the sheet.
     */
    public void showMarkSheet(final String verseId,
                              final int position,
                              final int priorColor,
                              final String verseNumber,
                              final String verseText) {
        // runOnUiThread lets callers on other threads open the sheet. API 21 and later inflate
        // knoweth_calves; older versions inflate gladne_gospel.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putString("fsavedDestroyber", verseNumber);
                editor.putString("ver_text", verseText);
                editor.apply();
                int layout = android.os.Build.VERSION.SDK_INT
                        >= android.os.Build.VERSION_CODES.LOLLIPOP
                        ? R.layout.knoweth_calves
                        : R.layout.gladne_gospel;
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(layout, null);
                // A new dialog is created on every call; onBottomMenuClick, navigation and the
                // lifecycle callbacks dismiss it and clear this field.
                bottomSheet = new BottomSheetDialog(ChapterActivity.this);
                bottomSheet.setContentView(view);
                if (hostActivity != null
                        && !hostActivity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Opens the neighbouring chapter as a new ChapterActivity after closing the color sheet and
     * stopping speech. Within a book the chapter moves by one; past either end it crosses into the
     * adjacent book. Each move stores the target chapter under last plus the book name.
     */
    public void navigateChapter(String direction) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        switch (direction) {
            case "prev":
                stopSpeaking();
                // Example: going back from book 3 chapter 1 opens book 2 at its last chapter,
                // taken from getChapterCount, and stores that number under last plus book 2's
                // name.
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName,
                            String.valueOf(chapterNumber - 1));
                    editor.apply();
                    Intent intent = new Intent(
                            ChapterActivity.this, ChapterActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    // A screen opened as the daily verse finishes itself before starting the next
                    // one, so Back from the next chapter skips it.
                    if (daily != 0) finish();
                    startActivity(intent);
                } else {
                    int newBookId = bookId - 1;
                    // Book 1 chapter 1 has nothing before it, so the method returns without an
                    // intent or a transition.
                    if (newBookId == 0) return;
                    String newBookName = bibleDatabase.getBookName(newBookId);
                    int chapQty =
                            bibleDatabase.getChapterCount(newBookId);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + newBookName,
                            String.valueOf(chapQty));
                    editor.apply();
                    Intent intent = new Intent(
                            ChapterActivity.this, ChapterActivity.class);
                    intent.putExtra("Book", newBookId);
                    intent.putExtra("Chap", chapQty);
                    intent.putExtra("ChapQuant", chapQty);
                    intent.putExtra("BookName", newBookName);
                    intent.putExtra("Referer", "Ver");
                    if (daily != 0) finish();
                    startActivity(intent);
                }
                // The back transition runs for moves within a book and across books alike.
                overridePendingTransition(
                        R.anim.becher_sitte,
                        R.anim.benefi_theref);
                break;

            case "next":
                stopSpeaking();
                // Example: chapter 5 of 5 in book 2 with bookTotal 10 opens book 3 at chapter 1,
                // with ChapQuant set to book 3's chapter count.
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName,
                            String.valueOf(chapterNumber + 1));
                    editor.apply();
                    Intent intent = new Intent(
                            ChapterActivity.this, ChapterActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (daily != 0) finish();
                    startActivity(intent);
                    overridePendingTransition(
                            R.anim.sdnkm_lamen,
                            R.anim.sister_blessed);
                } else {
                    int newBookId = bookId + 1;
                    // Past the last book nothing happens, and no transition runs.
                    if (newBookId <= bookTotal) {
                        String newBookName =
                                bibleDatabase.getBookName(newBookId);
                        int chapQty =
                                bibleDatabase.getChapterCount(newBookId);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("last" + newBookName,
                                String.valueOf(1));
                        editor.apply();
                        Intent intent = new Intent(
                                ChapterActivity.this, ChapterActivity.class);
                        intent.putExtra("Book", newBookId);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", chapQty);
                        intent.putExtra("BookName", newBookName);
                        intent.putExtra("Referer", "Ver");
                        if (daily != 0) finish();
                        startActivity(intent);
                        overridePendingTransition(
                                R.anim.sdnkm_lamen,
                                R.anim.sister_blessed);
                    }
                }
                break;
        }
    }

    /**
     * Both callbacks are empty. The listener is attached to the list in onCreate but does not
     * react to scrolling.
     */
    public AbsListView.OnScrollListener scrollListener =
            new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view,
                                         int scrollState) {}

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {}
    };
}

/*
 * Shows one Bible verse on a full-screen background, lets the user share it as an image or as
 * text, and fills a bottom container with a single ad. onCreate takes the verse from the launching
 * intent, from saved state or from a random pick in dataStore. It then posts a runnable that, once
 * the ad container has been measured, sizes the text and chooses the ad layouts. Ads come from a
 * chain of loaders that hand off to each other on failure and share the adAttempt counter; once
 * that counter passes six, a web page banner is shown instead. Share buttons and permission
 * callbacks all lead to shareVerse, and the lifecycle methods pause, resume and release whichever
 * ad views were created.
 */
package study.bible.free.app.mortgagduvg;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import study.bible.free.app.BaseActivity;
import study.bible.free.app.CouragObtain;
import study.bible.free.app.EviquWickedl;
import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.LineBackgroundTextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

public class RedeemeAccord extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request codes for the write-storage permission flow. Each maps, in onPermissionsGranted and
     * onPermissionsDenied, to one share destination: all, fb, wp or ig.
     */
    private static final int RC_WRITE_EXTERNAL_ALL = 12;
    private static final int RC_WRITE_EXTERNAL_FB = 13;
    private static final int RC_WRITE_EXTERNAL_WP = 14;
    private static final int RC_WRITE_EXTERNAL_IG = 15;

    /**
     * Holds this activity so the anonymous click listeners in onCreate can pass it to
     * appHelper.openReader.
     */
    private androidx.appcompat.app.AppCompatActivity activityRef;

    /**
     * Renders the given view to a bitmap through appHelper and saves it together with the
     * reference, verse text and cacheKey. It returns the stored image's Uri for shareVerse to
     * attach; when the Uri is null, no stream is attached.
     */
    private Uri captureVerseImage(View view, boolean isBackground) {
        Bitmap bitmap = appHelper.captureView(view);
        return appHelper.saveImage(appContext, bitmap, isBackground, reference, verseText, cacheKey, "", true);
    }

    /**
     * Builds an ACTION_SEND intent with the app name as subject and appHelper's share text,
     * narrows it to one app for the fb, wp and ig destinations, and opens a chooser. If the
     * destination app is missing or not allowed, no package is set and the chooser lists every
     * matching handler; "all" and unknown values take that path too.
     */
    private void shareVerse(View view, boolean captureBackground, String destination) {
        String sharingMessage = appHelper.buildShareText(appContext, "Other", bookName,
                String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

        Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
        shareImageIntent.putExtra(Intent.EXTRA_SUBJECT, appContext.getResources().getString(R.string.app_name));
        shareImageIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);

        String title = appContext.getResources().getString(R.string.uwhosoevRememb);
        shareImageIntent.setType("image/jpeg");

        // An ActivityNotFoundException from startActivity is caught and ignored, so a share that
        // cannot start leaves the screen unchanged.
        try {
            switch (destination) {
                case "fb":
                    if (appHelper.isFacebookAdAllowed(appContext)) {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "After", "Share image", "Facebook");
                        }
                        // Candidate packages are tried in order and the first installed one is
                        // used. Each break leaves the whole switch, so later candidates are not
                        // checked; if none is installed, the intent stays unrestricted.
                        String packageName = "com.facebook.katana";
                        if (appHelper.isAppInstalled(appContext, packageName)) {
                            shareImageIntent.setPackage(packageName);
                            break;
                        }
                        packageName = "com.facebook.orca";
                        if (appHelper.isAppInstalled(appContext, packageName)) {
                            shareImageIntent.setPackage(packageName);
                            break;
                        }
                        packageName = "com.facebook.android";
                        if (appHelper.isAppInstalled(appContext, packageName)) {
                            shareImageIntent.setPackage(packageName);
                            break;
                        }
                        packageName = "com.facebook.lite";
                        if (appHelper.isAppInstalled(appContext, packageName)) {
                            shareImageIntent.setPackage(packageName);
                            break;
                        }
                    }
                    break;
                case "wp":
                    if (appHelper.isWhatsAppInstalled(appContext)) {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "After", "Share image", "Whatsapp");
                        }
                        shareImageIntent.setPackage("com.whatsapp");
                    }
                    break;
                case "ig":
                    if (appHelper.isInstagramInstalled(appContext)) {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "After", "Share image", "Instagram");
                        }
                        shareImageIntent.setPackage("com.instagram.android");
                    }
                    break;
                default:
                    break;
            }
            // The payload depends on whether any activity resolves. With at least one match, the
            // captured image is attached as image/jpeg; with none, the type becomes text/plain and
            // only the subject and text extras remain. Capture runs after the package is chosen,
            // so no image is written when nothing can receive it.
            if (getPackageManager().queryIntentActivities(shareImageIntent,
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                Uri imageUri = captureVerseImage(view, captureBackground);
                if (imageUri != null) {
                    shareImageIntent.setType("image/jpeg");
                    shareImageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                }
            } else {
                shareImageIntent.setType("text/plain");
            }
            startActivity(Intent.createChooser(shareImageIntent, title));
        } catch (ActivityNotFoundException anf) {
        }
    }

    /**
     * The ID of the book that owns the verse to be share
     **/
    private int bookId;

    /**
     * The name of the book that owns the verse to be share
     **/
    private String bookName;

    /**
     * The Chapter number of the verse to be share
     **/
    private int chapterNumber;

    /**
     * The verse number of the verse to be share
     **/
    private int verseNumber;

    /**
     * The Chapter count of the Book of the verse to be share
     **/
    private int chapterCount;

    /**
     * The background of the verse to be share
     **/
    private int backgroundId;

    /**
     * The text display size of the verse to be share
     **/
    private int textSize;

    /**
     * View displaying the verse to be share.
     **/
    private LineBackgroundTextView verseTextView;

    /**
     * Text containing the verse to be share
     **/
    private String verseText;

    /**
     * The Book, Chapter and Verse Number of the verse for display
     **/
    private String reference;

    /**
     * View for displaying verse source/reference.
     **/
    private TextView referenceView;

    /**
     * The root/main layout
     **/
    private RelativeLayout rootLayout;

    /**
     * Built in onCreate from the package name and the verse numbers, and passed to
     * appHelper.saveImage with the captured image.
     */
    private String cacheKey;
    /**
     * Result of dataStore.getRandomBlessing, read by position: verse number at 0, book id at 1,
     * chapter number at 2, book name at 3 and verse text at 4. Any non-empty list is therefore
     * expected to hold at least five entries.
     */
    private ArrayList<String> verseList;
    /**
     * The AdMob native view inflated from nativeAdLayoutRes; it is removed from adContainer when a
     * native load fails.
     */
    private NativeAdView nativeAdView;

    /**
     * Google banner view as bottom ad
     **/
    private AdView admobBannerView;
    /**
     * Shared by all three ad loaders and starting at 1. Each loader tries its provider only while
     * the count is at most 6, and each counted failure adds one. After six counted failures it
     * reaches 7, and the next loader call shows the web banner instead.
     */
    private int adAttempt = 1;

    private void incrementAdAttempt() {
        adAttempt++;
    }

    /**
     * The WebView banner, found and configured only by showWebBanner; it is paused, resumed and
     * destroyed with the activity when it exists.
     */
    private WebView webBannerView;
    /**
     * Set by onReceivedError and cleared by onPageStarted on every load; onPageFinished hides the
     * banner when it is set.
     */
    private boolean webPageError;
    /**
     * The Facebook native ad and its listener, created together in loadFacebookNativeAd and
     * released in onDestroy.
     */
    private NativeAd facebookNativeAd;
    private NativeAdListener facebookAdListener;
    /**
     * Layout ids for the AdMob native view and for the Facebook native item. onCreate sets the
     * medium pair, and the measuring runnable may replace both before an ad arrives.
     */
    private int nativeAdLayoutRes;
    private int nativeAdItemRes;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    /**
     * Holds the runnable most recently posted on adContainer, either the sizing runnable from
     * onCreate or the banner builder from loadAdmobBanner. onPause and onDestroy remove only the
     * one stored last.
     */
    private Runnable refreshRunnable;
    /**
     * Bottom container that every ad view goes into; its measured height picks the text size and
     * ad layouts.
     */
    private LinearLayout adContainer;
    private LinearLayout nativeAdItemView;
    private MediaView adMediaView;
    private MediaView adIconView;
    private NativeAdLayout facebookAdLayout;
    /**
     * Read from the "ref" extra or from saved state, and written back in onSaveInstanceState so it
     * survives recreation.
     */
    private String referrer;
    /**
     * Stored size step from preferences, read in onCreate with a default parsed from a string
     * resource and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * The "from" extra. The value "call" marks a launch that shows a random verse and makes back
     * navigation close the whole task.
     */
    private String source;
    /**
     * True when the verse came from a random pick or from saved state rather than explicit extras.
     * Only then does the refresh action in zsportYdan load a new random verse.
     */
    private boolean fromCall;
    /**
     * Set in onCreate below Lollipop, where the alternative layout is used, and chooses the
     * lighter image for the refresh button.
     */
    private boolean lowImageMode;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * A denied permission is handled like a grant. The verse is still shared to the destination
     * tied to the request code, with captureBackground false; unknown codes do nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        analytics.logEvent(appContext, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case RC_WRITE_EXTERNAL_ALL:
                shareVerse(rootLayout, false, "all");
                break;
            case RC_WRITE_EXTERNAL_FB:
                shareVerse(rootLayout, false, "fb");
                break;
            case RC_WRITE_EXTERNAL_WP:
                shareVerse(rootLayout, false, "wp");
                break;
            case RC_WRITE_EXTERNAL_IG:
                shareVerse(rootLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        analytics.logEvent(appContext, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case RC_WRITE_EXTERNAL_ALL:
                shareVerse(rootLayout, false, "all");
                break;
            case RC_WRITE_EXTERNAL_FB:
                shareVerse(rootLayout, false, "fb");
                break;
            case RC_WRITE_EXTERNAL_WP:
                shareVerse(rootLayout, false, "wp");
                break;
            case RC_WRITE_EXTERNAL_IG:
                shareVerse(rootLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default handling, a launch whose source is "call" saves a false state through
        // appHelper and closes every activity in the task with finishAffinity. Any other or
        // missing source finishes only this activity.
        super.onBackPressed();
        if (source != null) {
            if (source.equals("call")) {
                appHelper.saveState(getApplicationContext(), false);
                finishAffinity();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.activityRef = this;

        // Lollipop and newer get the main layout. Older releases get the alternative layout and
        // lowImageMode, which later picks a lighter drawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.manoa_shall);
        } else {
            lowImageMode = true;
            setContentView(R.layout.foolish_interp);
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        appHelper.styleWindow(appContext, getWindow());

        rootLayout = findViewById(R.id.eturnedSanctua);
        adContainer = findViewById(R.id.wuhyvaJealous);

        verseTextView = findViewById(R.id.mtimnatTrava);
        referenceView = findViewById(R.id.mhumbleHaving);
        TextView appname = findViewById(R.id.gfurtherUpright);

        // Blanks the layout's text so nothing shows before the measuring runnable fills in the
        // verse; the app-name view ends up showing the package name.
        verseTextView.setText("");
        referenceView.setText("");
        appname.setText("");
        appname.setText(appContext.getPackageName());

        nativeAdLayoutRes = R.layout.persu_forev;
        nativeAdItemRes = R.layout.izmac_follo;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (analytics != null) {
            analytics.logScreen(this, "After");
        }

        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean isNoBanner = prefs.getBoolean("noBanner", false);
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.hwherewiGloriou)));

        CouragObtain.counter = 0;

        // Ads load only when the device is online and neither the purchase flag nor the no-banner
        // flag is set. Mode 0 clears the container, then loads the Facebook native ad; 1 loads it
        // without clearing; 2 loads the AdMob native ad; 3 the web banner; 4 the AdMob banner. Any
        // other value loads nothing.
        if (appHelper.isOnline(appContext) && !isNoBanner && !isPurchased) {
            switch (appHelper.getAdMode(appContext)) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    loadFacebookNativeAd();
                    break;
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadAdmobNativeAd();
                    break;
                case 3:
                    showWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }
        }

        // The random pick is fetched on every create, even when extras or saved state supply the
        // verse; it is used only in the call and no-extras branches.
        verseList = dataStore.getRandomBlessing();

        Bundle extras = getIntent().getExtras();

        // Verse sources, checked in order: extras with from "call" take a random pick; other
        // extras give the verse directly; no extras but saved state restores the keys written by
        // onSaveInstanceState; otherwise a random pick is taken, retried once if the first list is
        // empty. When a random list is empty, the verse fields keep their defaults of 0 and null.
        if (extras != null) {
            source = extras.getString("from");
            referrer = extras.getString("ref");
            if (source != null && source.equals("call")) {
                fromCall = true;
                if (verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    chapterCount = dataStore.getChapterCount(bookId);
                    backgroundId = appHelper.getBackgroundId(appContext);
                }
            } else {
                // For an explicit verse, the refresh button shows an image and a message. Its
                // click still only changes the background here, because fromCall stays false.
                ImageView callImage = findViewById(R.id.pgwpxbCyhmr);
                TextView callMessage = findViewById(R.id.qelderDerisi);
                callImage.setImageResource(lowImageMode ? R.drawable.ic_low_image : R.drawable.chald_written);
                callMessage.setText(R.string.obeershRoareth);
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");
            }
        } else {
            if (savedInstanceState != null) {
                fromCall = true;
                verseText = savedInstanceState.getString("v_text");
                bookName = savedInstanceState.getString("b_name");
                verseNumber = savedInstanceState.getInt("v_number");
                chapterNumber = savedInstanceState.getInt("c_number");
                bookId = savedInstanceState.getInt("b_id");
                chapterCount = savedInstanceState.getInt("ChapQuant");
                backgroundId = savedInstanceState.getInt("imgBg");
                referrer = savedInstanceState.getString("ref");
            } else {
                fromCall = true;
                if (verseList.size() == 0) {
                    verseList = dataStore.getRandomBlessing();
                }
                if (verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    backgroundId = appHelper.getBackgroundId(appContext);
                    chapterCount = dataStore.getChapterCount(bookId);
                }
            }
        }

        // Digits are joined without separators. For package p, book 1, chapter 12 and verse 3 the
        // key is "p_1123".
        cacheKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        rootLayout.setBackground(appHelper.getBackgroundDrawable(appContext, backgroundId));

        Animation fadeInAnimation = AnimationUtils.loadAnimation(appContext, R.anim.latter_journey);

        rootLayout.startAnimation(fadeInAnimation);

        // The quoted text is what the runnable measures and shows. The reference takes the form
        // book name, space, chapter, colon, verse, for example "Psalms 23:1".
        final String quoteVerseText = "\"" + verseText + "\"";
        reference = bookName + " " + chapterNumber + ":" + verseNumber;

        // Fallback base size until the posted runnable replaces it.
        textSize = 15;

        // Posting defers this work until after layout, when adContainer has a measured height. The
        // height in dp picks a native layout pair and a base text size: 200 dp falls in the 191 to
        // 250 band and gives 16, while anything above 550 gives 26. appHelper.computeTextSize then
        // derives the final sp size from that base and the quoted verse.
        adContainer.post(refreshRunnable = new Runnable() {
            @Override
            public void run() {
                int height = appHelper.toDp(appContext, adContainer.getHeight());

                if (height <= 150) {
                    nativeAdLayoutRes = R.layout.forgive_prisone;
                    nativeAdItemRes = R.layout.command_shaph;
                    textSize = 10;
                } else if (height > 150 && height <= 190) {
                    nativeAdLayoutRes = R.layout.persu_forev;
                    nativeAdItemRes = R.layout.izmac_follo;
                    textSize = 14;
                } else if (height > 190 && height <= 250) {
                    nativeAdLayoutRes = R.layout.whatsoe_haran;
                    nativeAdItemRes = R.layout.uprigh_sabba;
                    textSize = 16;
                } else if (height > 250 && height <= 350) {
                    nativeAdLayoutRes = R.layout.sinim_afoot;
                    nativeAdItemRes = R.layout.require_tarrie;
                    textSize = 18;
                } else if (height > 350 && height <= 450) {
                    nativeAdLayoutRes = R.layout.bitter_talked;
                    nativeAdItemRes = R.layout.ammon_meshele;
                    textSize = 22;
                } else if (height > 450 && height <= 550) {
                    nativeAdLayoutRes = R.layout.bitter_talked;
                    nativeAdItemRes = R.layout.ammon_meshele;
                    textSize = 24;
                } else {
                    nativeAdLayoutRes = R.layout.bitter_talked;
                    nativeAdItemRes = R.layout.ammon_meshele;
                    textSize = 26;
                }

                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appHelper.computeTextSize(textSize,
                        quoteVerseText));

                Animation fadeInAnimations = AnimationUtils.loadAnimation(appContext, R.anim.latter_journey);
                verseTextView.startAnimation(fadeInAnimations);
                verseTextView.setText(quoteVerseText);
                referenceView.setText(reference);
            }
        });

        // Tapping the verse or the reference opens the reader at this book, chapter and verse
        // through appHelper.openReader.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.openReader(activityRef, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        referenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.openReader(activityRef, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases every ad object that may exist, since any loader in the chain may have run.
        // Each step is guarded because only some of these objects are created for a given ad mode
        // and chain path.
        super.onDestroy();

        // Destroy Google Admob native ad
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        // Destroy Google Admob Banner
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }

        // Destroy Web Banner
        if (webBannerView != null) {
            webBannerView.destroy();
        }

        // Removing the pending runnable stops a queued sizing or banner build from touching views
        // after destruction.
        if (adContainer != null) {
            if (refreshRunnable != null) {
                adContainer.removeCallbacks(refreshRunnable);
            }
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // Destroy Facebook ad
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            // Once this field is null, a late onAdLoaded takes its null branch instead of binding
            // views.
            facebookNativeAd = null;
        }

        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }

        // Destroy listener
        if (facebookAdListener != null) {
            facebookAdListener = null;
        }

        // Destroy icon view
        if (adIconView != null) {
            adIconView.destroy();
        }

        // Destroy media view
        if (adMediaView != null) {
            adMediaView.destroy();
        }
    }

    @Override
    public void onPause() {
        // Pause Web Banner
        if (appHelper.isOnline(appContext)) {
            if (webBannerView != null) {
                webBannerView.onPause();
            }
        }

        if (admobBannerView != null) {
            admobBannerView.pause();
        }

        // A removed runnable is not posted again on resume, so a sizing or banner build still
        // pending at pause time never runs.
        if (adContainer != null) {
            if (refreshRunnable != null) {
                adContainer.removeCallbacks(refreshRunnable);
            }
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // Each stored size step adds a tenth to the scale. For example, 5 gives 1.5 and 12 gives
        // 2.2.
        float fontScale = 1 + fontSize / 10f;
        // The scale from fontSize is applied to the current configuration on every resume, before
        // super.onResume.
        appHelper.applyFontScale(this, getResources().getConfiguration(), fontScale);

        if (admobBannerView != null) {
            admobBannerView.resume();
        }

        if (appHelper.isOnline(appContext)) {
            if (webBannerView != null) {
                webBannerView.onResume();
            }
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes under the same keys that onCreate reads in its saved-state branch, so a
        // recreation without extras restores the same verse, background and referrer.
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", referrer);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebBanner() {
        // When the view is missing from the layout, nothing happens. The view is configured with
        // JavaScript, DOM storage, multiple windows and app cache, plus third-party cookies on
        // Lollipop and newer, before the page loads.
        if (appHelper.isOnline(appContext)) {
            webBannerView = findViewById(R.id.tperforCtyzi);

            if (webBannerView != null) {
                webBannerView.setVisibility(View.VISIBLE);

                // Hardware layers from KitKat on, software rendering below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // chromium, enable hardware acceleration
                    webBannerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    // older Androids, use software rendering
                    webBannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings browserSettings = webBannerView.getSettings();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                    cookieManager.setAcceptThirdPartyCookies(webBannerView, true);
                }

                browserSettings.setJavaScriptEnabled(true);
                browserSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                browserSettings.setLoadWithOverviewMode(true);
                browserSettings.setPluginState(PluginState.ON);
                browserSettings.setAppCacheEnabled(true);
                browserSettings.setDomStorageEnabled(true);
                browserSettings.setRenderPriority(RenderPriority.HIGH);
                browserSettings.setSupportMultipleWindows(true);

                webBannerView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // onReceivedError fires between onPageStarted and onPageFinished, so the
                        // flag checked here reflects only the current load.
                        if (webPageError) {
                            webBannerView.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        webPageError = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        webPageError = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with the http, https or market scheme open outside through
                        // appHelper.openUrl and return true, except the banner page itself, which
                        // ends with .banner.html and stays in the WebView. Null URLs and other
                        // schemes also stay in the WebView.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") ||
                                url.startsWith("market://"))) {

                            if (!url.endsWith(".banner.html")) {
                                appHelper.openUrl(appContext, url);
                            } else {
                                return false;
                            }

                            return true;
                        } else {
                            return false;
                        }

                    }
                });
                // The address is the resource value followed by "a/", the package name and
                // ".banner.html".
                webBannerView.loadUrl(getResources().getString(R.string.pcoastAdversa)
                        + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Load Admob Native Ad
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        // Second link in the chain. If AdMob is enabled and the container exists, provider 1
        // requests a native ad; any other provider goes to the AdMob banner without counting an
        // attempt. If AdMob is disabled or the container is missing, an attempt is counted and
        // Facebook is tried. Past 6 attempts the web banner is shown.
        if (adAttempt <= 6) {
            if (CouragObtain.admobEnabled && adContainer != null) {
                if (appHelper.getAdProvider(appContext) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(appContext,
                            getString(R.string.gjudgesEstabli));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // A native ad that arrives after the activity is destroyed, finishing
                            // or changing configuration is destroyed at once and never shown.
                            // isDestroyed exists only from API 17, hence the version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (isDestroyed()) {
                                    nativeAd.destroy();
                                    return;
                                }
                            }
                            if (isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }

                            // Destroys any previous native ad before keeping the new one, so only
                            // one is held. The view uses whatever layout the sizing runnable had
                            // chosen when the ad arrived.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = nativeAd;
                            nativeAdView = (NativeAdView) getLayoutInflater()
                                    .inflate(nativeAdLayoutRes, null);
                            appHelper.populateNativeAd(nativeAd, nativeAdView, true);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });

                    // Video in native ads starts muted.
                    VideoOptions options = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    builder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(options).build());

                    final com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
                    // A failed native load removes its view, counts an attempt and moves on to the
                    // AdMob banner.
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError e) {
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(appContext, "Admob", "Native", "Error: " + e);
                            incrementAdAttempt();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(appContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(appContext, "Admob", "Native", "Closed");
                        }
                    }).build().loadAd(adRequestBuilder.build());

                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAdAttempt();
                loadFacebookNativeAd();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * Load Facebook Native Ad
     */
    private void loadFacebookNativeAd() {
        // First link in the chain. While adAttempt is at most 6, the ad loads only if appHelper
        // allows it, the Facebook flag in CouragObtain is on and the container exists; otherwise
        // an attempt is counted and AdMob native is tried. Past 6 attempts the web banner is
        // shown.
        if (adAttempt <= 6) {
            if (appHelper.isFacebookAdAllowed(appContext) &&
                    CouragObtain.facebookEnabled && adContainer != null) {
                facebookNativeAd = new NativeAd(appContext,
                        getString(R.string.qeshbaaUnpun));
                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On error, the item view is removed, an attempt is counted and AdMob
                        // native is tried next.
                        analytics.logEvent(appContext, "Facebook", "Native",
                                "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdItemView);
                        incrementAdAttempt();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (facebookNativeAd != null) {
                            // Unregistering first keeps the ad bound to one set of views at a
                            // time. The item is inflated against facebookAdLayout without
                            // attaching, so it gets that parent's layout parameters, and is then
                            // added explicitly.
                            facebookNativeAd.unregisterView();

                            facebookAdLayout = findViewById(R.id.cbetrothNevert);

                            if (facebookAdLayout != null) {
                                facebookAdLayout.setVisibility(View.VISIBLE);

                                LayoutInflater adInflater = LayoutInflater.from(RedeemeAccord.this);
                                nativeAdItemView = (LinearLayout) adInflater.inflate(nativeAdItemRes,
                                        facebookAdLayout, false);
                            }

                            // If facebookAdLayout is not found, the ad is not shown and no
                            // fallback runs.
                            if (nativeAdItemView != null && facebookAdLayout != null) {
                                facebookAdLayout.addView(nativeAdItemView);

                                adIconView = nativeAdItemView.findViewById(R.id.camaziaCaptain);

                                TextView adTitle = nativeAdItemView.findViewById(R.id.ylordsNotwit);
                                TextView adBody = nativeAdItemView.findViewById(R.id.etroddenKnoh);
                                adMediaView = nativeAdItemView.findViewById(R.id.native_ad_media);

                                Button adCallToAction = nativeAdItemView.
                                        findViewById(R.id.dhemanHeare);
                                adTitle.setText(facebookNativeAd.getAdvertiserName());
                                adBody.setText(facebookNativeAd.getAdBodyText());

                                adCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                // The ad-choices icon goes first in its own container, which is
                                // cleared so repeated loads do not stack icons.
                                LinearLayout adChoicesContainer = findViewById(R.id.ddaysReste);
                                AdOptionsView adOptionsView = new AdOptionsView(RedeemeAccord.this,
                                        facebookNativeAd, facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.mtomorroHezekia));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Only the icon, title, body and call-to-action button are
                                // registered as clickable; the media view is passed separately.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adIconView);
                                clickableViews.add(adTitle);
                                clickableViews.add(adBody);
                                clickableViews.add(adCallToAction);

                                facebookNativeAd.registerViewForInteraction(
                                        nativeAdItemView, adMediaView, adIconView, clickableViews);
                            }
                        } else {
                            // A null ad here, as after onDestroy, is logged and handed to AdMob
                            // native without counting an attempt.
                            analytics.logEvent(appContext, "Facebook", "Native",
                                    "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdItemView);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(appContext, "Facebook", "Native", "Click");
                    }
                };

                facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig()
                        .withAdListener(facebookAdListener)
                        .build());
            } else {
                incrementAdAttempt();
                loadAdmobNativeAd();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * Load Admob Banner Ad
     */
    private void loadAdmobBanner() {
        // Third link in the chain. While adAttempt is at most 6 and AdMob is enabled with a
        // container, it posts a runnable that builds a banner sized to the measured container.
        // Otherwise it calls the Facebook loader without counting an attempt; past 6 attempts it
        // shows the web banner.
        if (adAttempt <= 6) {
            if (CouragObtain.admobEnabled && adContainer != null) {
                adContainer.post(refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int orientation = getResources().getConfiguration().orientation;

                        // Sizes are in dp. In portrait the height loses the status bar plus 10 and
                        // the width loses 70, so a 300 dp high, 360 dp wide container with a 24 dp
                        // status bar gives a banner 290 wide and 266 high. In landscape the height
                        // loses 70 and the width loses the status bar plus 30.
                        int height = appHelper.toDp(appContext, adContainer.getHeight());
                        int width = appHelper.toDp(appContext, adContainer.getWidth());

                        int statusBarHeight = appHelper.toDp(appContext, appHelper.getStatusBarHeight(appContext));
                        int adHeight = height - statusBarHeight;

                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            adHeight = height - 70;
                            width = width - statusBarHeight - 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            adHeight = adHeight - 10;
                            width = width - 70;
                        }

                        AdSize adSize;

                        // If either dimension is zero or less, the banner falls back to the
                        // library's full-width, auto-height size.
                        if (width > 0 && adHeight > 0) {
                            adSize = new AdSize(width, adHeight);
                        } else {
                            adSize = new AdSize(-1, -2);
                        }

                        admobBannerView = new AdView(appContext);
                        admobBannerView.setAdSize(adSize);
                        admobBannerView.setAdUnitId(appContext.getString(R.string.rzeruiahDevice));
                        adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                        com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();

                        // The listener is set right after loadAd on the same thread. A failed load
                        // removes the banner, counts an attempt and tries Facebook native next.
                        adContainer.addView(admobBannerView);
                        admobBannerView.loadAd(adRequest.build());
                        admobBannerView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError e) {
                                adContainer.removeView(admobBannerView);
                                analytics.logEvent(appContext, "Admob", "Banner", "Error: " + e);
                                incrementAdAttempt();
                                loadFacebookNativeAd();
                            }

                            @Override
                            public void onAdClicked() {
                                analytics.logEvent(appContext, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdClosed() {
                                analytics.logEvent(appContext, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdOpened() {

                            }
                        });
                    }
                });
            } else {
                loadFacebookNativeAd();
            }
        } else {
            showWebBanner();
        }
    }

    public void zsportYdan(View view) {
        // Two view ids lead to each action. The share actions (all, fb, wp, ig) call shareVerse
        // with captureBackground true; the other actions are refresh and opening EviquWickedl.
        switch (view.getId()) {
            case R.id.eisaiahWithout:
            case R.id.lxpmvwCame:
                shareVerse(rootLayout, true, "all");
                break;

            case R.id.lforwardTiding:
            case R.id.xpoisonFilthin:
                shareVerse(rootLayout, true, "fb");
                break;

            case R.id.zfortiAnother:
            case R.id.oburiaGiant:
                shareVerse(rootLayout, true, "wp");
                break;

            case R.id.uneverPerish:
            case R.id.asettethQkgh:
                shareVerse(rootLayout, true, "ig");
                break;

            case R.id.qelderDerisi:
            case R.id.pgwpxbCyhmr:
                // Refresh always picks a new background. A new random verse loads only when
                // fromCall is set and the list is not empty, and it is shown without the quotation
                // marks onCreate adds, at the current text size.
                rootLayout.setBackground(appHelper.getBackgroundDrawable(appContext,
                        appHelper.getBackgroundId(appContext)));
                Animation fadeAnim = AnimationUtils.loadAnimation(appContext, R.anim.latter_journey);
                rootLayout.startAnimation(fadeAnim);
                if (fromCall) {
                    verseList = dataStore.getRandomBlessing();
                    if (verseList.size() > 0) {
                        verseText = verseList.get(4);
                        bookName = verseList.get(3);
                        verseNumber = Integer.parseInt(verseList.get(0));
                        chapterNumber = Integer.parseInt(verseList.get(2));
                        bookId = Integer.parseInt(verseList.get(1));
                        chapterCount = dataStore.getChapterCount(bookId);
                        reference = bookName + " " + chapterNumber + ":" + verseNumber;
                        referenceView.setText(reference);
                        verseTextView.setText(verseText);
                    }
                }
                break;

            case R.id.wmourneTake:
            case R.id.foverGehazi:
                // Starts EviquWickedl on top of this activity without finishing it.
                Intent homeIntent = new Intent(RedeemeAccord.this, EviquWickedl.class);
                startActivity(homeIntent);
                break;
        }
    }
}

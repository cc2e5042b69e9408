/*
 * Shows one slide of an intro pager of permission steps. The slide index read from the fragment
 * arguments picks the title, description, image and background from four parallel arrays. Tapping
 * the icon, or the rationale text on most slides, runs that slide's step: a phone-state runtime
 * request through EasyPermissions, an overlay request through the helper, an autostart settings
 * screen, or a vendor permission editor; the last two also set flags in preferences. The
 * application object holds a pending step id shared across slides: onCreate reads it,
 * setUserVisibleHint replays it and then overwrites it, and onDestroy resets it to 0. Permission
 * callbacks log outcomes through Analytics and show a toast on denial.
 */
package app.settings;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import study.bible.free.app.CouragObtain;
import study.bible.free.app.R;
import study.bible.free.app.greekbulwar.AppHelper;
import study.bible.free.app.greekbulwar.Analytics;

@SuppressWarnings({"deprecation", "unused"})
public class PermissionSlideFragment extends Fragment implements
        EasyPermissions.PermissionCallbacks {

    // Seven title string ids, one per slide. The same ids also act as step keys that are compared
    // in onViewCreated, setUserVisibleHint, onSliderAction and applyPermissionAction. All four
    // arrays are indexed by sliderPosition, so they must keep the same length and order, and the
    // position must lie in 0..6.
    private static final int[] titleIds = {R.string.tthankButtock, R.string.zfinisheJerich,
            R.string.ywalkethVision, R.string.igreatlJourne, R.string.mxsmwiItself,
            R.string.fweigheEndang, R.string.sfelloPriscil};

    // Description text for each slide, at the same index as its title.
    private static final int[] descriptionIds = {R.string.cshinetHjnzm, R.string.puiymkHzbfy,
            R.string.yresurIwmvc, R.string.vphbcaPleasan, R.string.vqsuvBegging, R.string.slide_background_description, R.string.ccounseWrsqk};

    private static final int[] imageIds = {R.drawable.fathe_timbe,
            R.drawable.younger_faithf, R.drawable.broug_canaa, R.drawable.sepulch_confes,
            R.drawable.nathana_sorrow, R.drawable.possess_earth,
            R.drawable.agains_therefo};

    // Every slide uses the same background, but there are seven entries so
    // backgroundIds[sliderPosition] stays in range for every index the other arrays accept.
    private static final int[] backgroundIds = {R.drawable.father_devices,
            R.drawable.father_devices, R.drawable.father_devices, R.drawable.father_devices,
            R.drawable.father_devices, R.drawable.father_devices,
            R.drawable.father_devices};

    private final Analytics tracker = Analytics.instance;
    private final AppHelper helper = AppHelper.instance;
    // Used here only to remove pendingRunnable from the message queue.
    private final WeakHandler handler = new WeakHandler(this);
    // Zero-based slide index, set from the "slider-position" argument in onCreate. It stays 0, the
    // first slide, when there are no arguments.
    private int sliderPosition;
    private int fontSize;
    // Captured in onCreate. Most later methods dereference it without a check, so they depend on
    // onCreate having run while the fragment was attached.
    private Context context;
    private SharedPreferences prefs;
    // Title id of the step stored in the application, or 0 for none. Resource ids are nonzero, so
    // 0 matches no branch and applyPermissionAction does nothing with it.
    private int pendingPermission = 0;
    // Removed from the handler before each slider action, on pause and on destroy, so it cannot
    // run after the slide loses focus or is torn down. The null checks cover the case where
    // nothing is queued.
    private Runnable pendingRunnable;

    private static class WeakHandler extends Handler {

        public WeakHandler(PermissionSlideFragment permissionSlideFragment) {
            new WeakReference<>(permissionSlideFragment);
        }
    }

    // Puts the position and quantity into the arguments bundle because arguments survive when the
    // system re-creates the fragment, and onCreate reads the position back from them.
    public static PermissionSlideFragment newInstance(int sliderPosition, int quantity) {
        PermissionSlideFragment slider = new PermissionSlideFragment();

        Bundle arguments = new Bundle();
        // These keys must match the ones read in onCreate.
        arguments.putInt("slider-position", sliderPosition);
        arguments.putInt("slider-quantity", quantity);
        slider.setArguments(arguments);

        return slider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to its container itself.
        return inflater.inflate(R.layout.babylon_hundre, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // Resetting the shared step to 0 means a slide created after this one reads 0 in onCreate
        // and replays nothing.
        pendingPermission = 0;
        ((CouragObtain) requireActivity().getApplication()).setPendingPermission(pendingPermission);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && sliderPosition > 0) {
            // Replays the step recorded in the application when this fragment was created (read in
            // onCreate), before the line below overwrites it with this slide's title id. Slide 0 never
            // replays or records.
            applyPermissionAction(pendingPermission);
            // Only five title ids are recorded. tthankButtock never reaches here because slide 0
            // is excluded, and sfelloPriscil still replays but leaves the stored value unchanged.
            // For example, when the slide with ywalkethVision becomes visible, it replays whatever
            // onCreate read and then stores ywalkethVision. A recorded zfinisheJerich has no
            // branch in applyPermissionAction, so replaying it is a no-op.
            if (titleIds[sliderPosition] == R.string.zfinisheJerich) {
                ((CouragObtain) requireActivity().getApplication()).setPendingPermission(R.string.zfinisheJerich);
            } else if (titleIds[sliderPosition] == R.string.ywalkethVision) {
                ((CouragObtain) requireActivity().getApplication()).setPendingPermission(R.string.ywalkethVision);
            } else if (titleIds[sliderPosition] == R.string.igreatlJourne) {
                ((CouragObtain) requireActivity().getApplication()).setPendingPermission(R.string.igreatlJourne);
            } else if (titleIds[sliderPosition] == R.string.mxsmwiItself) {
                ((CouragObtain) requireActivity().getApplication()).setPendingPermission(R.string.mxsmwiItself);
            } else if (titleIds[sliderPosition] == R.string.fweigheEndang) {
                ((CouragObtain) requireActivity().getApplication()).setPendingPermission(R.string.fweigheEndang);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // context is null when onCreate ran without a host, and then the font scale is left as it
        // is.
        if (context != null) {
            // Each fontSize step adds a tenth to the scale: 2 gives 1.2, 15 gives 2.5, 0 gives 1.0.
            float fontScaleAbs = 1 + fontSize / 10f;
            helper.applyFontScale(context, getResources().getConfiguration(), fontScaleAbs);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[sliderPosition]));
        TextView heading = view.findViewById(R.id.bdarkenSpanne);
        TextView description = view.findViewById(R.id.description);
        ImageView icon = view.findViewById(R.id.eshilhiSaddled);

        heading.setText(titleIds[sliderPosition]);
        description.setText(descriptionIds[sliderPosition]);
        icon.setImageResource(imageIds[sliderPosition]);

        // The rationale view is optional in the layout, hence the null checks. Slide 0 hides it,
        // the slide titled sfelloPriscil relabels it with xeapufRideth, and the other slides keep
        // the text from the layout.
        final TextView rationaleView = view.findViewById(R.id.yytkugCiofq);
        if (rationaleView != null) {
            if (titleIds[sliderPosition] == R.string.tthankButtock) {
                rationaleView.setVisibility(View.GONE);
            } else if (titleIds[sliderPosition] == R.string.sfelloPriscil) {
                rationaleView.setText(getString(R.string.xeapufRideth));
            }
        }

        if (rationaleView != null) {
            rationaleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Decides by the current label, not by the position. Only the relabelled slide
                    // opens the confirmation dialog; on every other slide the text acts like an
                    // icon tap.
                    if (rationaleView.getText().toString().contentEquals(context.getText(R.string.xeapufRideth))) {
                        // The dialog cannot be cancelled, so the user must choose a button. The
                        // positive button stores neverPermissions=true and logs the click; the
                        // negative button has no listener and just dismisses the dialog.
                        new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                                .setTitle(context.getString(R.string.ylaboreMnp))
                                .setMessage(context.getString(R.string.gutterlyTrium))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.kapproacWycpd), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // prefs stays null when context was null in onCreate.
                                        if (prefs != null) {
                                            prefs.edit().putBoolean("neverPermissions", true).apply();
                                        }
                                        tracker.logEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.ndegreePsalte), null)
                                .show();
                    } else {
                        onSliderAction(sliderPosition);
                    }
                }
            });
        }

        // A tap on the icon runs the slide's step on every slide. Slides whose title has no branch
        // in onSliderAction do nothing.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSliderAction(sliderPosition);
            }
        });

    }

    // Callers pass sliderPosition. For titles without a branch (tthankButtock, zfinisheJerich,
    // sfelloPriscil), the call only cancels the pending runnable.
    public void onSliderAction(int position) {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (titleIds[position] == R.string.ywalkethVision) {
            requestPhonePermission();
        } else if (titleIds[position] == R.string.igreatlJourne) {
            // The Granted event is logged only when the helper returns true.
            if (helper.requestOverlayPermission(context, this)) {
                tracker.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[position] == R.string.mxsmwiItself) {
            // Tries the autostart intents in order. The first one that resolves is started and the
            // flags are written, then the loop breaks, so at most one settings screen opens. If
            // none resolve, nothing is written.
            for (Intent intent : helper.autostartIntents) {
                // Checking resolveActivity with MATCH_DEFAULT_ONLY first means startActivity is
                // only called for an intent that some activity can handle.
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    // The step is recorded in two stores: an int flag in the helper's preferences
                    // and a boolean in the default shared preferences.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleIds[position] == R.string.fweigheEndang) {
            // An explicit component intent for a vendor permission editor, with this app's package
            // name as an extra. If that activity is absent, the early return skips both flags, so
            // they record only a screen that actually opened.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return;
            }
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (context != null) {
            prefs = helper.getPreferences(context);
            // The default comes from a string resource parsed as an int, so that resource must
            // hold a plain integer or parseInt throws NumberFormatException.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.hwherewiGloriou)));
        }
        // Read before the slide is visible; setUserVisibleHint replays this value, not the one it stores
        // afterwards.
        pendingPermission = ((CouragObtain) requireActivity().getApplication()).getPendingPermission();
        // getArguments is null when the fragment was built without newInstance, and then
        // sliderPosition stays 0.
        if (getArguments() != null) {
            sliderPosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    private void requestPhonePermission() {
        // The request is made only when the permission is not yet granted. Request code 35 is what
        // routes the result to the "State" cases in onPermissionsGranted and onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(helper.buildPermissionRequest(
                    context, this, 35,
                    Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the results and calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Settings.canDrawOverlays exists from API 23. This check runs after every activity
        // result, whatever the request code, and shows the toast whenever overlays are not
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.qlayethTormen)), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Codes 25 and 35 log different labels, and any other code logs nothing.
        switch (requestCode) {
            case 25:
                tracker.logEvent(
                        context, "Permission",
                        "Location", "Denied");
                break;
            case 35:
                tracker.logEvent(
                        context, "Permission",
                        "State", "Denied");
                break;
        }

        // The toast is shown for every denial, including codes that log nothing.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.qlayethTormen)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                tracker.logEvent(
                        context, "Permission",
                        "Location", "Granted");
                break;
            case 35:
                tracker.logEvent(
                        context, "Permission",
                        "State", "Granted");
                break;
        }
    }

    // Repeats the action of the permission step stored in the application (a title string id).
    private void applyPermissionAction(int titleId) {
        // Unlike onSliderAction, this does not cancel pendingRunnable and does not log the overlay
        // result. Its autostart and vendor-editor branches follow the same resolve, start and flag
        // rules.
        if (titleId == R.string.ywalkethVision) {
            requestPhonePermission();
        } else if (titleId == R.string.igreatlJourne) {
            helper.requestOverlayPermission(context, this);
        } else if (titleId == R.string.mxsmwiItself) {
            for (Intent intent : helper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleId == R.string.fweigheEndang) {
            // As in onSliderAction, the flags below are written only if the editor activity was
            // found.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return;
            }
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("pref_perm_startinbg", true).apply();
        }
    }
}

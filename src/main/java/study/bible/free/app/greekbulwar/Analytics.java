/*
 * Single enum instance that forwards screen views and events to Firebase Analytics and to the
 * Facebook app events logger. Each logger stays null until its init method runs, and logging
 * through a null logger is skipped without error. logEvent sends nothing unless AppHelper reports
 * analytics as enabled, but logScreen does not check that setting.
 */
package study.bible.free.app.greekbulwar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum Analytics {

    instance;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Static, unlike the Firebase field, so it lives on the class rather than the enum constant.
     */
    private static AppEventsLogger facebookLogger;

    public void logScreen(Activity activity, String name) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", name);
            bundle.putString("screen_class", activity.getLocalClassName());
            firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    public void logEvent(Context context, String category, String action, String label) {
        if (AppHelper.instance.isAnalyticsEnabled(context)) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", action);
                bundle.putString("Label", label);
                // Spaces become underscores in the Firebase event name, e.g. "Tool service"
                // becomes "Tool_service".
                firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), bundle);
            }

            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                // Facebook gets the action as the bundle key and the label as its value, with the
                // category unchanged as the event name.
                bundle.putString(action, label);
                facebookLogger.logEvent(category, bundle);
            }
        }
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
}

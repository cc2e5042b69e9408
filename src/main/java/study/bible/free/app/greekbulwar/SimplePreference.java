/*
 * Preference subclass that adds no behaviour and only exposes the standard constructors, so it can
 * be created in code or inflated from XML.
 */
package study.bible.free.app.greekbulwar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class SimplePreference extends Preference {

    public SimplePreference(Context context) {
        super(context);
    }

    /**
     * The AttributeSet constructor is the one used when the preference is inflated from XML.
     */
    public SimplePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}

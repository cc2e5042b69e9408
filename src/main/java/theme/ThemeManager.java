package theme;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the saved "modType": 1 day (MODE_NIGHT_NO), 2 night (MODE_NIGHT_YES).
 */
public final class ThemeManager {

    private ThemeManager() {
    }

    public static void setNightMode(int modType) {
        AppCompatDelegate.setDefaultNightMode(modType);
    }
}

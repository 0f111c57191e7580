package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calmelin.android.App;

/**
 * The app's default SharedPreferences, reached through the application context.
 */
public class PreferenceHelper {

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }
}

/*
 * Static helpers that store, read and wipe string values in the app's default SharedPreferences.
 */
package pelletor.wombi.compara.compra.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Shared {
    public static SharedPreferences p;

    public static void set(Context context, String key, String value){
        p = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        p.edit().putString(key, value).commit();

    }

    public static String get(Context context, String key){
        p = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never set returns the default passed here instead of null.
        return p.getString(key, "");
    }

    public static void clearall(Context context){
        p = PreferenceManager.getDefaultSharedPreferences(context);p.edit().clear().commit();
    }
}

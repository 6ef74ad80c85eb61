// Stand-in for the logging library the app calls by these names: hands each line on to android.util.Log.
package y6;

import android.util.Log;

public final class a_2 {
    private static final String TAG = "screen";

    public static void b(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void c(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void f(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void e(Throwable t, String message) {
        Log.e(TAG, message, t);
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}

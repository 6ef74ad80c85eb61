/*
 * Exposes an online check through one static Companion object, called as
 * ConnectivityReceiver.Companion.isConnected(context). It gives false when the system has no
 * active network, which is how the tests simulate being offline.
 */
package com.voolsy.screen.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** Whether the device has a connected network. */
        public boolean isConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}

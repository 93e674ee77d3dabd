/*
 * Checks how NetworkObserver reports connectivity changes. Each step sets the shadow
 * ConnectivityManager's active network, broadcasts CONNECTIVITY_ACTION and idles the looper so the
 * receiver runs. The listener's calls are collected in order.
 */
package com.evdarex.camera.constants;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkObserverTest {

    private Context mContext = RuntimeEnvironment.getApplication();
    private List<String> mHeard = new ArrayList<>();

    /**
     * Changing the shadow alone notifies no one; the observer only hears about the change through
     * the broadcast.
     */
    private void network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tellsWifiMobileAndOneDisconnect() {
        // No reference is kept and nothing else registers it, so the test needs the constructor to
        // start listening by itself.
        new NetworkObserver(mContext, new NetworkObserver.INetworkListener() {
            public void onMobileConnected(Context c) { mHeard.add("mobile"); }
            public void onWifiConnected(Context c) { mHeard.add("wifi"); }
            public void onNetworkConnected(Context c) { mHeard.add("connected"); }
            public void onNetworkUnConnected(Context c) { mHeard.add("disconnected"); }
        });
        // A connected WIFI network is expected to give "connected" and then "wifi".
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        network(null);
        // The second loss in a row is broadcast too, yet the expected list has only one
        // "disconnected", so a repeated loss must not be reported twice.
        network(null);
        // The order matters: for each network the general connected call comes before the specific
        // one.
        assertEquals(List.of("connected", "wifi", "connected", "mobile", "disconnected"), mHeard);
    }
}

/*
 * Checks under Robolectric that Network.isOnline and Network.isOnlineAndWifi follow the
 * connectivity manager's active network. The shadow's active network info is swapped four times on
 * one manager, and both checks are asserted after each swap, so the cases build on each other in
 * order.
 */
package com.ixmerex.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The connectivity checks.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Test
    public void onlineChecksFollowActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network must read as offline for both checks.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        assertEquals(false, Network.isOnline(context));
        assertEquals(false, Network.isOnlineAndWifi(context));

        // A Wi-Fi network that is present but disconnected still counts as offline, so the network
        // type alone does not decide the result.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        assertEquals(false, Network.isOnline(context));
        assertEquals(false, Network.isOnlineAndWifi(context));

        // A connected mobile network is online but not Wi-Fi.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        assertEquals(true, Network.isOnline(context));
        assertEquals(false, Network.isOnlineAndWifi(context));

        // Only a connected Wi-Fi network satisfies both checks.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        assertEquals(true, Network.isOnline(context));
        assertEquals(true, Network.isOnlineAndWifi(context));
    }
}

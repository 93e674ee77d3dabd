/*
 * Classifies the device's active connection through ConnectivityManager. getNetworkType maps the
 * active NetworkInfo's type, and for mobile also its TelephonyManager subtype, to a generation.
 * The isConnecting methods check that the active network is connected and of the asked type. Every
 * call asks the system afresh; nothing is cached.
 */
package com.evdarex.camera.constants;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

	public enum NetworkType {
		NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; every caller in this class checks for that before
		// reading it.
		return manager.getActiveNetworkInfo();
	}

	/**
	 * NETWORK_UNKNOWN when there is no active network, or a mobile one of an unlisted subtype.
	 */
	public static NetworkType getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return NetworkType.NETWORK_UNKNOWN;
		}
		// WIFI is decided from the type alone, without the isConnected check that isConnected
		// below makes.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.NETWORK_WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Only LTE counts as 4G. Any subtype not listed here, including ones added in later
			// platform releases, falls out of the switch and ends as NETWORK_UNKNOWN.
			switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return NetworkType.NETWORK_2G;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return NetworkType.NETWORK_3G;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return NetworkType.NETWORK_4G;
			}
		}
		return NetworkType.NETWORK_UNKNOWN;
	}

	public static boolean isConnectingToWifi(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isConnectingToMobileData(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// False when no network is active, when the network is still connecting, and when a
		// connected network is of the other type, e.g. mobile data while WIFI is asked.
		return info != null && info.isConnected() && info.getType() == type;
	}
}

/*
 * Listens for connectivity-change broadcasts and turns them into listener callbacks. A connection
 * is reported only when the active network type differs from the last recorded one, and a loss is
 * reported once until a new type is recorded. The constructor registers at once, so stop must be
 * called to unregister, and start can register again later. lastType is static, so all instances
 * share it.
 */
package com.evdarex.camera.constants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkObserver extends BroadcastReceiver {
	private static final int NOTCONNECTED = -1;
	private static final String TAG = "NetworkObserver";
	private static int lastType = NOTCONNECTED;
	private INetworkListener mListener;
	private Context mContext;
	private boolean isRegistered;

	public NetworkObserver(Context context, INetworkListener listener) {
		this.mContext = context;
		this.mListener = listener;
		start();
	}

	public void start() {
		// The flag stops repeated start calls from registering twice; if registration throws, it
		// stays false so a later start can retry.
		if (!this.isRegistered) {
			try {
				this.mContext.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
				this.isRegistered = true;
			} catch (Exception e) {
				this.isRegistered = false;
			}
		}
	}

	public void stop() {
		if (this.isRegistered) {
			try {
				this.mContext.unregisterReceiver(this);
				this.isRegistered = false;
			} catch (Exception e) {
				this.isRegistered = true;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.equals(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")) {
			NetworkInfo info = NetworkUtils.getActiveNetworkInfo(this.mContext);
			if ((info != null) && (info.isConnected())) {
				int type = info.getType();
				// onNetworkConnected fires for any change of type, but lastType is recorded only
				// when the mobile or Wi-Fi check below matches, so an unmatched type leaves
				// lastType as it was and the next broadcast reports it again.
				if (type != lastType) {
					if (this.mListener != null) {
						this.mListener.onNetworkConnected(context);
						if ((NetworkUtils.getNetworkType(this.mContext).equals(NetworkUtils.NetworkType.NETWORK_4G)) || (NetworkUtils.getNetworkType(this.mContext).equals(NetworkUtils.NetworkType.NETWORK_3G)) || ((NetworkUtils.getNetworkType(this.mContext).equals(NetworkUtils.NetworkType.NETWORK_2G)) && (NetworkUtils.isConnectingToMobileData(this.mContext)))) {
							lastType = type;
							this.mListener.onMobileConnected(this.mContext);
						}
						if ((NetworkUtils.getNetworkType(this.mContext).equals(NetworkUtils.NetworkType.NETWORK_WIFI)) && (NetworkUtils.isConnectingToWifi(this.mContext))) {
							lastType = type;
							this.mListener.onWifiConnected(this.mContext);
						}
					}

				}

			} else if (lastType != NOTCONNECTED) {
				if (this.mListener != null) {
					// Resetting lastType means the loss is reported once, and the next connection
					// of any type counts as a change.
					lastType = NOTCONNECTED;
					this.mListener.onNetworkUnConnected(context);
				}
			}
		}
	}

	public interface INetworkListener {
		void onMobileConnected(Context context);

		void onWifiConnected(Context context);

		void onNetworkConnected(Context context);

		void onNetworkUnConnected(Context context);
	}
}

/*
 * Reports whether the device has a connected active network. getInstance builds a new wrapper
 * around the given context on every call.
 */
package brasaria.tools.android.phoneinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DK_GetPhoneInfo {

	private final Context mContext;

	private DK_GetPhoneInfo(Context con) {
		mContext = con;
	}

	public static DK_GetPhoneInfo getInstance(Context con) {
		return new DK_GetPhoneInfo(con);
	}

	/**
	 * 网络是否可用
	 */
	public boolean NetworkIsAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

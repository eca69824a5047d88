/*
 * Stand-in for the Meizu offline game SDK (no registry serves it), a billing service: init keeps the
 * merchant's id and key; singlePay answers on the main thread through the listener, unpaid (PAY_FAIL)
 * unless a test's own call to setNextPayResult chose the next answer.
 */
package com.meizu.gamesdk.offline.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meizu.gamesdk.model.callback.MzPayListener;

public class MzGameCenterPlatform {

	public static final int PAY_SUCCESS = 0;
	public static final int PAY_FAIL = -1;

	public static String appId;
	public static String appKey;
	private static Integer nextPayResult;

	public static void init(Context con, String id, String key) {
		appId = id;
		appKey = key;
	}

	/** For tests only: the answer to the next singlePay. */
	public static void setNextPayResult(int code) {
		nextPayResult = code;
	}

	public static void singlePay(Activity act, final Bundle payInfo, final MzPayListener listener) {
		final int code;
		final String msg;
		if (appId == null || !appId.equals(payInfo.getString("orderAppid"))) {
			code = PAY_FAIL;
			msg = "not initialised for app " + payInfo.getString("orderAppid");
		} else if (nextPayResult != null) {
			code = nextPayResult;
			nextPayResult = null;
			msg = code == PAY_SUCCESS ? "" : "pay failed";
		} else {
			code = PAY_FAIL;
			msg = "unpaid";
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onPayResult(code, payInfo, msg);
			}
		});
	}
}

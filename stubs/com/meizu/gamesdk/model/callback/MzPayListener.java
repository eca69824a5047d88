/*
 * Stand-in for the Meizu offline game SDK (no registry serves it): the pay result callback.
 */
package com.meizu.gamesdk.model.callback;

import android.os.Bundle;

public interface MzPayListener {

	void onPayResult(int code, Bundle info, String errorMsg);
}

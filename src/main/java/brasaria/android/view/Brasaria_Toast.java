/*
 * Shows toasts. makeText_ex posts to the UI thread of Brasaria_Entry_Model.mActivity so that
 * worker threads can use it, which requires init to have set that activity.
 */
package brasaria.android.view;

import android.content.Context;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;

public class Brasaria_Toast {

	public static void makeText(Context con, String text, int duration) {
		Toast.makeText(con, text, duration).show();
	}

	/**
	 * 在UI线程提示，可在任意线程调用
	 */
	public static void makeText_ex(final String text, final int duration) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				makeText(Brasaria_Entry_Model.mActivity, text, duration);
			}
		});
	}
}

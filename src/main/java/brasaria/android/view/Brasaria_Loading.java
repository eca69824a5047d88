/*
 * Keeps at most one progress dialog. Showing a new one dismisses the previous one, and
 * stop_Loading does nothing when no dialog is open. Call it from the UI thread.
 */
package brasaria.android.view;

import android.app.ProgressDialog;
import android.content.Context;

public class Brasaria_Loading {

	private static ProgressDialog mDialog;

	public static void show_Loading(Context con, String text, boolean cancelable) {
		stop_Loading();
		mDialog = new ProgressDialog(con);
		mDialog.setMessage(text);
		mDialog.setCancelable(cancelable);
		mDialog.show();
	}

	public static void stop_Loading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}

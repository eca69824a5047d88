/*
 * Exit confirmation dialog whose texts are string resources looked up by name. The positive button
 * finishes the given activity. The negative button has no listener, so clicking it only dismisses
 * the dialog, as AlertDialog does for any button.
 */
package brasaria.android.channels.m4c;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * 渠道退出框：确认结束游戏，取消关闭对话框
 */
public class Brasaria_4C_Exit extends AlertDialog {

	public Brasaria_4C_Exit(final Activity act, int theme) {
		super(act, theme);
		setMessage(Brasaria_GetResId.GetString(act, "brasaria_exit_message"));
		setButton(BUTTON_POSITIVE, Brasaria_GetResId.GetString(act, "brasaria_exit_confirm"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						act.finish();
					}
				});
		setButton(BUTTON_NEGATIVE, Brasaria_GetResId.GetString(act, "brasaria_exit_cancel"),
				(DialogInterface.OnClickListener) null);
	}
}

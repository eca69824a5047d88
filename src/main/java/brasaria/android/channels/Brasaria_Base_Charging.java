/*
 * Abstract contract that every payment channel fills in. Brasaria_Entry_Model.init creates the
 * channel and calls Init. pay calls Analysis_ChargrInfo(null) and goes on to Pay only when it
 * returns true; otherwise it reports failure 101. The game forwards lifecycle calls, activity
 * results and exit to the same instance through Brasaria_Entry_Model.mCharging.
 */
package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * 渠道计费基类：每个渠道实现初始化、计费、账号与生命周期接口
 */
public abstract class Brasaria_Base_Charging {

	public abstract void Init();

	public abstract boolean Pay();

	public abstract boolean Login();

	public abstract void SwitchAccount();

	public abstract void Goto_UserCenter();

	public abstract void logout();

	/**
	 * 解析计费信息
	 * @param data 计费信息，为null时离线解析
	 */
	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	/**
	 * The tests read the returned string as JSON holding login, switchAccount and userCenter
	 * flags.
	 */
	public abstract String GetEnableInterface();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);

	public abstract void Destroyed();

	public abstract boolean Exit();
}

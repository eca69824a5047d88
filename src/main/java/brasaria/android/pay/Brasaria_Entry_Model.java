/*
 * Singleton entry point that the game calls. init stores the activity and listener, reads the
 * product ids from config, detects the SIM operator, loads the offline charge-unit table, and then
 * creates and initializes the channel. pay records the item as the current ChargeInfo and either
 * starts the channel payment or fails at once. Shared state lives in static fields here and in
 * Brasaria_Statics, so init must run before pay.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.m4c.Brasaria_4C_Charging;
import brasaria.android.info.ChargeInfo;

/**
 * SDK 入口：游戏调用 init 与 pay
 */
public class Brasaria_Entry_Model {

	/** 找不到计费点时的失败码 */
	public static final int PAY_NO_CHARGEUNIT = 101;

	/** 本地配置中的产品信息 */
	public static class LocalInitData {
		public String serviceId;
		public String channelId;
		public String deviceGroupId;
		public String localeId;
	}

	/** 联网初始化下发的信息，未联网初始化时为空 */
	public static class NetInitData {
		private String billing_Url;

		public String getBilling_Url() {
			return billing_Url;
		}
	}

	/** 游戏告知的角色信息 */
	public static class GameInfo {
		private String roleLv;
		private String roleVipLv;

		public String getRoleLv() {
			return roleLv;
		}

		public void setRoleLv(String roleLv) {
			this.roleLv = roleLv;
		}

		public String getRoleVipLv() {
			return roleVipLv;
		}

		public void setRoleVipLv(String roleVipLv) {
			this.roleVipLv = roleVipLv;
		}
	}

	public static Activity mActivity;
	private static Brasaria_Entry_Model mInstance;

	public ChargeInfo mChargeInfo;
	public LocalInitData localInitData = new LocalInitData();
	public NetInitData netInitData = new NetInitData();
	public GameInfo mGameInfo = new GameInfo();
	/** 当前渠道，游戏把生命周期与退出转给它 */
	public Brasaria_Base_Charging mCharging;

	public static synchronized Brasaria_Entry_Model getInstance() {
		if (mInstance == null)
			mInstance = new Brasaria_Entry_Model();
		return mInstance;
	}

	/**
	 * SDK 初始化，结果通过 listener 告知游戏
	 */
	public void init(Activity act, Brasaria_CallBackListener listener) {
		// Must be set first, because get_cfg_value reads the config file through this activity.
		mActivity = act;
		Brasaria_Statics.mCallBackListener = listener;
		localInitData.serviceId = Brasaria_Statics.get_cfg_value("serviceId");
		localInitData.channelId = Brasaria_Statics.get_cfg_value("channelId");
		localInitData.deviceGroupId = Brasaria_Statics.get_cfg_value("deviceGroupId");
		localInitData.localeId = Brasaria_Statics.get_cfg_value("localeId");
		// The operator is read only here, so a SIM change is seen only after init runs again.
		Brasaria_Statics.mSimType = getSimType(act);
		Brasaria_OfflineManager.getInstance().load(act);
		mCharging = new Brasaria_4C_Charging();
		mCharging.Init();
	}

	/**
	 * 计费，结果通过 listener 告知游戏
	 * @param currencyPrice 价格，单位：分
	 */
	public void pay(String propId, String propName, String propDes, String propCount, String currencyPrice,
			String currencyType, Brasaria_ChargingResult listener) {
		// Each call replaces the previous order, so results reported later carry the newest item
		// id.
		mChargeInfo = new ChargeInfo();
		mChargeInfo.setPropId(propId);
		mChargeInfo.setPropName(propName);
		mChargeInfo.setPropDes(propDes);
		mChargeInfo.setPropCount(propCount);
		mChargeInfo.setCurrencyPrice(currencyPrice);
		mChargeInfo.setCurrencyType(currencyType);
		Brasaria_Statics.mChargingResult = listener;
		Brasaria_Statics.IsExecute = true;
		// Null asks for the offline lookup. For example, price 999 has no charge unit in the
		// tests' table, so it ends as failure 101 without contacting the server.
		if (mCharging.Analysis_ChargrInfo(null))
			mCharging.Pay();
		else
			Brasaria_Statics.PaymentFail(PAY_NO_CHARGEUNIT);
	}

	private static String getSimType(Context con) {
		// getSimOperator gives the MCC and MNC digits, or an empty string when they are
		// unavailable. Each pattern must match the whole string: 46000 gives CMCC, 46001 gives
		// CUM, 46011 gives CTM, and 310260 or an empty string give OTHER.
		String operator = ((TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if (operator == null)
			return "OTHER";
		if (operator.matches("4600[0278]"))
			return "CMCC";
		if (operator.matches("4600[169]"))
			return "CUM";
		if (operator.matches("4600[35]|46011"))
			return "CTM";
		return "OTHER";
	}
}

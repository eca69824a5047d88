/*
 * Shared static state and small helpers: the game's callbacks, the in-progress flag, the SIM
 * operator type, the lazily loaded config, and the key used with the billing server.
 * PaymentSuccess and PaymentFail clear the flag and report the item id of Brasaria_Entry_Model's
 * current ChargeInfo, so an order must exist and a result listener must be set before either runs.
 */
package brasaria.android.pay;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Statics {

	/** 计费服务器通讯的DES密钥与密钥编号 */
	public static final String SecretKey = "brasaria";
	public static final String SecretDK = "1";

	public static Brasaria_CallBackListener mCallBackListener;
	public static Brasaria_ChargingResult mChargingResult;
	/** 是否正在计费 */
	public static boolean IsExecute = false;
	/** SIM卡运营商：CMCC 移动，CUM 联通，CTM 电信，OTHER 其他 */
	public static String mSimType = "OTHER";

	private static Properties mCfg;

	public static void PaymentSuccess() {
		IsExecute = false;
		mChargingResult.Brasaria_PaymentSuccess(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
	}

	public static void PaymentFail(int code) {
		IsExecute = false;
		mChargingResult.Brasaria_PaymentFail(code, "", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
	}

	public static String getTimeDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static String CreateRandomString(int length) {
		String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
		// A new Random is made on each call. Each character is one of 36 digits or lowercase
		// letters, so length 8 gives 36^8 possible strings.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/**
	 * 告知游戏渠道开放的接口：登录、切换账号、用户中心
	 */
	public static String GetEnableInterface(boolean login, boolean switchAccount, boolean userCenter) {
		try {
			// For example, (false, false, false) gives
			// {"login":false,"switchAccount":false,"userCenter":false}.
			return new JSONObject().put("login", login).put("switchAccount", switchAccount)
					.put("userCenter", userCenter).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 读取assets下brasaria_config.cfg中的配置
	 */
	public static synchronized String get_cfg_value(String key) {
		// The config is loaded on first use and cached. A failed load returns null and leaves mCfg
		// null, so the next call tries again.
		if (mCfg == null) {
			try {
				InputStream is = Brasaria_Entry_Model.mActivity.getAssets().open("brasaria_config.cfg");
				Properties cfg = new Properties();
				cfg.load(is);
				is.close();
				mCfg = cfg;
			} catch (Exception e) {
				Logs.e("msg", "get_cfg_value is error, e == " + e);
				return null;
			}
		}
		return mCfg.getProperty(key);
	}

	public static HashMap<String, String> getHeader() {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Accept-Charset", "UTF-8");
		return header;
	}

	/**
	 * Strings of only whitespace count as empty.
	 */
	public static boolean IsNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}

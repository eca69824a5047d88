/*
 * Requests orders from the billing server and also carries generic encrypted calls to it.
 * start_getChargeInfo_new calls the listener's start on the caller's thread, packs the item fields
 * into an options object and runs request for interface 0002 on a new thread. The reply's common
 * and options parts are then posted to the main looper, so GetChargeInfo_Res always runs on the UI
 * thread. request is static and is also used for statistics logs, so every interface id gets the
 * same wrapping, encryption and decryption.
 */
package brasaria.android.channels.Info;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 向计费服务器申请订单
 */
public class Brasaria_GetChargeInfo {

	public interface GetChargeInfo_Listener {
		/** 请求前，在调用线程 */
		void start();

		/** 请求结果，在主线程；code 为 21000 且 status 为 0 时成功，res 为订单信息 */
		void GetChargeInfo_Res(int status, int code, JSONObject res);
	}

	private final Context mContext;

	public Brasaria_GetChargeInfo(Context con) {
		mContext = con;
	}

	public void start_getChargeInfo_new(String propId, String propName, String propCount, String currencyPrice,
			String currencyType, String virtualCoin, String virtualCoinUnit, String chargeunitId, String extra,
			final GetChargeInfo_Listener listener) {
		listener.start();
		// The object is built before the thread starts and is only read afterwards. If a put
		// fails, the error is logged and the request still goes out with the fields added so far.
		final JSONObject options = new JSONObject();
		try {
			options.put("propId", propId).put("propName", propName).put("propCount", propCount)
					.put("currencyPrice", currencyPrice).put("currencyType", currencyType)
					.put("virtualCoin", virtualCoin).put("virtualCoinUnit", virtualCoinUnit)
					.put("chargeunitId", chargeunitId).put("extra", extra);
		} catch (Exception e) {
			Logs.e("msg", "start_getChargeInfo_new is error, e == " + e);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject res = request(mContext, "0002", options);
				// When request returns null, an empty common makes both status and code -1 and the
				// order null, which the listener treats as failure. The code value is read from
				// the reply's reset field.
				final JSONObject common = res == null ? new JSONObject() : res.optJSONObject("common");
				final JSONObject order = res == null ? null : res.optJSONObject("options");
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						listener.GetChargeInfo_Res(common.optInt("status", -1), common.optInt("reset", -1), order);
					}
				});
			}
		}).start();
	}

	/**
	 * 调用计费服务器的接口（在工作线程调用）
	 * @return 服务器的应答，请求失败时为null
	 */
	public static JSONObject request(Context con, String interfaceId, JSONObject options) {
		try {
			Brasaria_Entry_Model.LocalInitData init = Brasaria_Entry_Model.getInstance().localInitData;
			JSONObject common = new JSONObject();
			common.put("interfaceId", interfaceId);
			// pCode joins the four local config ids with no separators. For example, ids 12, 3, 4
			// and 5 give 12345.
			common.put("pCode", init.serviceId + init.channelId + init.deviceGroupId + init.localeId);
			common.put("netSource", "1");
			JSONObject jsonStr = new JSONObject().put("common", common).put("options", options);
			// The URL from network init takes precedence. When it is null, the initBillingUrl
			// entry of brasaria_config.cfg is used, which is also where the tests start their
			// local server.
			String url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url();
			if (url == null)
				url = Brasaria_Statics.get_cfg_value("initBillingUrl");
			// Sent as a form POST with no retries. The encrypted JSON needs no escaping because
			// DK_CreateSecret emits URL-safe Base64, and dk tells the server which key number was
			// used.
			String str = new Brasaria_Go_Http(con).Get_HttpString(url + "/webOffical/main.do",
					"jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(jsonStr.toString(), Brasaria_Statics.SecretKey)
							+ "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
			if (str == null)
				return null;
			// The reply is encrypted with the same key. A body that fails to decrypt or parse
			// lands in the catch, and the method returns null.
			return new JSONObject(DK_CreateSecret.DecryptByDESFromStringKey(str, Brasaria_Statics.SecretKey));
		} catch (Exception e) {
			Logs.e("msg", "request " + interfaceId + " is error, e == " + e);
			return null;
		}
	}
}

/*
 * Sends statistics logs to the billing server through Brasaria_GetChargeInfo.request with
 * interface 0004. Each call uses a new thread, so the caller does not wait, and the reply is only
 * logged. The log type and name are added to the passed values; the pay tests check such a log for
 * order number, role level and amount.
 */
package brasaria.android.statistics;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.channels.Info.Brasaria_GetChargeInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * 统计日志，发送到计费服务器
 */
public class Brasaria_Statistics_Entry {

	private static Brasaria_Statistics_Entry mInstance;

	public static synchronized Brasaria_Statistics_Entry getInstance() {
		if (mInstance == null)
			mInstance = new Brasaria_Statistics_Entry();
		return mInstance;
	}

	public void sendGameInfoLog(final String type, final String name, HashMap<String, Object> values) {
		final JSONObject options = new JSONObject(values);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					options.put("logType", type).put("logName", name);
					JSONObject res = Brasaria_GetChargeInfo.request(Brasaria_Entry_Model.mActivity, "0004", options);
					Logs.i("msg", "sendGameInfoLog[" + type + "], result == " + res);
				} catch (Exception e) {
					Logs.e("msg", "sendGameInfoLog is error, e == " + e);
				}
			}
		}).start();
	}
}

/*
 * Singleton offline table of charge units, read from assets/offline_fee.cfg into nested maps keyed
 * by price in cents, then payment short name, then item id.
 */
package brasaria.android.pay;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import brasaria.tools.android.logs.Logs;

/**
 * 离线计费点表（assets/offline_fee.cfg）：价格 → 支付简称 → 道具ID → 计费点
 */
public class Brasaria_OfflineManager {

	/** 离线计费点解析的版本 */
	public static int offlineFeeIdVersion = 2;

	public static class chargeUnit {
		public String chargeunitId;
	}

	private static Brasaria_OfflineManager mInstance;
	public HashMap<String, Object> mMap = new HashMap<String, Object>();

	public static synchronized Brasaria_OfflineManager getInstance() {
		if (mInstance == null)
			mInstance = new Brasaria_OfflineManager();
		return mInstance;
	}

	/**
	 * 加载计费点表，每行：价格(分),支付简称,道具ID,计费点ID
	 */
	@SuppressWarnings("unchecked")
	public void load(Context con) {
		// Clearing first makes a repeated init reload the table instead of merging into it. On a
		// read error, the entries parsed before the error stay in place.
		mMap.clear();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getAssets().open("offline_fee.cfg"), "UTF-8"));
			for (String line; (line = br.readLine()) != null;) {
				String[] f = line.trim().split(",");
				if (f.length < 4 || f[0].startsWith("#"))
					continue;
				HashMap<String, Object> shortNames = (HashMap<String, Object>) mMap.get(f[0].trim());
				if (shortNames == null)
					mMap.put(f[0].trim(), shortNames = new HashMap<String, Object>());
				HashMap<String, Object> props = (HashMap<String, Object>) shortNames.get(f[1].trim());
				if (props == null)
					shortNames.put(f[1].trim(), props = new HashMap<String, Object>());
				chargeUnit unit = new chargeUnit();
				unit.chargeunitId = f[3];
				props.put(f[2].trim(), unit);
			}
			br.close();
		} catch (Exception e) {
			Logs.e("msg", "load offline_fee.cfg is error, e == " + e);
		}
	}
}

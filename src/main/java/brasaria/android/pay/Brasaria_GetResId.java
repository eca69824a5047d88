/*
 * Looks up a string resource by name at run time. An unknown name yields id 0, and getString then
 * throws Resources.NotFoundException.
 */
package brasaria.android.pay;

import android.content.Context;

public class Brasaria_GetResId {

	/**
	 * 按名字取字符串资源
	 */
	public static String GetString(Context con, String name) {
		return con.getString(con.getResources().getIdentifier(name, "string", con.getPackageName()));
	}
}

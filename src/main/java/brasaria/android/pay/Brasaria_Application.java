/*
 * Application class that hands process start-up to Brasaria_4C_3rd. It passes the base context
 * right after it is attached and the application once onCreate runs, each time after the
 * framework's own super call.
 */
package brasaria.android.pay;

import android.app.Application;
import android.content.Context;

import brasaria.android.channels.m4c.Brasaria_4C_3rd;

/**
 * SDK 的 Application，由游戏的 AndroidManifest 指定
 */
public class Brasaria_Application extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Brasaria_4C_3rd.channelattachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Brasaria_4C_3rd.channelApplicationInit(this, this);
	}
}

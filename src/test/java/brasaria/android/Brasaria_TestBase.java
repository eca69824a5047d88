/*
 * Base for the SDK tests. Each test gets a fresh activity with the SDK initialized and a local
 * billing server running. Every callback is appended to results as text such as init,
 * success:gold_600 or fail:101:gold_600. Tests wait for results from worker threads with waitFor,
 * which also drains the main looper.
 */
package brasaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.channels.m4c.Brasaria_4C_Charging;
import brasaria.android.pay.Brasaria_CallBackListener;
import brasaria.android.pay.Brasaria_ChargingResult;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.server.Brasaria_Billing_Server;

/** Plays the game: starts the SDK on an activity and records the callbacks it gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class Brasaria_TestBase implements Brasaria_CallBackListener, Brasaria_ChargingResult {

	protected final List<String> results = new ArrayList<String>();
	protected Activity activity;

	@Before
	public void startSdk() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Brasaria_Entry_Model.getInstance().init(activity, this);
		// The server listens at the same initBillingUrl that request falls back to, so SDK calls
		// reach it.
		Brasaria_Billing_Server.start(Brasaria_Statics.get_cfg_value("initBillingUrl"));
	}

	@After
	public void stopServer() {
		Brasaria_Billing_Server.stop();
	}

	protected Brasaria_4C_Charging charging() {
		return (Brasaria_4C_Charging) Brasaria_Entry_Model.getInstance().mCharging;
	}

	/** Runs the main looper until done, for at most 10 seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 1000 rounds of 10 ms each. On timeout it returns quietly, and the caller's
		// next assertion fails instead.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			// Idling runs messages posted to the main looper, such as the GetChargeInfo_Res
			// callback.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Pays through the SDK's start and returns the game's result. */
	protected String payAndWait(String propId, String price) throws InterruptedException {
		// Counting first makes the wait end on this payment's result rather than an earlier entry.
		final int before = results.size();
		Brasaria_Entry_Model.getInstance().pay(propId, "金币", "一袋金币", "1", price, "1", this);
		waitFor(() -> results.size() > before);
		return results.get(results.size() - 1);
	}

	@Override
	public void Brasaria_InitSuccess() {
		results.add("init");
	}

	@Override
	public void Brasaria_InitFail(int code) {
		results.add("initFail:" + code);
	}

	@Override
	public void Brasaria_PaymentSuccess(String propId) {
		results.add("success:" + propId);
	}

	@Override
	public void Brasaria_PaymentFail(int code, String msg, String propId) {
		results.add("fail:" + code + ":" + propId);
	}
}

/*
 * Runs an example game activity under Robolectric against an in-process billing server started at
 * the configured initBillingUrl. The activity passes each lifecycle callback on to the SDK's
 * charging object and counts every payment answer it gets through its listener methods. The test
 * buys three props one after another, waiting for an answer each time, then presses back and
 * confirms the exit dialog, printing what it sees. The server is stopped in a finally block so it
 * stops even when a step throws.
 */
package brasaria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import brasaria.android.Brasaria_TestBase;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.pay.Brasaria_CallBackListener;
import brasaria.android.pay.Brasaria_ChargingResult;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.server.Brasaria_Billing_Server;

/**
 * The example game, run under Robolectric: mvn -B test -Dtest=ExampleRun
 * It starts the SDK, buys props, presses back (Exit) and prints every callback it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	public static class GameActivity extends Activity implements Brasaria_CallBackListener, Brasaria_ChargingResult {

		/**
		 * Counts payment answers, success or fail alike; buyAndWait compares it before and after a
		 * purchase to know that an answer arrived.
		 */
		int answers;

		/**
		 * Reads the entry model's field on every call instead of keeping it, so each hook uses
		 * whatever charging object the model holds at that moment.
		 */
		private Brasaria_Base_Charging charging() {
			return Brasaria_Entry_Model.getInstance().mCharging;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Brasaria_Entry_Model.getInstance().init(this, this);
		}

		@Override
		protected void onStart() {
			super.onStart();
			charging().onStart();
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			charging().onRestart();
		}

		@Override
		protected void onResume() {
			super.onResume();
			charging().onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
			charging().onPause();
		}

		@Override
		protected void onStop() {
			super.onStop();
			charging().onStop();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			charging().Destroyed();
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			charging().onConfigurationChanged(newConfig);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			charging().onActivityResultBrasariaPay(requestCode, resultCode, data);
		}

		@Override
		public void onBackPressed() {
			// super is not called, so pressing back does not finish the activity here; what
			// follows is left to the SDK's Exit.
			charging().Exit();
		}

		void buy(String propId, String propName, String price) {
			System.out.println("buy " + propId + " for " + price + " fen");
			// The activity is passed as the result listener, so the answer comes back through
			// Brasaria_PaymentSuccess or Brasaria_PaymentFail, which raise answers.
			Brasaria_Entry_Model.getInstance().pay(propId, propName, propName, "1", price, "1", this);
		}

		@Override
		public void Brasaria_InitSuccess() {
			System.out.println("init success");
		}

		@Override
		public void Brasaria_InitFail(int code) {
			System.out.println("init fail, code " + code);
		}

		@Override
		public void Brasaria_PaymentSuccess(String propId) {
			answers++;
			System.out.println("payment success: " + propId);
		}

		@Override
		public void Brasaria_PaymentFail(int code, String msg, String propId) {
			answers++;
			System.out.println("payment fail: code " + code + ", prop " + propId);
		}
	}

	private static void buyAndWait(GameActivity game, String propId, String propName, String price) throws Exception {
		final int before = game.answers;
		game.buy(propId, propName, price);
		// The count is taken before buying, so the wait ends only on an answer that came after
		// this purchase.
		Brasaria_TestBase.waitFor(() -> game.answers > before);
	}

	@Test
	public void play() throws Exception {
		// setup() takes the activity through create, start and resume, so init and the charging
		// hooks run before the billing server is started.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Brasaria_Billing_Server.start(Brasaria_Statics.get_cfg_value("initBillingUrl"));
		try {
			buyAndWait(game, "gold_100", "金币", "100");
			buyAndWait(game, "vip_600", "VIP礼包", "600");
			buyAndWait(game, "gold_600", "金币", "999");
			game.onBackPressed();
			AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("exit dialog shown: " + exit.isShowing());
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs anything still queued on the main looper after the click, before isFinishing is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("exit confirmed, game finishing: " + game.isFinishing());
		} finally {
			Brasaria_Billing_Server.stop();
		}
	}
}

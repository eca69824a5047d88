/*
 * Robolectric tests of the channel's offline charge-unit lookup, SIM detection, exit dialog,
 * lifecycle forwarding and account switches. Each test starts from Brasaria_TestBase's activity
 * and SDK and reaches the channel through charging(). analyse puts a ChargeInfo holding only item
 * id and price in place and runs the offline lookup without paying.
 */
package brasaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;

import brasaria.android.info.ChargeInfo;
import brasaria.android.pay.Brasaria_Application;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_ChannelTest extends Brasaria_TestBase {

	private boolean analyse(String propId, String price) {
		ChargeInfo info = new ChargeInfo();
		info.setPropId(propId);
		info.setCurrencyPrice(price);
		Brasaria_Entry_Model.getInstance().mChargeInfo = info;
		return charging().Analysis_ChargrInfo(null);
	}

	@Test
	public void applicationStartHandsManifestIdsToMeizu() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Brasaria_Application);
		// Starting the Application must already have set MzGameCenterPlatform's app id and key.
		assertEquals("3112702", MzGameCenterPlatform.appId);
		assertEquals("b7b9a0e901fc9868", MzGameCenterPlatform.appKey);
	}

	@Test
	public void initTellsGameAndTakesShortName() {
		// Init must have reported success before the test body runs, so results holds exactly one
		// entry.
		assertEquals(Arrays.asList("init"), results);
		assertTrue(analyse("gold_100", "100"));
	}

	@Test
	public void offlineAnalysisWithSimNotReady() {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(charging().isCanUseSim(activity));
		// With no SIM, gold_600 and vip_600 at 600 still resolve, while gold_100 at 600 or 999 and
		// an unknown item at 1000 do not. Both item id and price must therefore match a table row.
		assertTrue(analyse("gold_600", "600"));
		assertTrue(analyse("vip_600", "600"));
		assertFalse(analyse("gold_100", "600"));
		assertFalse(analyse("gold_100", "999"));
		assertFalse(analyse("anything", "1000"));
		// This runs on the last analysed order, the unknown item at 1000, and still succeeds.
		assertTrue(charging().Analysis_ChargrInfo_old(null));
	}

	@Test
	public void offlineAnalysisWithReadySim() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		// Each pair is a SIM operator code and the type that getSimType must derive from it.
		String[][] operators = { { "310260", "OTHER" }, { "46000", "CMCC" }, { "46001", "CUM" }, { "46003", "CTM" } };
		for (String[] operator : operators) {
			shadowOf(tm).setSimOperator(operator[0]);
			// mSimType is computed only in init, so init runs again after each operator change.
			Brasaria_Entry_Model.getInstance().init(activity, this);
			assertEquals(operator[1], Brasaria_Statics.mSimType);
			assertTrue(operator[0], analyse("vip_600", "600"));
			assertFalse(operator[0], analyse("gold_100", "999"));
		}
	}

	@Test
	public void exitDialogCancelClosesAndConfirmFinishes() {
		assertTrue(charging().Exit());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Button clicks dismiss the dialog through the main looper, so the looper is idled before
		// isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// A second dialog is opened because the first is closed; its positive button must finish
		// the activity.
		charging().Exit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesThe3rdWithoutError() {
		ShadowLog.clear();
		charging().onStart();
		charging().onResume();
		charging().onPause();
		charging().onStop();
		charging().onRestart();
		charging().onConfigurationChanged(new Configuration());
		charging().onActivityResultBrasariaPay(1, 0, null);
		charging().Destroyed();
		// Eight forwarded calls must leave exactly eight logs under tag msg and no error-level log
		// under any tag.
		assertEquals(8, ShadowLog.getLogsForTag("msg").size());
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertTrue(item.msg, item.type < Log.ERROR);
	}

	@Test
	public void accountInterfacesAreOff() throws Exception {
		JSONObject enable = new JSONObject(charging().GetEnableInterface());
		assertFalse(enable.getBoolean("login"));
		assertFalse(enable.getBoolean("switchAccount"));
		assertFalse(enable.getBoolean("userCenter"));
		assertFalse(charging().Login());
	}
}

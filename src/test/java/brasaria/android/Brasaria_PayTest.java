/*
 * End-to-end payment tests against the local Brasaria_Billing_Server, with MzGameCenterPlatform's
 * next pay result chosen per test. They cover a paid order with its statistics log, an unpaid
 * order, redelivery of a saved paid order, an old order file, a missing network, a server error
 * code and a price with no charge unit. Saved orders are files whose names start with 0-brasaria-.
 */
package brasaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;

import brasaria.android.channels.Info.Brasaria_GetChargeInfo;
import brasaria.android.channels.m4c.Brasaria_4C_3rd;
import brasaria.android.channels.m4c.Brasaria_4C_Charging;
import brasaria.android.info.ChargeInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.server.Brasaria_Billing_Server;

public class Brasaria_PayTest extends Brasaria_TestBase {

	private boolean orderFileExists() {
		for (File f : activity.getFilesDir().listFiles())
			if (f.getName().startsWith("0-brasaria-"))
				return true;
		return false;
	}

	private JSONObject waitForLog() throws InterruptedException {
		// The log is sent on its own thread, so the test polls for it.
		waitFor(() -> !Brasaria_Billing_Server.logs.isEmpty());
		return Brasaria_Billing_Server.logs.get(0);
	}

	@Test
	public void paidPaymentSucceedsAndSendsLog() throws Exception {
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv("12");
		MzGameCenterPlatform.setNextPayResult(MzGameCenterPlatform.PAY_SUCCESS);
		// Success must leave no order file, one server order with the vip_600 charge unit, and a
		// type 16 log carrying that order number, role level 12 and amount 600.
		assertEquals("success:vip_600", payAndWait("vip_600", "600"));
		assertFalse(orderFileExists());
		String orderId = Brasaria_Billing_Server.orders.keySet().iterator().next();
		assertEquals("MZ_VIP_600", Brasaria_Billing_Server.orders.get(orderId).getString("chargeunitId"));
		JSONObject log = waitForLog();
		assertEquals("16", log.getString("logType"));
		assertEquals("role-notice-item", log.getString("logName"));
		assertEquals(orderId, log.getString("orderNo"));
		assertEquals(12, log.getInt("roleLevel"));
		assertEquals(1, log.getInt("roleVipLevel"));
		assertEquals(600, log.getInt("currencyAmount"));
	}

	@Test
	public void unpaidPaymentFailsAndDropsOrderFile() throws Exception {
		// With no chosen pay result, the payment fails with 102 after the server order is created,
		// and the file is removed.
		assertEquals("fail:102:gold_100", payAndWait("gold_100", "100"));
		assertFalse(orderFileExists());
		assertEquals(1, Brasaria_Billing_Server.orders.size());
	}

	@Test
	public void savedPaidOrderIsRedeliveredWithoutNewPayment() throws Exception {
		// Builds a saved order by hand: a real order from interface 0002 is parsed, completed with
		// name, count and price, saved through saveOrderId, and marked paid on the server.
		JSONObject res = Brasaria_GetChargeInfo.request(activity, "0002",
				new JSONObject().put("propId", "gold_600").put("currencyPrice", "600"));
		ChargeInfo saved = ChargeInfo.praseToChargeInfo("gold_600", "1", res.getJSONObject("options"));
		saved.setPropName("金币");
		saved.setPropCount("1");
		saved.setCurrencyPrice("600");
		Brasaria_Entry_Model.getInstance().mChargeInfo = saved;
		Brasaria_4C_Charging.saveOrderId();
		Brasaria_Billing_Server.markPaid(saved.getOrderId());

		// Paying for the same item must deliver the saved order: no new server order, the file
		// gone, a toast containing 补发, and a log naming the saved order id.
		assertEquals("success:gold_600", payAndWait("gold_600", "600"));
		assertEquals(1, Brasaria_Billing_Server.orders.size());
		assertFalse(orderFileExists());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("补发"));
		assertEquals(saved.getOrderId(), waitForLog().getString("orderNo"));
	}

	@Test
	public void orderFileOlderThanThreeDaysIsDeleted() throws Exception {
		// A hand-written order file with time=1 must be dropped rather than delivered; the payment
		// goes on to a fresh order and fails with 102.
		FileOutputStream fos = activity.openFileOutput("0-brasaria-20260101000000", Context.MODE_PRIVATE);
		fos.write("propId=gold_600\r\npropName=金币\r\npropPrice=600\r\npropCount=1\r\ntime=1\r\n".getBytes("UTF-8"));
		fos.close();
		assertEquals("fail:102:gold_600", payAndWait("gold_600", "600"));
		assertFalse(orderFileExists());
		assertEquals(1, Brasaria_Billing_Server.orders.size());
	}

	@Test
	public void noNetworkFailsWithoutOrder() throws Exception {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the payment fails with -5 and a toast, and no order is
		// requested.
		assertEquals("fail:-5:gold_600", payAndWait("gold_600", "600"));
		assertEquals("网络不可用，请打开网络后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(Brasaria_Billing_Server.orders.isEmpty());
	}

	@Test
	public void serverErrorCodeReachesGame() throws Exception {
		ChargeInfo info = new ChargeInfo();
		info.setPropId("");
		info.setCurrencyPrice("600");
		Brasaria_Entry_Model.getInstance().mChargeInfo = info;
		Brasaria_Statics.mChargingResult = this;
		// StartPay is called directly with a charge unit, skipping the offline lookup. With an
		// empty item id, the server's BAD_ORDER code must reach both the game and the end of the
		// toast.
		Brasaria_4C_3rd.StartPay("MZ_GOLD_600");
		// Entry 0 is the init result, so the test waits for a second entry.
		waitFor(() -> !results.subList(1, results.size()).isEmpty());
		assertEquals("fail:" + Brasaria_Billing_Server.BAD_ORDER + ":", results.get(1));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(String.valueOf(Brasaria_Billing_Server.BAD_ORDER)));
	}

	@Test
	public void priceWithoutChargeUnitFails() throws Exception {
		// Price 999 has no charge unit, so the payment fails with 101 before any order exists.
		assertEquals("fail:101:gold_600", payAndWait("gold_600", "999"));
		assertTrue(Brasaria_Billing_Server.orders.isEmpty());
	}
}

/*
 * Holds the data of one payment. Brasaria_Entry_Model.pay fills the item fields from the game's
 * request, and praseToChargeInfo builds an instance from the billing server's order reply. Order
 * id, charge type and combined price have only getters, so praseToChargeInfo is the only place
 * they are set.
 */
package brasaria.android.info;

import org.json.JSONObject;

/**
 * 一次计费的订单信息
 */
public class ChargeInfo {

	private String orderId;
	private String propId;
	private String propName;
	private String propDes;
	private String propCount;
	private String currencyPrice;
	private String currencyType;
	private String chargeType;
	private String combinePrice; // 单位：分
	private String virtualCoin;
	private String virtualCoinUnit;

	/**
	 * 解析计费服务器下发的订单
	 * @return 订单缺少计费所需的字段时为null
	 */
	public static ChargeInfo praseToChargeInfo(String propId, String currencyType, JSONObject res) {
		// An order is usable only when orderId, chargeType and combinePrice are all non-empty.
		// optString gives an empty string for a missing key, so a missing field and a blank field
		// both lead to null.
		if (res == null || res.optString("orderId").length() == 0 || res.optString("chargeType").length() == 0
				|| res.optString("combinePrice").length() == 0)
			return null;
		// Only the three order fields and the two passed values are set. Name, count, price and
		// coin fields stay null until the caller sets them, as the redelivery test does.
		ChargeInfo info = new ChargeInfo();
		info.propId = propId;
		info.currencyType = currencyType;
		info.orderId = res.optString("orderId");
		info.chargeType = res.optString("chargeType");
		info.combinePrice = res.optString("combinePrice");
		return info;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPropId() {
		return propId;
	}

	public void setPropId(String propId) {
		this.propId = propId;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public String getPropDes() {
		return propDes;
	}

	public void setPropDes(String propDes) {
		this.propDes = propDes;
	}

	public String getPropCount() {
		return propCount;
	}

	public void setPropCount(String propCount) {
		this.propCount = propCount;
	}

	public String getCurrencyPrice() {
		return currencyPrice;
	}

	public void setCurrencyPrice(String currencyPrice) {
		this.currencyPrice = currencyPrice;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getChargeType() {
		return chargeType;
	}

	public String getCombinePrice() {
		return combinePrice;
	}

	public void setVirtualCoin(String virtualCoin) {
		this.virtualCoin = virtualCoin;
	}

	public void setVirtualCoinUnit(String virtualCoinUnit) {
		this.virtualCoinUnit = virtualCoinUnit;
	}
}

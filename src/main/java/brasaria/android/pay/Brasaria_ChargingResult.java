/*
 * Game-side callback for the end of a payment; Brasaria_Statics passes the current order's item
 * id.
 */
package brasaria.android.pay;

/**
 * 游戏实现的计费结果回调
 */
public interface Brasaria_ChargingResult {

	void Brasaria_PaymentSuccess(String propId);

	void Brasaria_PaymentFail(int code, String msg, String propId);
}

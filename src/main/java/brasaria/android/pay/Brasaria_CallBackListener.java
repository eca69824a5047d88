/*
 * Game-side callback for the end of SDK initialization: success, or failure with a code.
 */
package brasaria.android.pay;

/**
 * 游戏实现的初始化回调
 */
public interface Brasaria_CallBackListener {

	void Brasaria_InitSuccess();

	void Brasaria_InitFail(int code);
}

/*
 * Connects the payment flow to a channel class that is reached only through reflection, and picks
 * the charge unit to pay for from an offline fee table. Init reads the table's format version and
 * the channel's list of short-name keys; Analysis_ChargrInfo then maps the current price and prop
 * id to a charge unit id and sets the pay type. Pay first scans private files written by
 * saveOrderId for an unexpired record of the same prop and, on a background thread, asks the
 * server whether that order was paid. The static handler then either reports the earlier order as
 * paid or starts the channel payment with the chosen charge unit id. Lifecycle, activity-result
 * and exit calls are forwarded to the channel class by method name.
 */
package brasaria.android.channels.m4c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Info.Brasaria_GetChargeInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_OfflineManager;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Channel implementation of Brasaria_Base_Charging; most work is delegated by reflection to
 * Brasaria_4C_3rd, while login, account switch, user center and float frame do nothing.
 */
public class Brasaria_4C_Charging extends Brasaria_Base_Charging{

	/**
	 * Charge unit id picked by the last successful Analysis_ChargrInfo call; static so the static
	 * pay_3rd, reached from the handler, can pass it to the channel. Both analysis methods clear
	 * it to null first.
	 */
	private static String chargeunitId;
	/**
	 * Stays 0 until an analysis succeeds and sets PayType_3rd; neither analysis method resets it,
	 * so a value from an earlier success carries over to later Pay calls.
	 */
	private int mPayType=0;
	private String chargeTime;
	private static final int PayType_3rd = 5;
	/**
	 * Message codes the background order check sends to mHandler; every failure, including no
	 * matching record, uses mQueryOrderFail so the flow falls back to a new payment.
	 */
	private static final int mQueryOrderSuccess = 1000;
	private static final int mQueryOrderFail = 1001;
	/**
	 * Format of the offline fee table, read once in Init; only the value 2 selects
	 * Analysis_ChargrInfo_v2.
	 */
	private int offlineManagerVersion;
	/**
	 * Short-name keys returned by the channel's channelInit; null when that call failed, and then
	 * no offline lookup can go through them.
	 */
	private String[] shortNameKey;
	/**
	 * Values of the order file being read by reSubmittedOrder; static and overwritten for each
	 * file, so QueryOrder relies on the scan stopping right after the match to see the matched
	 * file's values.
	 */
	static String mPropId;
	static String mPropName;
	static String mPropPrice;
	static String mPropCount;
	/**
	 * Time-stamp digits plus two random characters, rebuilt on every Pay call.
	 */
	private String sdkOrderId;
	/**
	 * Created with the no-argument constructor, so it dispatches on the Looper of the thread that
	 * initialized this class; the order-check thread posts here so the UI work runs there rather
	 * than on the background thread.
	 */
	private static Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The loading view shown by reSubmittedOrder is closed first, whichever result
			// arrives.
			Brasaria_Loading.stop_Loading();
			switch (msg.what) {
			case mQueryOrderFail:
				// No earlier paid order was confirmed, so a new payment starts with chargeunitId.
				pay_3rd();
				break;
			case mQueryOrderSuccess:
				Brasaria_Toast.makeText_ex("即将补发之前成功订单，请查收！本次无需再进行支付！", Toast.LENGTH_LONG);
				// The earlier order was confirmed as paid, so success is reported without starting
				// a new payment.
				Brasaria_Statics.PaymentSuccess();
				break;
			}
		}
		
	};
	@Override
	public void Init() {
		// Reads the fee table version before the short-name keys; failures the two helpers do not
		// catch themselves land here and are reported as an init failure with code 0.
		try {
			offlineManagerVersion=getOfflineManagerVersion();
			Logs.i("msg", "offlineManagerVersion == "+offlineManagerVersion);
			shortNameKey=channelInit(Brasaria_Entry_Model.mActivity);
		} catch (Exception e) {
			e.printStackTrace();
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(0);
			Logs.e("info", "4c sdk init fail, e == "+e);
		}
	}
	
	/**
	 * 通过反射获取OfflineManager的版本号
	 * 
	 * @return 默认返回版本号为1
	 */
	private int getOfflineManagerVersion() {
		// Reads the public static field offlineFeeIdVersion by name; any of the caught reflection
		// failures falls through to 1, which keeps Analysis_ChargrInfo on the old parser.
		try {
			Class<?> brasaria_OfflineManager_Class = Class
					.forName("brasaria.android.pay.Brasaria_OfflineManager");
			Field mVersion = brasaria_OfflineManager_Class
					.getField("offlineFeeIdVersion");
			return mVersion.getInt(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return 1;
	}
	/**
	 * Calls the static channelInit(Activity) of the channel class by reflection and returns its
	 * String array; any failure returns null, which Init stores as is.
	 */
	private String[] channelInit(Activity act){
		Class<?> channel;
		String[] ss=null;
		try {
			Logs.i("msg", "channelInit");
			channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_init = channel.getDeclaredMethod("channelInit", new Class[]{Activity.class});
			ss=(String[]) channel_init.invoke(null, new Object[]{act});
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "channelInit is error, e == "+e);
		}
		return ss;
	}
	@Override
	public boolean Pay() {
		// Removing '-', ' ' and ':' from the time stamp leaves its digits, then two random
		// characters are appended.
		sdkOrderId=Brasaria_Statics.getTimeDate().replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "")+Brasaria_Statics.CreateRandomString(2);
		Logs.i("info", "sdkOrderId == "+sdkOrderId);
		chargeTime=Brasaria_Statics.getTimeDate();
		Logs.i("info", "chargeTime == "+chargeTime);
		try {
			// Only PayType_3rd does anything; with mPayType still 0 no payment starts, yet true is
			// returned.
			switch (mPayType) {
			case PayType_3rd:
				// The payment itself starts later from mHandler, once the order-file check on the
				// background thread finishes.
				reSubmittedOrder();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "4C Pay is error, e == "+e);
			Brasaria_Statics.PaymentFail(102);
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_pay_fail"), Toast.LENGTH_SHORT);
		}
		// Always true, even when the catch above reported a failure.
		return true;
	}
	
	
	/**
	 * Static so the static handler can call it; invokes StartPay(String) on the channel class with
	 * the charge unit id, and reports failure code 102 with a toast if the reflective call fails.
	 */
	private static void pay_3rd(){
		Class<?> channel;
		try {
			Logs.i("msg", "pay_3rd");
			channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_startPay = channel.getDeclaredMethod("StartPay", new Class[]{String.class});
			channel_startPay.invoke(null, new Object[]{chargeunitId});
		} catch (Exception e) {
			e.printStackTrace();
			Brasaria_Statics.PaymentFail(102);
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_pay_fail"), Toast.LENGTH_SHORT);
			Logs.e("msg", "pay_3rd is error, e == "+e);
		}
	}
	@Override
	public boolean Login() {
		return false;
	}

	@Override
	public void SwitchAccount() {
	}

	@Override
	public void Goto_UserCenter() {
	}

	@Override
	public void logout() {
	}

	@Override
	public boolean Analysis_ChargrInfo(JSONObject data) {
		// Any version other than 2, including the fallback 1, uses the old parser.
		if(offlineManagerVersion==2){
			return Analysis_ChargrInfo_v2(data);
		}
		return Analysis_ChargrInfo_old(data);
	}
	
	/**
	 * Walks price, then short-name key, then prop key to a charge unit in the offline table; only
	 * offline calls with null data can succeed, and non-null data returns false.
	 */
	public boolean Analysis_ChargrInfo_old(JSONObject data) {
		chargeunitId=null;
		boolean isok=false;
		if(data==null){
			Logs.i("info", "offine analysis");
			// An empty offline table skips every lookup and returns false.
			if (Brasaria_OfflineManager.getInstance().mMap.size() > 0) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map_payShortNames = (HashMap<String, Object>) Brasaria_OfflineManager.getInstance().mMap.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
				if(map_payShortNames==null){
					Logs.i("info", "price is not found in offline_fee.cfg");
					return false;
				}
				// Without a ready SIM only the first short-name key is tried, and the result is
				// returned at once.
				if(!isCanUseSim(Brasaria_Entry_Model.mActivity)){
					Logs.i("msg", "simcard is not ready, use other pay...");
					if (shortNameKey!=null) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> psName = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[0]);
						if (psName!=null) {
							Brasaria_OfflineManager.chargeUnit mchargeUnit=null;
							// An inner map with exactly one entry is read under the fixed key
							// "gamepropId" whatever the prop id; otherwise the prop id is the key.
							// For example {"gamepropId": u} gives u, while {"101": u1, "102": u2}
							// with prop id "102" gives u2.
							if(psName.size()==1)
								mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get("gamepropId");
							else
								mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
							if(mchargeUnit!=null){
								// A null chargeunitId throws inside trim, which is caught here and
								// makes the lookup fail.
								try {
									chargeunitId=mchargeUnit.chargeunitId.trim();
									mPayType = PayType_3rd;
									return true;
								} catch (Exception e) {
									e.printStackTrace();
									return false;
								}
							}else
								return false;
						}else
							return false;
					}else
						return false;
				}else{
					// With a ready SIM the branch follows mSimType; each carrier first looks up
					// its own short name, and the first short-name key is tried only when that
					// entry is absent.
					if ("CMCC".equals(Brasaria_Statics.mSimType)) {// 移动卡
						@SuppressWarnings("unchecked")
						HashMap<String, Object> psName = (HashMap<String, Object>) map_payShortNames
								.get("YOUXIJIDIDANJISDK");
						if(psName==null){
							if (shortNameKey!=null) {
								psName = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[0]);
								if (psName!=null) {
									Brasaria_OfflineManager.chargeUnit mchargeUnit=null;
									if(psName.size()==1)
										mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get("gamepropId");
									else
										mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
									if(mchargeUnit!=null){
										try {
											chargeunitId=mchargeUnit.chargeunitId.trim();
											isok=true;
											mPayType = PayType_3rd;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}else{
							if(psName.size()==1){
								Brasaria_OfflineManager.chargeUnit mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(
										"gamepropId");
							}else{
								Brasaria_OfflineManager.chargeUnit mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(
										Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
							}
						}
					} else if ("CUM".equals(Brasaria_Statics.mSimType)) {//联通卡
						@SuppressWarnings("unchecked")
						HashMap<String, Object> psName = (HashMap<String, Object>) map_payShortNames.get("UNIPAYSDK");
						if(psName!=null){//如果有UNIPAY
							if(psName.size()==1){
								Brasaria_OfflineManager.chargeUnit mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(
										"gamepropId");
							}else{
								Brasaria_OfflineManager.chargeUnit mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(
										Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
							}
						}else{
							if (shortNameKey!=null) {
								psName = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[0]);
								if (psName!=null) {
									Brasaria_OfflineManager.chargeUnit mchargeUnit=null;
									if(psName.size()==1)
										mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get("gamepropId");
									else
										mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
									if(mchargeUnit!=null){
										try {
											chargeunitId=mchargeUnit.chargeunitId.trim();
											isok=true;
											mPayType = PayType_3rd;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					} else if ("CTM".equals(Brasaria_Statics.mSimType)) {//电信卡
						@SuppressWarnings("unchecked")
						HashMap<String, Object> psName = (HashMap<String, Object>) map_payShortNames.get(
								"DIANXINAIYOUXIDANJISDK");
						if(psName==null){
							if (shortNameKey!=null) {
								psName = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[0]);
								if (psName!=null) {
									Brasaria_OfflineManager.chargeUnit mchargeUnit=null;
									if(psName.size()==1)
										mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get("gamepropId");
									else
										mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
									if(mchargeUnit!=null){
										try {
											chargeunitId=mchargeUnit.chargeunitId.trim();
											isok=true;
											mPayType = PayType_3rd;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}else{
							if(psName.size()==1){
								Brasaria_OfflineManager.chargeUnit mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(
										"gamepropId");
							}else{
								Brasaria_OfflineManager.chargeUnit mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(
										Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
							}
						}
					} else {
						// Any other SIM type goes straight to the first short-name key.
						if (shortNameKey!=null) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> psName = (HashMap<String, Object>) map_payShortNames.get(shortNameKey[0]);
							if (psName!=null) {
								Brasaria_OfflineManager.chargeUnit mchargeUnit=null;
								if(psName.size()==1)
									mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get("gamepropId");
								else
									mchargeUnit=(Brasaria_OfflineManager.chargeUnit) psName.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								if(mchargeUnit!=null){
									try {
										chargeunitId=mchargeUnit.chargeunitId.trim();
										isok=true;
										mPayType = PayType_3rd;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
		// isok is still false on every path that did not reach a successful trim.
		Logs.i("info", "4C Analysis_ChargrInfo_old, mPayType == "+mPayType);
		return isok;
	}
	
	/**
	 * 新版本解析计费信息
	 * @param data 
	 * 				计费信息，为null时离线解析
	 * @return 是否解析成功
	 */
	private boolean Analysis_ChargrInfo_v2(JSONObject data) {
		// Unlike the old parser, no single-entry "gamepropId" rule applies here; every inner map
		// is keyed by the prop id.
		chargeunitId = null;
		if(data==null){
			Logs.i("info", "offine analysis");
			if (Brasaria_OfflineManager.getInstance().mMap.size() > 0) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map_payShortNames = (HashMap<String, Object>) Brasaria_OfflineManager.getInstance().mMap
						.get(Brasaria_Entry_Model.getInstance().mChargeInfo
								.getCurrencyPrice());
				if (map_payShortNames == null) {
					Logs.i("info", "price is not found in offline_fee.cfg");
					return false;
				}
				if (!isCanUseSim(Brasaria_Entry_Model.mActivity)) {
					Logs.i("msg","simcard is not ready, use other pay...");
					if (shortNameKey != null) {
						// Tries each short-name key in array order and stops at the first whose
						// map holds a unit for the prop id; with keys {"A","B"} where only B's map
						// has the prop, B's unit is used.
						for (int i = 0; i < shortNameKey.length; i++) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> psName = (HashMap<String, Object>) map_payShortNames
									.get(shortNameKey[i]);
							if (psName != null) {
								Brasaria_OfflineManager.chargeUnit mchargeUnit = 
										(Brasaria_OfflineManager.chargeUnit) 
										psName.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
								if (mchargeUnit != null) {
									try {
										chargeunitId = mchargeUnit.chargeunitId.trim();
										mPayType = PayType_3rd;
										return true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} 
						}
					} else
						return false;
					// Reached when no key yielded a unit.
					return false;
				} else {
					if ("CMCC".equals(Brasaria_Statics.mSimType)) {// 移动卡
						@SuppressWarnings("unchecked")
						HashMap<String, Object> psName = (HashMap<String, Object>) map_payShortNames
								.get("YOUXIJIDIDANJISDK");
						if (psName != null) {// 如果有YOUXIJIDIDANJI支付点
							Brasaria_OfflineManager.chargeUnit mchargeUnit =
									(Brasaria_OfflineManager.chargeUnit) 
									psName.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						} 
						// The result in this branch comes only from this ordered scan of the
						// short-name keys.
						if (shortNameKey != null) {
							for (int i = 0; i < shortNameKey.length; i++) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> psName2 = (HashMap<String, Object>) map_payShortNames
										.get(shortNameKey[i]);
								if (psName2 != null) {
									Brasaria_OfflineManager.chargeUnit mchargeUnit =
											(Brasaria_OfflineManager.chargeUnit) psName2
											.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
									if (mchargeUnit != null) {
										try {
											chargeunitId = mchargeUnit.chargeunitId.trim();
											mPayType = PayType_3rd;
											return true;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					} else if ("CUM".equals(Brasaria_Statics.mSimType)) {// 联通卡
						@SuppressWarnings("unchecked")
						HashMap<String, Object> psName = (HashMap<String, Object>) map_payShortNames
								.get("UNIPAYSDK");
						if (psName != null) {// 如果有UNIPAYSDK支付点
							Brasaria_OfflineManager.chargeUnit mchargeUnit =
									(Brasaria_OfflineManager.chargeUnit) 
									psName.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						}
						if (shortNameKey != null) {
							for (int i = 0; i < shortNameKey.length; i++) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> psName2 = (HashMap<String, Object>) map_payShortNames
										.get(shortNameKey[i]);
								if (psName2 != null) {
									Brasaria_OfflineManager.chargeUnit mchargeUnit =
											(Brasaria_OfflineManager.chargeUnit) psName2
											.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
									if (mchargeUnit != null) {
										try {
											chargeunitId = mchargeUnit.chargeunitId.trim();
											mPayType = PayType_3rd;
											return true;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					} else if ("CTM".equals(Brasaria_Statics.mSimType)) {// 电信卡
						@SuppressWarnings("unchecked")
						HashMap<String, Object> psName = (HashMap<String, Object>) map_payShortNames
								.get("DIANXINAIYOUXIDANJISDK");
						if (psName != null) {// 如果有DIANXINAIYOUXIDANJI支付点
							Brasaria_OfflineManager.chargeUnit mchargeUnit =
									(Brasaria_OfflineManager.chargeUnit) 
									psName.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
						} 
						if (shortNameKey != null) {
							for (int i = 0; i < shortNameKey.length; i++) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> psName2 = (HashMap<String, Object>) map_payShortNames
										.get(shortNameKey[i]);
								if (psName2 != null) {
									Brasaria_OfflineManager.chargeUnit mchargeUnit =
											(Brasaria_OfflineManager.chargeUnit) psName2
											.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
									if (mchargeUnit != null) {
										try {
											chargeunitId = mchargeUnit.chargeunitId.trim();
											mPayType = PayType_3rd;
											return true;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					} else {
						// Any other SIM type uses the same ordered scan.
						if (shortNameKey != null) {
							for (int i = 0; i < shortNameKey.length; i++) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> psName = (HashMap<String, Object>) map_payShortNames
										.get(shortNameKey[i]);
								if (psName != null) {
									Brasaria_OfflineManager.chargeUnit mchargeUnit =
											(Brasaria_OfflineManager.chargeUnit) psName
											.get(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
									if (mchargeUnit != null) {
										try {
											chargeunitId = mchargeUnit.chargeunitId.trim();
											mPayType = PayType_3rd;
											return true;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			}
			// Reached with an empty offline table or when no key matched.
			return false;
		}
		// Data passed by the caller is not parsed by this version; only the offline lookup can
		// succeed.
		return false;
	}
	
	@Override
	public String GetEnableInterface() {
		// Passes three false flags to the shared helper.
		return Brasaria_Statics.GetEnableInterface(false, false,false);
	}

	@Override
	public void ShowFloatFrame() {
	}

	@Override
	public void CloseFloatFrame() {
	}

	/**
	 * 生命周期onStart
	 */
	@Override
	public void onStart() {
		// Each lifecycle hook looks up the channel class and a static method of the same name
		// taking the activity on every call; errors are logged and never reach the caller.
		try {
			Logs.i("msg", "onStart");
			Class<?> channel=Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_onStart = channel.getDeclaredMethod("onStart", new Class[]{Activity.class});
			channel_onStart.invoke(null, new Object[]{Brasaria_Entry_Model.mActivity});
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "onStart is error, e == "+e);
		}
	}

	/**
	 * 生命周期onResume
	 */
	@Override
	public void onResume() {
		try {
			Logs.i("msg", "onResume");
			Class<?> channel=Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_onResume = channel.getDeclaredMethod("onResume", new Class[]{Activity.class});
			channel_onResume.invoke(null, new Object[]{Brasaria_Entry_Model.mActivity});
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "onResume is error, e == "+e);
		}
	}

	/**
	 * 生命周期onPause
	 */
	@Override
	public void onPause() {
		try {
			Logs.i("msg", "onPause");
			Class<?> channel=Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_onPause = channel.getDeclaredMethod("onPause", new Class[]{Activity.class});
			channel_onPause.invoke(null, new Object[]{Brasaria_Entry_Model.mActivity});
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "onPause is error, e == "+e);
		}
	}

	/**
	 * 生命周期onStop
	 */
	@Override
	public void onStop() {
		try {
			Logs.i("msg", "onStop");
			Class<?> channel=Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_onStop = channel.getDeclaredMethod("onStop", new Class[]{Activity.class});
			channel_onStop.invoke(null, new Object[]{Brasaria_Entry_Model.mActivity});
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "onStop is error, e == "+e);
		}
	}
	
	/**
	 * 生命周期onRestart
	 */
	@Override
	public void onRestart() {
		try {
			Logs.i("msg", "onRestart");
			Class<?> channel=Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_onRestart = channel.getDeclaredMethod("onRestart", new Class[]{Activity.class});
			channel_onRestart.invoke(null, new Object[]{Brasaria_Entry_Model.mActivity});
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "onRestart is error, e == "+e);
		}
	}
	
	/**
	 * 生命周期onConfigurationChanged
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			Logs.i("msg", "onConfigurationChanged");
			Class<?> channel=Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			// This hook also passes the new Configuration after the activity.
			Method channel_onConfigurationChanged = channel.getDeclaredMethod("onConfigurationChanged", new Class[]{Activity.class, Configuration.class});
			channel_onConfigurationChanged.invoke(null, new Object[]{Brasaria_Entry_Model.mActivity, newConfig});
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "onConfigurationChanged is error, e == "+e);
		}
	}
	
	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode,
			Intent data) {
		try {
			Logs.i("msg", "onActivityResultBrasariaPay");
			Class<?> channel=Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			// The int codes are boxed for invoke and matched to the int.class parameters.
			Method channel_onActivityResultBrasariaPay = channel.getDeclaredMethod("onActivityResultBrasariaPay", new Class[]{Activity.class, int.class, int.class, Intent.class});
			channel_onActivityResultBrasariaPay.invoke(null, new Object[]{Brasaria_Entry_Model.mActivity, requestCode, resultCode, data});
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "onActivityResultBrasariaPay is error, e == "+e);
		}
	}
	
	@Override
	public void Destroyed() {
		try {
			Logs.i("msg", "Destroyed");
			Class<?> channel=Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			// The channel method is named onDestroy, not Destroyed.
			Method channel_Destroyed = channel.getDeclaredMethod("onDestroy", new Class[]{Activity.class});
			channel_Destroyed.invoke(null, new Object[]{Brasaria_Entry_Model.mActivity});
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "Destroyed is error, e == "+e);
		}
	}

	@Override
	public boolean Exit() {
		try {
			Logs.i("msg", "Exit");
			Class<?> channel=Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_Exit = channel.getDeclaredMethod("Exit", new Class[]{Activity.class});
			// The channel returns a Boolean; false, a null result (which fails unboxing) or any
			// reflection failure shows the Brasaria_4C_Exit dialog instead.
			boolean b=(Boolean) channel_Exit.invoke(null, new Object[]{Brasaria_Entry_Model.mActivity});
			if(!b)
				new Brasaria_4C_Exit(Brasaria_Entry_Model.mActivity, 0).show();
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "Exit is error, e == "+e);
			new Brasaria_4C_Exit(Brasaria_Entry_Model.mActivity, 0).show();
		}
		// Always true, whichever exit path was taken.
		return true;
	}

	
	/**
	 * Records the current order in a private file named "0-brasaria-" plus the order id, as
	 * key=value lines that reSubmittedOrder later reads back with Properties.
	 */
	public static void saveOrderId(){
		try {
			String orderid=Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
			String propname;
			// A count of "1" keeps the bare name; any other count is prefixed, so count "5" and
			// name "Gem" give "5Gem".
			if("1".equals(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount()))
				propname=Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
			else
				propname=Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount()+Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
			StringBuffer sb=new StringBuffer();
			sb.append("propId="+Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId()+"\r\n");
			sb.append("propName="+propname+"\r\n");
			sb.append("propPrice="+Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice()+"\r\n");
			sb.append("propCount="+Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount()+"\r\n");
			// Wall-clock milliseconds; reSubmittedOrder measures its three-day limit from this
			// value.
			sb.append("time="+System.currentTimeMillis()+"\r\n");
			Logs.i("msg", "saveOrderId, ["+orderid+"]\r\n"+"["+sb.toString()+"]");
			// MODE_PRIVATE creates or overwrites the file, so saving the same order id twice keeps
			// only the latest record.
			FileOutputStream fos = Brasaria_Entry_Model.mActivity.openFileOutput("0-brasaria-"+orderid, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			// getBytes uses the platform default charset, UTF-8 on Android; getPropertyString
			// decodes the read-back text as UTF-8 to match.
			dos.write(sb.toString().getBytes());
			dos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "SaveDataToPhone is err , e == "+e);
		}
	}
	
	public static void deleteOrderId(String orderid){
		try {
			// deleteFile returns false when no such file exists, which is only logged.
			boolean b=Brasaria_Entry_Model.mActivity.deleteFile("0-brasaria-"+orderid);
			Logs.i("msg", "delete["+orderid+"] = "+b);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void reSubmittedOrder(){
		// Shown without cancel; mHandler closes it when the background check ends.
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "支付准备中...", false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					boolean isquery=false;
					// Lists every entry in the app's files directory; only names containing the
					// prefix are treated as order records.
					File[] files=getOrderIdFiles();
					if(files!=null&&files.length>0){
						for (File f : files) {
							String orderId="";
							String filename=f.getName();
							if(filename.contains("0-brasaria-")){
								// 11 is the length of "0-brasaria-", so "0-brasaria-ABC" gives
								// order id "ABC".
								orderId=filename.substring(11);
								Logs.i("msg", "reSubmittedOrder, orderId == "+orderId);
								FileInputStream fis = new FileInputStream(f);
								Properties props=new Properties();
								// A missing or non-numeric time field throws below and ends the
								// whole scan in the outer catch, which falls back to a new
								// payment.
								props.load(fis);
								mPropId=getPropertyString(props, "propId");
								mPropName=getPropertyString(props, "propName");
								mPropPrice=getPropertyString(props, "propPrice");
								mPropCount=getPropertyString(props, "propCount");
								String time=getPropertyString(props, "time");
								Logs.i("msg", "reSubmittedOrder, mPropId == "+mPropId+
										", mPropName == "+mPropName+", mPropPrice == "+mPropPrice+
										", mPropCount == "+mPropCount+", time == "+time);
								long t=Long.parseLong(time);
								boolean isdelete=false;
								// 超过三天的订单文件删除
								if((System.currentTimeMillis()-t)>259200000L){
									Logs.i("msg", "["+orderId+"] is timeout, delete it...");
									deleteOrderId(orderId);
									isdelete=true;
								}
								// Only an unexpired record for the prop being bought is checked,
								// and the scan stops at the first one so the static mProp fields
								// still hold that file's values when QueryOrder uses them.
								if(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId().equals(mPropId)&&!isdelete){
									isquery=true;
									// QueryOrder runs on this background thread and posts its own
									// result to mHandler, so no message is sent here.
									QueryOrder(orderId);
									break;
								}
							}
						}
						// Files exist but none matched.
						if(!isquery){
							Logs.i("msg", "it has not orderfiles in datafiles...");
							mHandler.sendEmptyMessage(mQueryOrderFail);
						}
					}else{
						Logs.i("msg", "it has not files in datafiles...");
						mHandler.sendEmptyMessage(mQueryOrderFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(mQueryOrderFail);
				}
			}
		}).start();
	}
	private void QueryOrder(String orderid) {
		JSONObject optionsObject=new JSONObject();
		try {
			optionsObject.put("orderId", nullToEmpty(orderid));
			// Server request with code "0003" carrying the order id; a null response counts as not
			// paid.
			JSONObject res=Brasaria_GetChargeInfo.request(Brasaria_Entry_Model.mActivity, "0003", optionsObject);
			if(res!=null){
				Logs.i("msg", "result == "+res);
				JSONObject common=res.getJSONObject("common");
				int status=common.getInt("status");
				int reset=common.getInt("reset");
				int payCode=res.getJSONObject("options").getInt("payCode");
				// Only status 0, reset 21000 and payCode 1 together count as a paid order; a
				// missing key throws a JSONException and ends in the fail message.
				if(status==0&&reset==21000&&payCode==1){
					// The file is deleted before the success log and message, so a later Pay does
					// not confirm the same order again.
					deleteOrderId(orderid);
					// mPropPrice comes from the matched file; a non-numeric value throws and sends
					// the fail message.
					int price=Integer.parseInt(mPropPrice);
					sendPaymentSuccessLog(orderid, mPropId, mPropName, price, mPropCount);
					mHandler.sendEmptyMessage(mQueryOrderSuccess);
				}else
					mHandler.sendEmptyMessage(mQueryOrderFail);
			}else
				mHandler.sendEmptyMessage(mQueryOrderFail);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(mQueryOrderFail);
		}
	}
	/**
	 * Puts an empty string instead of null into the JSON request.
	 */
	private String nullToEmpty(String arg){
		if(arg==null)
			return "";
		return arg;
	}
	private String getPropertyString(Properties props,String key){
		// Properties.load decodes bytes as ISO-8859-1, so re-encoding as ISO-8859-1 and decoding
		// as UTF-8 restores the UTF-8 text saveOrderId wrote; for a missing key the value is null,
		// the conversion throws, and null is returned.
		String value=props.getProperty(key);
		try {
			value=new String(value.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * Returns null when the directory is missing or listing fails; reSubmittedOrder treats null
	 * like an empty list.
	 */
	private File[] getOrderIdFiles(){
		try {
			File dir=Brasaria_Entry_Model.mActivity.getFilesDir();
			if(dir.exists()){
				return dir.listFiles();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("msg", "getOrderIdFiles is error, e == "+e);
		}
		return null;
	}
	  /**
	    * 判断是否可以使用sim卡
	    * @param con
	    * @return true:表示可以，false:表示不可以
	    */
	   public boolean isCanUseSim(Context con) {
	    // Only SIM_STATE_READY counts as usable; any other state or an exception returns false,
	    // which sends offline analysis to the short-name keys without the carrier lookup.
	    try {

	     TelephonyManager mgr = (TelephonyManager) con
	       .getSystemService(Context.TELEPHONY_SERVICE);
	     return TelephonyManager.SIM_STATE_READY == mgr
	       .getSimState();

	    } catch (Exception e) {
	     
	     e.printStackTrace();
	    }
	    return false;

	   }
	   /**
		 * 支付成功log打印
		 * @param orderId
		 * @param propId
		 * @param propName
		 * @param propPrice
		 * @param propCount
		 */
		public static void sendPaymentSuccessLog(String orderId, String propId,
				String propName, int propPrice, String propCount) {
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			// Each level defaults to 1 when the game info value is absent per IsNull or is not an
			// integer.
			int roleLv = 1;
			int roleVipLv = 1;
			try {
				if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv()))
					roleLv = Integer.parseInt(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv()))
					roleVipLv = Integer.parseInt(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			logValue.put("orderNo", orderId);
	        logValue.put("roleLevel", roleLv);
	        logValue.put("roleVipLevel", roleVipLv);
			// Fixed currency type "1"; the event is sent under the ids "16" and
			// "role-notice-item".
			logValue.put("currencyType", "1");
			logValue.put("currencyAmount", propPrice);
			logValue.put("itemId", propId);
			logValue.put("itemName", propName);
			logValue.put("itemCount", propCount);
			Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("16",
					"role-notice-item", logValue);
		}

}

/*
 * Connects the shared Brasaria payment flow to the Meizu game SDK for one channel. At application
 * start, channelApplicationInit reads the app id, key and secret from manifest metadata and
 * initialises the SDK with them; channelInit then reports success and returns the channel's pay
 * type. A purchase enters at StartPay, which asks the game server for an order through
 * Brasaria_GetChargeInfo, rebuilds the shared mChargeInfo from the reply and calls pay. pay signs
 * a request bundle built from that shared mChargeInfo, saves the order id, and maps the SDK's
 * result code onto Brasaria_Statics success or failure callbacks.
 */
package brasaria.android.channels.m4c;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;
import com.meizu.gamesdk.utils.MD5Utils;

import org.json.JSONObject;

import brasaria.android.channels.Info.Brasaria_GetChargeInfo;
import brasaria.android.info.ChargeInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

public class Brasaria_4C_3rd {

    /**
     * These three fields are filled by readGameID and stay null until it runs, or when reading the
     * metadata fails before they are set.
     */
    private static String appId;   //商户ID
    private static String appKey;  //游戏key
    /**
     * Used only as the suffix of the string hashed in generatePayInfo; it is never put into the
     * pay bundle itself.
     */
    private static String appSecret;  //秘钥，用于sign签名
    /**
     * Returned as-is by channelInit.
     */
    private final static String[] mPayType = {"pcmeizu"}; //具体渠道值pcmeizu

    /**
     * Returns the fixed string "main" whatever the inputs are.
     */
    public static String channelattachBaseContext(Application application, Context base) {
        return "main";
    }

    public static void channelApplicationInit(Application application, Context con) {
        // Must come before init, which takes appId and appKey; if reading failed, init receives
        // whatever was set before the failure, or null if nothing was.
        readGameID(con);
        MzGameCenterPlatform.init(con, appId, appKey);
    }


    public static String[] channelInit(final Activity con) {

        // Reports initialisation success at once, with no SDK call, then returns the channel's pay
        // types.
        Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
        return mPayType;
    }

    /**
     * The lifecycle hooks from here to onDestroy do nothing for this channel.
     */
    public static void onStart(Activity con) {
    }

    public static void onResume(Activity con) {
    }

    public static void onPause(Activity con) {
    }

    public static void onStop(Activity con) {
    }

    public static void onRestart(Activity con) {
    }

    public static void onConfigurationChanged(Activity con,
                                              Configuration newConfig) {
    }

    public static void onActivityResultBrasariaPay(Activity con, int requestCode,
                                                  int resultCode, Intent data) {
    }

    public static void onDestroy(Activity con) {
    }

    /**
     * Always returns false and does nothing else.
     */
    public static boolean Exit(Activity con) {
        return false;
    }


    //读取游戏appid，appkey，appsecret
    private static void readGameID(Context con) {
        // Any failure here, such as absent metadata or an AppID shorter than eight characters,
        // throws inside the try and is only logged, leaving the later fields unset.
        ApplicationInfo appInfo = null;
        try {
            appInfo = con.getPackageManager().getApplicationInfo(con.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                appId = appInfo.metaData.getString("AppID");   //截取
                // Keeps only the characters after the first eight of the stored value; a stored
                // value of length 12 becomes its last four characters.
                appId = appId.substring(8);
                appKey = appInfo.metaData.getString("AppKey");
                appSecret = appInfo.metaData.getString("AppSecret");
            }
            Log.i("msg", "appId == " + appId + ", appKey == " + appKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e("msg", "readGameID is error, e == " + e);
        }
    }

    /**
     * Reads everything from the shared mChargeInfo, so StartPay must already have replaced it with
     * the server's order before this runs.
     */
    private static Bundle generatePayInfo() {

        long createTime = System.currentTimeMillis();  //创建订单时间
        // The same order id fills both the user info field and the cp order id.
        String cpUserInfo = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(); //拿订单给cpuserinfo

        // The combine price is in hundredths: "600" becomes 6.0 and is sent as "6.0"; a
        // non-numeric value throws NumberFormatException out to the caller.
        float price = Float.parseFloat(Brasaria_Entry_Model.getInstance().mChargeInfo.getCombinePrice()) / 100.0f;
        String totalPrice = String.valueOf(price);

        String orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();

        String productId = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId();
        String productSubject = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();

        // Keys appear in alphabetical order joined by &, followed by a colon and the secret;
        // pay_type and product_body are fixed to 0 and empty, as in the bundle. Each value here
        // must equal the one put in the bundle below, or the signature covers different data than
        // is sent.
        String string = "app_id=" + appId + "&"
                + "cp_order_id=" + orderId + "&"
                + "create_time=" + createTime + "&"
                + "pay_type=0" + "&"
                + "product_body=" + "" + "&"
                + "product_id=" + productId + "&"
                + "product_subject=" + productSubject + "&"
                + "total_price=" + totalPrice + "&"
                + "user_info=" + cpUserInfo
                + ":" + appSecret;
        // MD5 digest of the whole string, computed by the SDK's helper.
        String sign = MD5Utils.sign(string);
        String signType = "md5";

        Bundle bundle = new Bundle();
        bundle.putString("orderAppid", appId);
        bundle.putString("cpInfo", cpUserInfo);
        bundle.putString("amount", totalPrice);
        bundle.putString("orderId", orderId);
        bundle.putString("productBody", "");
        bundle.putString("productId", productId);
        bundle.putString("productSubject", productSubject);
        bundle.putInt("payType", 0);
        bundle.putString("sign", sign);
        bundle.putString("signType", signType);
        bundle.putBoolean("dis_sms", true); //禁用短信方式支付
        bundle.putLong("createTime", createTime);
        bundle.putInt("payChannel", 0);

        return bundle;
    }

    public static void pay(final Activity con) {

        final Bundle payInfo = generatePayInfo();
        if (payInfo == null) {
            Brasaria_Statics.PaymentFail(100);
        } else {
            // The order id is saved before the SDK call, and every result branch below deletes it
            // again, whether the payment succeeded or not.
            Brasaria_4C_Charging.saveOrderId();

            MzGameCenterPlatform.singlePay(con, payInfo, new MzPayListener() {

                @Override
                public void onPayResult(int code, Bundle info, String errorMsg) {

                    // The order id returned by the SDK is only logged; the branches below use the
                    // shared mChargeInfo's id.
                    String orderid = "";
                    if (info != null) {
                        orderid = info.getString("orderId");
                    }
                    Logs.i("msg", "errorMsg == " + errorMsg + ", code == " + code + ", cp orderId == " + orderid);
                    // 0 is success; -1 and 2 map to failure codes 102 and 103; 5, 6 and any other
                    // code all map to -4.
                    switch (code) {
                        case 0:
                            Brasaria_4C_Charging.deleteOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId()); //删除订单数据

                            /*
                             * 计费点名处理
                             */
                            String propName;

                            // With a count of "1" the name is used alone; otherwise the count is
                            // prefixed with no space, so count "10" and name "Gems" give "10Gems".
                            if ("1".equals(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount())) {
                                propName = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
                            } else {
                                propName = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount() + Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
                            }

                            // 发送汇报
                            int price = Integer.parseInt(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice());
                            // The reported price is the currency price parsed as an integer, not
                            // the combine price used for the SDK amount; a non-integer string
                            // throws here inside the callback.
                            Brasaria_4C_Charging.sendPaymentSuccessLog(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId(), propName, price, Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount());
                            Brasaria_Statics.PaymentSuccess();
                            break;
                        case -1:
                            //  支付失败
                            Brasaria_4C_Charging.deleteOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
                            Brasaria_Statics.PaymentFail(102);
                            break;
                        case 2:
                            //  支付取消/关闭
                            Brasaria_4C_Charging.deleteOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
                            Brasaria_Statics.PaymentFail(103);
                            break;
                        // Codes 5 and 6 are handled the same way as the default branch.
                        case 5:
                            Brasaria_4C_Charging.deleteOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
                            Brasaria_Statics.PaymentFail(-4);
                            break;
                        case 6:
                            Brasaria_4C_Charging.deleteOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
                            Brasaria_Statics.PaymentFail(-4);
                            break;
                        default:
                            Brasaria_4C_Charging.deleteOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
                            Brasaria_Statics.PaymentFail(-4);
                    }
                }


            });
        }
    }


    // 自建计费点
    public static void StartPay(final String chargeunitId) {
        // Without a network the purchase ends at once: a toast is shown, IsExecute is cleared and
        // the failure is reported with code -5.
        if (!DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()) {
            Brasaria_Toast.makeText_ex(
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork"), Toast.LENGTH_LONG);
            Brasaria_Statics.IsExecute = false;
            Brasaria_Statics.PaymentFail(-5);
        } else {
            /***** 根据计费点名 / 金额 / 支付结算方式 与游戏服务器确定订单号 *************/

            final Brasaria_GetChargeInfo mGetChargeInfo = new Brasaria_GetChargeInfo(Brasaria_Entry_Model.mActivity);
            // These values are copied before the request because the reply replaces mChargeInfo
            // with a new object, and they are written back onto that object afterwards.
            final String mPropId = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId();
            final String mPropName = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
            final String mPropDes = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropDes();
            final String mPropCount = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount();
            final String mCurrencyPrice = Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice();
            final String mCurrencyType = Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyType();

            mGetChargeInfo.start_getChargeInfo_new(mPropId, mPropName, mPropCount, mCurrencyPrice, mCurrencyType, "", "", chargeunitId, "",
                    new Brasaria_GetChargeInfo.GetChargeInfo_Listener() {
                        @Override
                        public void start() {
                            // Shows a loading message while the order request runs;
                            // GetChargeInfo_Res stops it as its first step.
                            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
                                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_pay_prepareing"), false);
                        }

                        @Override
                        public void GetChargeInfo_Res(int status, int code,
                                                      JSONObject res) {
                            Brasaria_Loading.stop_Loading();
                            // Only status 0 together with code 21000 counts as an order; any other
                            // pair shows an error toast with the code and fails with that same
                            // code.
                            if (code == 21000 && status == 0) {
                                /****解析订单号，根据订单号到渠道下计费************/
                                Brasaria_Entry_Model.getInstance().mChargeInfo = ChargeInfo.praseToChargeInfo(mPropId, mCurrencyType, res);
                                // A reply that can't be parsed ends with code 106; IsExecute is
                                // cleared here because the return skips the reset at the end.
                                if (Brasaria_Entry_Model.getInstance().mChargeInfo == null) {
                                    Brasaria_Statics.IsExecute = false;
                                    Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
                                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_prasecharginfoerror"),
                                            Toast.LENGTH_SHORT);
                                    Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(106, "", mPropId);
                                    return;
                                }
                                Brasaria_Entry_Model.getInstance().mChargeInfo.setPropName(mPropName);
                                Brasaria_Entry_Model.getInstance().mChargeInfo.setPropCount(mPropCount);// 计费多少个商品由游戏告知
                                Brasaria_Entry_Model.getInstance().mChargeInfo.setPropDes(mPropDes);

                                // Records the charge unit id after the prefix "brasariaParam=", so
                                // id "7" gives "brasariaParam=7".
                                Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoinUnit("brasariaParam=" + chargeunitId);
                                Brasaria_Entry_Model.getInstance().mChargeInfo.setVirtualCoin("");
                                Brasaria_Entry_Model.getInstance().mChargeInfo.setCurrencyPrice(mCurrencyPrice);

                                // Only charge type "1" goes on to pay; any other type ends with no
                                // success or failure callback, only IsExecute cleared.
                                if (Brasaria_Entry_Model.getInstance().mChargeInfo.getChargeType().equals("1")) {
                                    try {
                                        // 开始计费
                                        pay(Brasaria_Entry_Model.mActivity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logs.e("msg", "Analysis_ChargrInfo, e == " + e);
                                        Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
                                                (Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_getcharginfoerror") + code),
                                                Toast.LENGTH_SHORT);
                                        // The code reported here is always the server's 21000,
                                        // since only that path reaches pay.
                                        Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(code, "", mPropId);
                                    }
                                }
                            } else {
                                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
                                        (Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_getcharginfoerror") + code),
                                        Toast.LENGTH_SHORT);
                                Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(code, "", mPropId);
                            }
                            // Reached on every path except the parse failure, which returns
                            // earlier.
                            Brasaria_Statics.IsExecute = false;
                        }
                    });

        }
    }
}

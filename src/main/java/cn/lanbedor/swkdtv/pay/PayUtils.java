/*
 * Parses an order string and hands the payment to a channel chosen by the server. pay first pulls
 * order, desc and price out of data. It then asks the server which channel to use for
 * Constants.platform, maps the reply text to a number, and maps that number to an SpPay
 * implementation whose pay is run. A reply of 0, or any unknown text, goes to the callback's
 * onLanbedorPay instead. Every input is set through Builder before pay is called; Builder fills
 * one instance and build returns it.
 */
package cn.lanbedor.swkdtv.pay;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.constant.Constants;
import cn.lanbedor.swkdtv.pay.sp.BstPay;
import cn.lanbedor.swkdtv.pay.sp.DamaiPay;
import cn.lanbedor.swkdtv.pay.sp.DangbeiPay;
import cn.lanbedor.swkdtv.pay.sp.DangbeiYunOSPay;
import cn.lanbedor.swkdtv.pay.sp.HisensePay;
import cn.lanbedor.swkdtv.pay.sp.KukaiPay;
import cn.lanbedor.swkdtv.pay.sp.LenovePay;
import cn.lanbedor.swkdtv.pay.sp.LeshiPay;
import cn.lanbedor.swkdtv.pay.sp.MiPay;
import cn.lanbedor.swkdtv.pay.sp.SofaPay;
import cn.lanbedor.swkdtv.pay.sp.SpPay;
import cn.lanbedor.swkdtv.util.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.swkdtv.util.OkhttpUtils.callback.StringCallback;

import okhttp3.Call;

/**
 * 主项目支付工具类
 *
 */
public class PayUtils {
    private Context mContext;
    private Activity activity;
    private Fragment fragment;
    private int lid;
    /**
     * order, desc and price are written by pay from data; session, like the other fields, comes
     * from Builder.
     */
    private String data,order,desc,price,session;
    private OnPayCallback onspPay;

    public PayUtils() {
    }

    public void pay() {
        // Splitting on runs of braces puts the text that was inside braces at odd indexes. For
        // data "x{order:A1}y{price:6}" the parts are x, order:A1, y and price:6, so the loop reads
        // indexes 1 and 3 and sets order to A1 and price to 6. Only the text between the first and
        // second colon is kept as a value.
        String [] data1 =data.split("[{}]+");
        for (int i = 0; i < data1.length / 2; i++) {
            String[] data2 = data1[i * 2 + 1].split(":");
            if (data2[0].equals("order")){
                order = data2[1];
            }else if (data2[0].equals("desp")){
                desc = data2[1];
            }else if (data2[0].equals("price")){
                price = data2[1];
            }
        }
        // If any of the three values is missing, a toast is shown and the method stops before the
        // network call.
        if (order==null||desc==null||price==null){
            Toast.makeText(mContext, R.string.pay_info_err, Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpUtils.get()
                .url("https://www.gamestudio.example/apiv3.aspx?func=23&platform=" + Constants.platform)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The reply body names the channel. For example, ipvbst maps to 7 and
                        // ipvhx maps to 0, while the reply 0 maps to 10 and falls through to
                        // onLanbedorPay.
                        int paytype;
                        switch (response){
                            case "ipvqt19":
                                paytype = 1;
                                break;
                            case "ipv":
                                paytype = 2;
                                break;
                            case "ipvqt30":
                                paytype = 3;
                                break;
                            case "ipvm":
                                paytype = 4;
                                break;
                            case "ipvj":
                                paytype = 5;
                                break;
                            case "ipvcw2":
                                paytype = 6;
                                break;
                            case "ipvbst":
                                paytype = 7;
                                break;
                            case "ipvqt36":
                                paytype = 8;
                                break;
                            case "ipvl":
                                paytype = 9;
                                break;
                            case "0":
                                paytype = 10;
                                break;
                            case "ipvhx":
                                paytype = 0;
                                break;
                            default:
                                paytype = -1;
                        }

                        // The constructors differ: some take the activity and others the context,
                        // only some receive the callback, and only cases 3 and 7 get the session.
                        SpPay spPay = null;
                        switch (paytype){
                            case 0: spPay = new HisensePay(activity, lid, order, desc, price, onspPay);break;
                            case 1: spPay = new DangbeiPay(activity, lid, order, desc, price);break;
                            case 2: spPay = new DangbeiYunOSPay(activity, lid, order, desc, price);break;
                            case 3: spPay = new SofaPay(mContext, order, desc, price, lid, session, onspPay);break;
                            case 4: spPay = new MiPay(mContext, order,desc,price, onspPay);break;
                            case 5: spPay = new DamaiPay(mContext, order, desc, price);break;
                            case 6: spPay = new KukaiPay(mContext, order, desc, price, onspPay);break;
                            case 7: spPay = new BstPay(mContext, order, desc, price, lid, session, onspPay);break;
                            case 8: spPay = new LenovePay(activity, lid, order, desc, price, onspPay);break;
                            // This channel closes the loading overlay through the callback before
                            // its payment object is built.
                            case 9: onspPay.onCloseLoading(); spPay = new LeshiPay(activity, lid, order, desc, price, onspPay);break;
                            case 10: onspPay.onLanbedorPay();break;
                            default: onspPay.onLanbedorPay();
                        }
                        // For "0" and unknown replies, spPay stays null and only onLanbedorPay runs.
                        if (spPay != null)
                            spPay.pay();
                    }
                });


    }

    /**
     * Implemented by the caller to receive payment outcomes and loading requests; onLanbedorPay is
     * the route taken for the reply 0 and for unknown replies.
     */
    public interface OnPayCallback {
        void onPaySuccess();
        void onPayError(String msg);
        void onCloseLoading();
        void onLanbedorPay();
        void onBstPay();
    }

    /**
     * Each setter writes straight into the one PayUtils created with this Builder, so build
     * returns that same object every time it is called.
     */
    public static class Builder {
        private PayUtils lanbedorUtil = new PayUtils();

        public Builder setSpPay(OnPayCallback onspPay) {
            lanbedorUtil.onspPay = onspPay;
            return this;
        }

        public Builder setContext(Context context) {
            lanbedorUtil.mContext = context;
            return this;
        }

        public Builder setActivity(Activity activity) {
            lanbedorUtil.activity = activity;
            return this;
        }

        public Builder setFragmet(Fragment fragment) {
            lanbedorUtil.fragment = fragment;
            return this;
        }
        public Builder setData(String data) {
            lanbedorUtil.data = data;
            return this;
        }

        public Builder setLid(int lid) {
            lanbedorUtil.lid = lid;
            return this;
        }

        public Builder setSession(String session) {
            lanbedorUtil.session = session;
            return this;
        }

        public PayUtils build() {
            return lanbedorUtil;
        }
    }
}

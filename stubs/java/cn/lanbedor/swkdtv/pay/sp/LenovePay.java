package cn.lanbedor.swkdtv.pay.sp;

import android.app.Activity;

import cn.lanbedor.swkdtv.pay.PayUtils;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): it answers unpaid, see
 * CallbackPay.
 */
public class LenovePay extends CallbackPay {
    public LenovePay(Activity activity, int lid, String order, String desc, String price, PayUtils.OnPayCallback callback) {
        super(callback);
    }
}

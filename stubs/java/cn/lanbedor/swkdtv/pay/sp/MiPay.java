package cn.lanbedor.swkdtv.pay.sp;

import android.content.Context;

import cn.lanbedor.swkdtv.pay.PayUtils;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): it answers unpaid, see
 * CallbackPay.
 */
public class MiPay extends CallbackPay {
    public MiPay(Context context, String order, String desc, String price, PayUtils.OnPayCallback callback) {
        super(callback);
    }
}

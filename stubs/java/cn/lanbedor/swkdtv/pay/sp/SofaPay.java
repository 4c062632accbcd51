package cn.lanbedor.swkdtv.pay.sp;

import android.content.Context;

import cn.lanbedor.swkdtv.pay.PayUtils;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): it answers unpaid, see
 * CallbackPay.
 */
public class SofaPay extends CallbackPay {
    public SofaPay(Context context, String order, String desc, String price, int lid, String session,
                   PayUtils.OnPayCallback callback) {
        super(callback);
    }
}

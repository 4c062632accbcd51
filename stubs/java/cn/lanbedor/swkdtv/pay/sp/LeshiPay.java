package cn.lanbedor.swkdtv.pay.sp;

import android.app.Activity;

import cn.lanbedor.swkdtv.pay.PayUtils;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): it takes no money and answers
 * unpaid through PayUtils.OnPayCallback.onPayError.
 */
public class LeshiPay implements SpPay {
    private final PayUtils.OnPayCallback callback;

    public LeshiPay(Activity activity, int lid, String order, String desc, String price, PayUtils.OnPayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void pay() {
        callback.onPayError("支付失败 订购取消了");
    }
}

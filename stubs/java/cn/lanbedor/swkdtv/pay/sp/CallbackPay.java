package cn.lanbedor.swkdtv.pay.sp;

import cn.lanbedor.swkdtv.pay.PayUtils;

/**
 * Stand-in for the TV platforms' billing services that answer through PayUtils.OnPayCallback
 * (not rebuilt here): it takes no money and answers unpaid through onPayError.
 */
abstract class CallbackPay implements SpPay {
    private final PayUtils.OnPayCallback callback;

    CallbackPay(PayUtils.OnPayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void pay() {
        callback.onPayError("支付失败 订购取消了");
    }
}

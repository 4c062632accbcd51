package cn.lanbedor.swkdtv.pay.sp;

import android.app.Activity;
import android.content.Intent;

import cn.lanbedor.swkdtv.constant.Constants;
import cn.lanbedor.swkdtv.pay.PayUtils;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): it takes no money; its pay
 * screen answers unpaid through PayActivity.onActivityResult with request code
 * HISENSE_REQUEST_PAY_CASH_CODE.
 */
public class HisensePay implements SpPay {
    private final Activity activity;
    private final String order;

    public HisensePay(Activity activity, int lid, String order, String desc, String price,
                      PayUtils.OnPayCallback callback) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void pay() {
        Intent result = new Intent().putExtra("payResult", "TRADE_CLOSED")
                .putExtra("platformId", "hisense").putExtra("trade_no", order);
        PlatformPayActivity.open(activity, result, Constants.HISENSE_REQUEST_PAY_CASH_CODE);
    }
}

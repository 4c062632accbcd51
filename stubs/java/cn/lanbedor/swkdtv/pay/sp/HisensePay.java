package cn.lanbedor.swkdtv.pay.sp;

import android.app.Activity;
import android.content.Intent;

import cn.lanbedor.swkdtv.constant.Constants;
import cn.lanbedor.swkdtv.pay.PayUtils;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): its pay screen answers unpaid
 * under Constants.HISENSE_REQUEST_PAY_CASH_CODE, see ResultPay.
 */
public class HisensePay extends ResultPay {
    public HisensePay(Activity activity, int lid, String order, String desc, String price,
                      PayUtils.OnPayCallback callback) {
        super(activity, new Intent().putExtra("payResult", "TRADE_CLOSED").putExtra("platformId", "hisense")
                .putExtra("trade_no", order), Constants.HISENSE_REQUEST_PAY_CASH_CODE);
    }
}

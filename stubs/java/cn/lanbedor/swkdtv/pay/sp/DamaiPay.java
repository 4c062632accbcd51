package cn.lanbedor.swkdtv.pay.sp;

import android.content.Context;
import android.content.Intent;

import cn.lanbedor.swkdtv.constant.Constants;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): its pay screen answers unpaid
 * under Constants.DAMAI_REQUEST_PAY_CASH_CODE, see ResultPay.
 */
public class DamaiPay extends ResultPay {
    public DamaiPay(Context context, String order, String desc, String price) {
        super(context, new Intent().putExtra("payCashResult",
                "{\"code\":\"N000001\",\"message\":\"未支付 " + order + "\"}"), Constants.DAMAI_REQUEST_PAY_CASH_CODE);
    }
}

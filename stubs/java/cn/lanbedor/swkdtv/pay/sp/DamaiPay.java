package cn.lanbedor.swkdtv.pay.sp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.lanbedor.swkdtv.constant.Constants;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): it takes no money; its pay
 * screen answers unpaid through PayActivity.onActivityResult with request code
 * DAMAI_REQUEST_PAY_CASH_CODE.
 */
public class DamaiPay implements SpPay {
    private final Context context;
    private final String order;

    public DamaiPay(Context context, String order, String desc, String price) {
        this.context = context;
        this.order = order;
    }

    @Override
    public void pay() {
        String result = "{\"code\":\"N000001\",\"message\":\"未支付 " + order + "\"}";
        PlatformPayActivity.open((Activity) context, new Intent().putExtra("payCashResult", result),
                Constants.DAMAI_REQUEST_PAY_CASH_CODE);
    }
}

package cn.lanbedor.swkdtv.pay.sp;

import android.app.Activity;
import android.content.Intent;

import cn.lanbedor.swkdtv.constant.Constants;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): its pay screen answers unpaid
 * ("back" 0) under Constants.DANGBEI_YUNOS_REQUEST_PAY_CASH_CODE, see ResultPay.
 */
public class DangbeiYunOSPay extends ResultPay {
    public DangbeiYunOSPay(Activity activity, int lid, String order, String desc, String price) {
        super(activity, new Intent().putExtra("back", 0), Constants.DANGBEI_YUNOS_REQUEST_PAY_CASH_CODE);
    }
}

package cn.lanbedor.swkdtv.pay.sp;

import android.app.Activity;
import android.content.Intent;

import cn.lanbedor.swkdtv.constant.Constants;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): it takes no money; its pay
 * screen answers unpaid through PayActivity.onActivityResult with request code DANGBEI_YUNOS_REQUEST_PAY_CASH_CODE.
 */
public class DangbeiYunOSPay implements SpPay {
    private final Activity activity;

    public DangbeiYunOSPay(Activity activity, int lid, String order, String desc, String price) {
        this.activity = activity;
    }

    @Override
    public void pay() {
        PlatformPayActivity.open(activity, new Intent().putExtra("back", 0), Constants.DANGBEI_YUNOS_REQUEST_PAY_CASH_CODE);
    }
}

package cn.lanbedor.swkdtv.pay.sp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the TV platforms' billing services that answer through
 * PayActivity.onActivityResult (not rebuilt here): it takes no money; its pay screen answers
 * unpaid with the extras of result, under requestCode.
 */
abstract class ResultPay implements SpPay {
    private final Context context;
    private final Intent result;
    private final int requestCode;

    ResultPay(Context context, Intent result, int requestCode) {
        this.context = context;
        this.result = result;
        this.requestCode = requestCode;
    }

    @Override
    public void pay() {
        ((Activity) context).startActivityForResult(result.setClass(context, PlatformPayActivity.class), requestCode);
    }
}

package cn.lanbedor.swkdtv.pay.sp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.lanbedor.swkdtv.pay.PayUtils;

/**
 * Stand-in for a TV platform's billing service (not rebuilt here): it takes no money. It tells
 * PayUtils.OnPayCallback.onBstPay and opens its pay screen, which closes again unpaid;
 * PayActivity.onPause shows the confirm dialog meanwhile.
 */
public class BstPay implements SpPay {
    private final Context context;
    private final PayUtils.OnPayCallback callback;

    public BstPay(Context context, String order, String desc, String price, int lid, String session,
                  PayUtils.OnPayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void pay() {
        callback.onBstPay();
        context.startActivity(new Intent(context, PlatformPayActivity.class));
    }
}

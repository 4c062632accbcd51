package cn.lanbedor.swkdtv.pay.sp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for a TV platform's pay screen: it takes no money and at once answers, as unpaid,
 * with the extras that the stand-in that started it put into its intent.
 */
public class PlatformPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}

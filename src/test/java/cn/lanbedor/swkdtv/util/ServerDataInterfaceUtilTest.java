package cn.lanbedor.swkdtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.constant.PackData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class ServerDataInterfaceUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String call(String query) {
        return Host.call("http://www.service.example/apiv3.aspx?" + query);
    }

    @Test
    public void progressAndPurchaseFollowTheUserToAnotherDevice() throws Exception {
        Servers servers = Host.device();
        new PackData(context);
        String tv = call("func=1&openid=swkd_child&uuid=tv&platform=ipvbst");
        String other = call("func=1&openid=swkd_child&uuid=other&platform=ipvbst");

        PackData.setProgress(context, 7, false);
        ServerDataInterfaceUtil.updateUserLearnProgress(context, tv, "7");
        Host.waitFor(() -> servers.takeServed().stream().anyMatch(r -> r.startsWith("https://") && r.contains("func=27")));

        PackData.setProgress(context, 3, false);
        // The local 3 is below the stored 7, and the download is expected to raise it to 7.
        ServerDataInterfaceUtil.downloadUserLearnProgress(context, other);
        Host.waitFor(() -> PackData.learnTotalClass == 7);

        PackData.setProgress(context, 2, false);
        ServerDataInterfaceUtil.updateUserLearnProgress(context, other, "2");
        // Uploading a lower 2 must leave the stored 7 in place, which is read back through tv's
        // session, and must bring the local count back to 7.
        Host.waitFor(() -> PackData.learnTotalClass == 7);
        assertEquals("rst:ok|601_progress:7", call("func=26&se=" + tv + "&vn=601_progress"));

        ServerDataInterfaceUtil.get601BuyInfo(other, context, null);
        Host.waitFor(() -> SharedDataUtil.getTVBuyInfoCheckTime(context).length() > 0);
        assertFalse(PackData.isBuy);
        // This opens order "601-n"; recordPayment splits that at the dash and marks 601 bought for
        // the shared account.
        call("func=15&se=" + tv + "&lid=601");
        servers.recordPayment(tv);
        ServerDataInterfaceUtil.get601BuyInfo(other, context, null);
        Host.waitFor(() -> PackData.isBuy);
        assertTrue(SharedDataUtil.get601buy(context));
    }

    @Test
    public void anUnknownSessionLogsTheUserOut() {
        Host.device();
        new PackData(context);
        SharedDataUtil.setSession("stale", context);
        PackData.setIsBuy(context, true);
        // "stale" names no session, so Servers answers err:session; isBuy starts true so that the
        // last assertion shows the answer cleared it.
        ServerDataInterfaceUtil.get601BuyInfo("stale", context, null);
        Host.waitFor(() -> SharedDataUtil.getSession(context).isEmpty());
        assertFalse(PackData.isBuy);
    }
}

/*
 * Tests downloading, unpacking and deleting a unit's pack from the shelf for a user who has bought
 * the course. boughtShelf prepares the server account (session, purchase of 601, payment) and the
 * stored login before launching, so every test starts on a shelf where PackData.isBuy is true. The
 * servers field keeps that test's Servers for later scripting. Screenshots are written under
 * target/screens at each stage.
 */
package cn.lanbedor.swkdtv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.bean.User;
import cn.lanbedor.swkdtv.category.CatActivity;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.course.ClassActivity;
import cn.lanbedor.swkdtv.course.Section1View;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class UnitPackTest {
    private Servers servers;

    /** The shelf of a signed-in user who has bought the course. */
    private Host boughtShelf() {
        servers = Host.device();
        // func=1 opens the account, func=15 with lid=601 and recordPayment mark the purchase, and
        // the session and user are stored before launch so the shelf starts signed in.
        String session = Host.call("http://www.service.example/apiv3.aspx?func=1&openid=swkd_pack");
        Host.call("http://www.service.example/apiv3.aspx?func=15&lid=601&se=" + session);
        servers.recordPayment(session);
        SharedDataUtil.setSession(session, RuntimeEnvironment.getApplication());
        SharedDataUtil.setLoginUser(new Gson().fromJson("{nickname:'小华',sex:'1'}", User.class),
                RuntimeEnvironment.getApplication());
        Host host = Host.launch(MainActivity.class, 1500);
        assertTrue(PackData.isBuy);
        return host;
    }



    @Test
    public void aBoughtUnitIsDownloadedUnpackedAndThenOpens() throws Exception {
        Host host = boughtShelf();
        MainView view = host.screen();
        // COVER_1_DOWNLOAD + 1 is unit 2's download mark, visible while its pack is absent.
        assertTrue(view.getSpriteByTag(view.COVER_1_DOWNLOAD + 1).isVisible());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.pass(300);
        host.saveScreen(new File("target/screens/pack-1-downloading.png"));
        // passUntil waits for the success toast however long the download and unpacking take.
        host.passUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        host.saveScreen(new File("target/screens/pack-2-downloaded.png"));
        // The pack is unpacked under the files dir as u2. canReadPack2 becomes true and the
        // download mark is hidden.
        assertTrue(new File(host.front().getFilesDir(), "u2/hz51.mp3").exists());
        assertTrue(SharedDataUtil.getBooleanValue(host.front(), "canReadPack2"));
        assertFalse(view.getSpriteByTag(view.COVER_1_DOWNLOAD + 1).isVisible());

        // Progress 11 is set because, as MainActivityTest shows, a readable and bought unit 2 is
        // otherwise refused until unit 1 is finished.
        PackData.setProgress(host.front(), 11, false);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof CatActivity);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.pass(1500);
        assertTrue(host.front() instanceof ClassActivity);
        assertTrue(host.screen() instanceof Section1View);
    }

    @Test
    public void aMissingPackOrTooLittleSpaceIsToldAndKeysWorkAgain() {
        Host host = boughtShelf();
        // With pack 2 removed from the server, the download ends in the invalid-resource toast.
        servers.dropPack(2);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.passUntil(() -> "无效下载资源".equals(ShadowToast.getTextOfLatestToast()));

        // registerStats gives the files dir 100 blocks with 10 free and 10 available. The space
        // toast then comes at once, and RIGHT moving focus from 102 to 103 shows that keys work
        // again.
        ShadowStatFs.registerStats(host.front().getFilesDir(), 100, 10, 10);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("下载失败 本机容量不足50MB", ShadowToast.getTextOfLatestToast());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(103, ((MainView) host.screen()).focus_tag);
    }

    @Test
    public void deleteModeRemovesADownloadedPack() throws Exception {
        Host host = boughtShelf();
        MainView view = host.screen();
        // Four RIGHT and four DOWN reach BTN_GO_DELETE; with no pack present, ENTER only shows a
        // toast.
        for (int i = 0; i < 4; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 4; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(view.BTN_GO_DELETE, view.focus_tag);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("无可删除课程包", ShadowToast.getTextOfLatestToast());

        // Creating u2 and setting canReadPack2 gives a pack to delete, so ENTER now turns
        // delete_mode on and shows unit 2's delete mark and COVER_1_DELETE_NO.
        File pack = new File(host.front().getFilesDir(), "u2");
        pack.mkdirs();
        SharedDataUtil.setBooleanValue(host.front(), "canReadPack2", true);
        PackData.setIsBuy(host.front(), true);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(view.delete_mode);
        assertTrue(view.getSpriteByTag(view.COVER_1_DELETE + 1).isVisible());
        assertTrue(view.getSpriteByTag(view.COVER_1_DELETE_NO).isVisible());

        // ENTER on 101 leaves delete mode.
        for (int i = 0; i < 4; i++) host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(101, view.focus_tag);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertFalse(view.delete_mode);

        for (int i = 0; i < 4; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 4; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(view.delete_mode);
        // Three LEFT from the delete button end on 102, unit 2. ENTER opens a dialog with focus on
        // DLG_BTN_2, and BACK closes only the dialog.
        for (int i = 0; i < 3; i++) host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(102, view.focus_tag);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertNotNull(view.getSpriteByTag(view.DLG_BG));
        assertEquals(view.DLG_BTN_2, view.dialog_focus_tag);
        host.saveScreen(new File("target/screens/pack-3-delete-dialog.png"));
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(view.delete_dialog);
        assertTrue(view.delete_mode);

        // ENTER reopens the dialog, LEFT moves off DLG_BTN_2 and ENTER deletes, so u2 is gone at
        // once. After 3000 the toast shows, canReadPack[1] is false, delete mode is off and unit
        // 2's download mark is back.
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertFalse(pack.exists());
        host.saveScreen(new File("target/screens/pack-4-deleting.png"));
        host.pass(3000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(PackData.canReadPack[1]);
        assertFalse(view.delete_mode);
        assertTrue(view.getSpriteByTag(view.COVER_1_DOWNLOAD + 1).isVisible());
    }
}

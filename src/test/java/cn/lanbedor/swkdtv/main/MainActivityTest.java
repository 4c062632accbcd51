package cn.lanbedor.swkdtv.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.base.sprite.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Test
    public void startShowsTheBookshelfWithUnitOneOpen() {
        Host.device();
        Host host = Host.launch(MainActivity.class, 1500);
        MainActivity activity = (MainActivity) host.front();
        MainView view = (MainView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int tag : new int[]{view.BTN_1, view.BTN_2, view.BTN_3, view.BTN_LOGIN, view.BTN_GO_DELETE}) {
            assertNotNull(view.getSpriteByTag(tag));
        }
        for (int unit = 1; unit <= 27; unit++) {
            assertNotNull(view.getSpriteByTag(view.COVER_1_IMG + unit - 1));
            Sprite lock = view.getSpriteByTag(view.COVER_1_LOCK + unit - 1);
            assertTrue(lock.isVisible() == (unit > 1));
        }
        assertFalse(view.getSpriteByTag(view.COVER_1_MASK).isVisible());
    }
}

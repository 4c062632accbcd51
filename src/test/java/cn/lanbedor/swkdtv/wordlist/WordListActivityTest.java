/*
 * Drives the word list with remote-control keys from the main screen and checks how word slots
 * answer. Learned words are drawn at full alpha and play a sound, while unlearned ones are dimmed
 * to 0.3 and show a toast. Enter on a word whose unit resources are missing shows a download-first
 * toast.
 */
package cn.lanbedor.swkdtv.wordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WordListActivityTest {
    @Test
    public void wordsAnswerByWhetherTheyAreLearnedAndTheirUnitIsThere() {
        Host.device();
        Host host = Host.launch(MainActivity.class, 1500);
        for (int i = 0; i < 4; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof WordListActivity);
        WordListView list = host.screen();
        // Slot 24 (the 25th word) is at full alpha and slot 25 is dimmed, so the test expects the
        // learned range to end between them.
        assertEquals(1f, list.getSpriteByTag(list.WORD_1 + 24).getAlpha(), 0);
        assertEquals(0.3f, list.getSpriteByTag(list.WORD_1 + 25).getAlpha(), 0);

        host.key(KeyEvent.KEYCODE_ENTER);
        host.pass(100);
        // A stream id other than -1 shows that Enter on the learned word started its sound.
        assertNotEquals(-1, (int) ReflectionHelpers.<Integer>getField(list, "cur_sound_streamid"));
        for (int i = 0; i < 5; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("该字还未学过哦", ShadowToast.getTextOfLatestToast());

        // Five more moves right and Enter switch the list to unit 27, whose first word is dimmed.
        for (int i = 0; i < 5; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(27, (int) ReflectionHelpers.<Integer>getField(list, "unit"));
        assertEquals(0.3f, list.getSpriteByTag(list.WORD_1).getAlpha(), 0);
        // Down and Enter select unit 1; after that, Left and Enter give the download-first toast
        // instead of a sound.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(list, "unit"));
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("请先下载本单元资源", ShadowToast.getTextOfLatestToast());

        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.front() instanceof MainActivity);
    }
}

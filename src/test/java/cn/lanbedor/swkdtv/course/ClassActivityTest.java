/*
 * Drives the app under Robolectric through a Host that launches MainActivity, sends remote-control
 * keys and advances time. It checks a unit's tiles, the order of a lesson's sections, quiz scoring
 * and how finishing a lesson raises progress. The helpers lesson and nextThrough build the key
 * paths every test reuses. lesson opens unit 1 and one of its lessons; nextThrough pushes ENTER,
 * after optional arrow keys, until the section on screen is replaced. Private fields of views and
 * the activity are read and set with ReflectionHelpers, so renaming those fields breaks these
 * tests.
 */
package cn.lanbedor.swkdtv.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.TextureFrameJsonParser;
import cn.lanbedor.swkdtv.category.CatActivity;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.main.MainActivity;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class ClassActivityTest {

    /** Opens a lesson of unit 1 from the shelf and the unit's tiles. */
    private static Host lesson(int lesson) {
        Host host = Host.launch(MainActivity.class, 1500);
        host.key(KeyEvent.KEYCODE_ENTER);
        // Lesson n needs n - 1 RIGHT presses from the first tile. lesson(1) presses none and
        // lesson(4) presses three.
        for (int i = 1; i < lesson; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        // The wait lets ClassActivity put up its first section before the caller checks
        // host.screen().
        host.pass(1500);
        return host;
    }

    /** Presses keys (RIGHT moves to Next where the section asks), ENTER, until the section changes. */
    private static void nextThrough(Host host, int... keys) {
        // The current section is captured by identity, and the loop ends as soon as host.screen()
        // returns a different object.
        SpriteView section = host.screen();
        // The cap of 40 rounds keeps a section that never advances from hanging the test; the
        // caller's instanceof check then fails instead.
        for (int i = 0; i < 40 && host.screen() == section; i++) {
            for (int key : keys) host.key(key);
            host.key(KeyEvent.KEYCODE_ENTER);
        }
    }

    @Test
    public void unitTilesOpenUpToTheProgressAndALockedOneSaysSo() {
        Host.device();
        Host host = Host.launch(MainActivity.class, 1500);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof CatActivity);
        // parseClipFrame2 maps clip names to frames, and each tile's source rectangle must equal
        // the frameRect of the clip it should show.
        java.util.Map<String, ?> clips = new TextureFrameJsonParser(host.front()).parseClipFrame2("cat_u.json");
        SpriteView unit = host.screen();
        for (int tile = 1; tile <= 10; tile++) {
            // Tile 1 shows its _on clip, tiles 2 to 5 their plain clip and tiles 6 to 10 their
            // _lock clip. For example, tile 3 expects text3.png and tile 7 expects text7_lock.png;
            // tile n has sprite tag 10 + n.
            String clip = tile == 1 ? "text1_on.png" : tile <= 5 ? "text" + tile + ".png" : "text" + tile + "_lock.png";
            Rect rect = ReflectionHelpers.getField(clips.get(clip), "frameRect");
            assertEquals(clip, rect, unit.getSpriteByTag(10 + tile).getBitmapSrcRect());
        }
        // DOWN puts focus on a tile whose ENTER only shows the locked toast, so CatActivity stays
        // in front; UP then ENTER on an open tile starts ClassActivity.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("请先学完前面课程噢！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof CatActivity);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof ClassActivity);
    }

    @Test
    public void aLessonsSectionsFollowEachOtherByNextToTheScore() {
        Host.device();
        Host host = lesson(1);
        assertTrue(host.screen() instanceof Section1View);
        // Sections 1 and 2 advance on ENTER alone, sections 3 and 4 need four RIGHT presses before
        // ENTER, and section 5 needs three.
        nextThrough(host);
        assertTrue(host.screen() instanceof Section2View);
        nextThrough(host);
        assertTrue(host.screen() instanceof Section3View);
        int right = KeyEvent.KEYCODE_DPAD_RIGHT;
        nextThrough(host, right, right, right, right);
        assertTrue(host.screen() instanceof Section4View);
        nextThrough(host, right, right, right, right);
        assertTrue(host.screen() instanceof Section5View);
        nextThrough(host, right, right, right);
        assertTrue(host.screen() instanceof SectionScoreView);
        // Nothing was answered, so the stored value is 0; the -1 default would show that it was
        // never written.
        assertEquals(0, SharedDataUtil.getIntValue(host.front(), PackData.KEY_SCORE_START, -1));
        host.pass(1500);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.front() instanceof CatActivity);
    }

    @Test
    public void leavingSectionTwoBeforeItsFirstWordStartsNoWord() {
        Host.device();
        Host host = lesson(1);
        nextThrough(host);
        Section2View section = host.screen();
        ((ClassActivity) host.front()).onUserLeaveHint();
        host.pass(2000);
        assertFalse(ReflectionHelpers.<Boolean>getField(section, "cankeydown"));
    }

    @Test
    public void onlyARightFirstAnswerScores() {
        Host.device();
        Host host = lesson(1);
        nextThrough(host);
        nextThrough(host);
        Section3View quiz = (Section3View) host.screen();
        ClassActivity activity = (ClassActivity) host.front();
        for (int word = 1; word <= 2; word++) {
            // Each word first waits until the quiz accepts keys, then finds which of the four
            // slots in wchoice holds the current word.
            host.passUntil(() -> ReflectionHelpers.<Boolean>getField(quiz, "cankeydown"));
            int[] choices = ReflectionHelpers.getField(quiz, "wchoice");
            int answer = java.util.Arrays.stream(new int[]{0, 1, 2, 3})
                    .filter(i -> choices[i] == ReflectionHelpers.<Integer>getField(quiz, "word")).findFirst().getAsInt();
            if (word == 1) {
                // On the first word focus is moved off the right slot before ENTER: RIGHT when the
                // answer is slot 0, otherwise LEFT. That wrong try must leave the score at 0 and
                // the word index at 1.
                host.key(answer == 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
                host.key(KeyEvent.KEYCODE_ENTER);
                assertEquals(0, activity.getScore());
                assertEquals(1, (int) ReflectionHelpers.<Integer>getField(quiz, "word"));
            }
            // Focus steps toward WORD_1 + answer for at most 8 presses; for example, answer 2 with
            // focus on WORD_1 takes two RIGHT presses.
            for (int i = 0; i < 8 && quiz.focus_tag != quiz.WORD_1 + answer; i++) {
                host.key(quiz.focus_tag < quiz.WORD_1 + answer ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
            }
            host.key(KeyEvent.KEYCODE_ENTER);
            host.pass(1200);
            // After 1200 the quiz has moved on, so word goes from 1 to 2 on the first pass and
            // from 2 to 3 on the second.
            assertEquals(word + 1, (int) ReflectionHelpers.<Integer>getField(quiz, "word"));
        }
        // Only the second word scores. The first was missed on its first try, and its later right
        // answer adds nothing, so the total is 1.
        assertEquals(1, activity.getScore());
    }

    @Test
    public void onlyTheNewestLessonOpensTheNextUpToTheFreeTenAndABoughtOneUploads() {
        Servers servers = Host.device();
        Host host = lesson(4);
        ClassActivity activity = (ClassActivity) host.front();
        // Finishing lesson 4 leaves learnTotalClass at 5, because it is not the newest open
        // lesson.
        activity.startSection6();
        assertEquals(5, PackData.learnTotalClass);

        // Setting the lesson field makes startSection6 run as if lesson 5 had ended, so progress
        // goes from 5 to 6 and a toast names the new lesson.
        ReflectionHelpers.setField(activity, "lesson", 5);
        activity.startSection6();
        assertEquals(6, PackData.learnTotalClass);
        assertEquals("开启了新课 (1单元 第6课) 快去看看吧!", ShadowToast.getTextOfLatestToast());

        // With progress 10 and no purchase, finishing lesson 10 keeps progress at 10.
        PackData.setProgress(activity, 10, false);
        ReflectionHelpers.setField(activity, "lesson", 10);
        activity.startSection6();
        assertEquals(10, PackData.learnTotalClass);

        // A session from func=1 plus setIsBuy lets lesson 10 raise progress to 11; takeServed
        // first empties the list of served requests.
        String session = Host.call("http://www.service.example/apiv3.aspx?func=1&openid=swkd_b");
        SharedDataUtil.setSession(session, activity);
        PackData.setIsBuy(activity, true);
        servers.takeServed();
        activity.startSection6();
        assertEquals(11, PackData.learnTotalClass);
        // waitFor repeats the func=26 read of 601_progress until the server holds 11, which shows
        // the new progress was uploaded.
        Host.waitFor(() -> Host.call("http://www.service.example/apiv3.aspx?func=26&vn=601_progress&se=" + session)
                .equals("rst:ok|601_progress:11"));
    }
}

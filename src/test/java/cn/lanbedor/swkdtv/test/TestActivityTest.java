/*
 * Answers a ten-question test correctly and checks where it ends. The shelf's test button (four
 * RIGHT, two DOWN, ENTER) opens TestActivity, whose questions list must hold ten distinct x/y
 * points. For each question the view's word and wchoice are read by reflection to find the right
 * slot, and RIGHT is pressed that many times before ENTER.
 */
package cn.lanbedor.swkdtv.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import cn.lanbedor.swkdtv.Host;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.main.MainActivity;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void tenRightAnswersEndOnTheScoreWithFiveStars() {
        Host.device();
        Host host = Host.launch(MainActivity.class, 1500);
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            host.key(key);
        }
        host.pass(1500);
        TestActivity quiz = (TestActivity) host.front();
        Set<String> asked = new HashSet<>();
        for (android.graphics.Point p : quiz.questions) asked.add(p.x + "/" + p.y);
        assertEquals(10, asked.size());

        for (int question = 1; question <= 10; question++) {
            SpriteView view = host.screen();
            host.pass(1100);
            int word = ReflectionHelpers.getField(view, "word");
            int[] choices = ReflectionHelpers.getField(view, "wchoice");
            // A Test3View answer combines word and ans_beta as word * 10 + ans_beta, so word 4
            // with ans_beta 2 looks for choice 42; other views look for word itself.
            int target = view instanceof Test3View ? word * 10 + (int) ReflectionHelpers.<Integer>getField(view, "ans_beta") : word;
            int answer = 0;
            while (choices[answer] != target) answer++;
            // Focus starts on slot 0, and the score must equal the question number after each
            // answer.
            for (int i = 0; i < answer; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            host.key(KeyEvent.KEYCODE_ENTER);
            assertEquals(question, quiz.score);
            // The next question is a new view, so the loop waits until host.screen() is replaced.
            host.passUntil(() -> host.screen() != view);
        }
        assertTrue(host.screen() instanceof TestScoreView);
        // Ten right answers store 5 under KEY_SCORE_START.
        assertEquals(5, SharedDataUtil.getIntValue(quiz, PackData.KEY_SCORE_START, -1));
    }
}

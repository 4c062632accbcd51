/*
 * Drives the app under Robolectric the way a device would. It keeps its own back stack of
 * ActivityControllers: open() pushes a newly started activity, and after every 20 ms frame pass()
 * runs manageActivities, which loads any newly requested page in the front WebView, opens
 * activities started for a result, and finishes activities marked finishing, handing results to
 * the one below. Shadows make sound loads complete and turn killProcess into AppEnded, which sets
 * ended and stops further time. Each frame is drawn into a 1280x720 bitmap that saveScreen writes
 * out.
 */
package cn.lanbedor.swkdtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Servers;

/**
 * Plays Android's part around the app: starts the activity an Intent names, pauses and resumes
 * the ones below, hands results back, lets time pass in 20 ms frames and draws the screen in
 * front. It calls nothing in the app but what Android would.
 */
public class Host {
    /** The device's half of SoundPool: every load completes, on the main looper. */
    @Implements(SoundPool.class)
    public static class SoundLoad extends ShadowSoundPool {
        /**
         * The SoundPool this shadow belongs to, passed back to the listener.
         */
        @RealObject SoundPool pool;
        /**
         * Remembered so loaded() can report completion to it.
         */
        private SoundPool.OnLoadCompleteListener onLoaded;
        /**
         * The first asset load gets id 1001, and each later one the next number.
         */
        private int lastId = 1000;

        @Implementation
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            super.setOnLoadCompleteListener(listener);
            onLoaded = listener;
        }

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            // Asset descriptor loads take their id from this counter instead of the parent shadow.
            return loaded(++lastId);
        }

        @Implementation
        protected int load(String path, int priority) {
            // Path loads keep the id the parent shadow assigns.
            return loaded(super.load(path, priority));
        }

        private int loaded(int id) {
            // Posted, not called directly, so the listener runs after load() has returned its id,
            // as on a device where loading is asynchronous; the listener is read when the post
            // runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (onLoaded != null) onLoaded.onLoadComplete(pool, id, 0);
            });
            return id;
        }
    }

    /** Thrown where a device would end the app's process. */
    public static class AppEnded extends Error {
    }

    @Implements(Process.class)
    public static class KillProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // Unwinds the caller instead of ending the JVM; finish() catches it and marks the app
            // ended.
            throw new AppEnded();
        }
    }

    /**
     * One back-stack entry: its controller and the request code it was opened with, -1 when no
     * result is to be returned.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Bottom first; the last entry is the activity in front.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Frame buffer at the 1280x720 layout size, redrawn every frame and written by saveScreen.
     */
    private final Bitmap screen = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
    /**
     * How many of the application's shown toasts newToasts has already returned.
     */
    private int toastsSeen;
    /**
     * Set when the last activity finishes or the process is killed; pass lets no more time run
     * once it is true.
     */
    public boolean ended;

    /** Starts the launcher activity as the device does, then lets ms pass. */
    public static Host launch(Class<? extends Activity> launcher, long ms) {
        Host host = new Host();
        // Request code -1, so the launcher never hands a result back.
        host.open(new Intent(RuntimeEnvironment.getApplication(), launcher), -1);
        host.pass(ms);
        return host;
    }

    /** The device and its network: free space, media, and every server host on the stand-in. */
    public static Servers device() {
        Application app = RuntimeEnvironment.getApplication();
        File files = app.getFilesDir();
        // Reports the host disk's usable space to StatFs as a block count, capped at
        // Integer.MAX_VALUE blocks because registerStats takes ints.
        int free = (int) Math.min(Integer.MAX_VALUE, files.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(files, free, free, free);
        // Every media source reports a 500 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        try {
            Servers servers = Servers.start();
            servers.reset();
            return servers;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The backend's answer to a test's own call, as another device or a phone would make it. */
    public static String call(String url) {
        try {
            // A separate client and a blocking call on the calling thread, apart from the app's
            // shared client and main-thread delivery.
            return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build())
                    .execute().body().string();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper and the background threads run until done holds, for 5 s at most. */
    public static void waitFor(BooleanSupplier done) {
        // 250 rounds of 20 ms sleep plus 20 ms of looper time make the 5 s limit.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 250) throw new AssertionError("not reached in 5 s");
            try {
                // The real sleep lets OkHttp's background threads progress; idleFor then runs what
                // they posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** A key pressed and released on the screen in front, then the 250 ms a person takes. */
    public void key(int keyCode) {
        Activity activity = front();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pass(250);
    }

    /** Lets ms pass on the real clock and the main looper's, a frame each 20 ms. */
    public void pass(long ms) {
        // Stops early once the app has ended; pass(30) still runs two frames, at t = 0 and 20.
        for (long t = 0; t < ms && !ended; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Looper time advances by exactly one frame, so delayed posts run in the frame they
            // are due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Changes caused by this frame's tasks are applied before drawing, so the picture
            // shows the new front.
            manageActivities();
            if (!stack.isEmpty()) draw();
        }
    }

    /** Lets time pass until done holds, for 5 s at most. */
    public void passUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // 100 rounds of pass(50) make the 5 s limit; done is checked before each round.
            if (i == 100) throw new AssertionError("not reached in 5 s");
            pass(50);
        }
    }

    /** Draws the screen: the activity in front and a dialog shown over it. */
    private void draw() {
        Canvas canvas = new Canvas(screen);
        front().getWindow().getDecorView().draw(canvas);
        // Only the most recently created dialog is drawn, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog window: a 400x300 window is drawn from (440, 210).
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
    }

    public void saveScreen(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Toasts shown since the last call. */
    public List<String> newToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            // The text is read from the toast shadow's private field named text.
            texts.add(ReflectionHelpers.getField(shadowOf(shown.get(toastsSeen)), "text"));
        }
        return texts;
    }

    private void open(Intent intent, int requestCode) {
        try {
            // Only explicit intents work here: the component's class name picks the activity type.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Device order: the old front is paused before the new activity is created, started
            // and resumed by setup, and stopped only after that.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(new Screen(controller, requestCode));
            controller.setup();
            if (stack.size() > 1) stack.get(stack.size() - 2).controller.stop();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The view the activity in front shows. */
    @SuppressWarnings("unchecked")
    public <V extends View> V screen() {
        // The first child of the content frame, which is the view the activity set as its content.
        return (V) ((ViewGroup) front().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The WebView in front, if any. */
    public WebView webView() {
        // Breadth-first search of the front window's view tree; the list doubles as the queue, so
        // the WebView returned is the shallowest one.
        List<View> views = new ArrayList<>();
        views.add(front().getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof WebView) return (WebView) view;
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return null;
    }

    /** What the page in front does: calls method on the object the app registered for it. */
    public Object page(String method, Object... args) {
        // The object registered under the name android, called here by reflection as a page script
        // would call it.
        Object bridge = shadowOf(webView()).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            // The first declared method with that name and argument count is used; overloads with
            // equal counts are not told apart, and inherited methods are not searched.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    Object result = m.invoke(bridge, args);
                    // One frame passes so work the method posted to the main looper runs before
                    // the result is returned.
                    pass(20);
                    return result;
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(method);
    }

    /** The WebView's part: fetches the page it was told to load and reports it loaded. */
    private void loadPage() {
        WebView view = webView();
        if (view == null) return;
        String url = shadowOf(view).getLastLoadedUrl();
        // The handled URL is kept in the view's tag, so each load is served once however many
        // frames see it; a new URL replaces the tag.
        if (url == null || url.equals(view.getTag())) return;
        view.setTag(url);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        // Runs what onPageStarted posted before the page is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // Fetches the URL so the server sees the page request as it would from a real WebView; the
        // body is not used.
        call(url);
        client.onPageFinished(view, url);
        // Once loaded, the page calls sendPlatformToJs with no arguments, so page() throws if the
        // bridge has no such method.
        page("sendPlatformToJs");
    }

    private void manageActivities() {
        // Repeats until a round changes nothing, so several starts and finishes caused by one
        // frame are all applied.
        for (boolean changed = true; changed && !ended; ) {
            changed = false;
            Activity top = front();
            if (top == null) return;
            loadPage();
            // A started activity is taken from the shadow's queue and opened on top; the loop then
            // restarts with it in front.
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode);
                changed = true;
                continue;
            }
            // Scanned from the top, and at most one finishing activity is handled per round.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen s = stack.get(i);
                if (!s.controller.get().isFinishing()) continue;
                boolean wasFront = i == stack.size() - 1;
                finish(s, wasFront);
                stack.remove(i);
                changed = true;
                // A finished activity below the front just leaves the stack; the front keeps
                // running.
                if (ended || !wasFront || stack.isEmpty()) break;
                Screen below = stack.get(stack.size() - 1);
                ShadowActivity finished = shadowOf(s.controller.get());
                // Only activities opened for a result hand back their result code and intent; the
                // launcher's -1 never does.
                if (s.requestCode >= 0) {
                    shadowOf(below.controller.get()).callOnActivityResult(s.requestCode,
                            finished.getResultCode(), finished.getResultIntent());
                }
                // The uncovered activity is restarted and resumed, as Android does when the one
                // above it goes.
                below.controller.restart().resume();
                break;
            }
        }
    }

    /**
     * The front activity is paused and stopped first; one below it is already stopped, so only
     * destroy remains.
     */
    private void finish(Screen s, boolean wasFront) {
        try {
            if (wasFront) s.controller.pause().stop();
            s.controller.destroy();
        } catch (AppEnded e) {
            // A killProcess during teardown ends the app at once.
            ended = true;
        }
        // Finishing the only activity on the stack also ends the app.
        if (stack.size() == 1) ended = true;
    }
}

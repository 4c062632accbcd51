/*
 * A full-screen game View driven by a status field. onDraw first settles any pending single tap,
 * then draws the screen for the started, paused or over status, and draws nothing while the status
 * is destroyed. start decodes raw bitmaps into bitmaps, whose first entry is the background, then
 * marks the game started and asks for a redraw. Sprites from outside wait in spritesNeedAdded and
 * are merged into sprites at the start of a started frame, and destroyed sprites are dropped
 * before drawing. onTouchEvent sorts gestures by timestamps into moves, taps and double taps, and
 * onDraw confirms a single tap only after the double-tap window has passed.
 */
package cn.lanbedor.swkdtv.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import cn.lanbedor.swkdtv.base.sprite.Sprite;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameViewOriginal extends View {
    public final static int STATUS_GAME_STARTED=1;
    public final static int STATUS_GAME_PAUSED=2;
    public final static int STATUS_GAME_OVER=3;
    public final static int STATUS_GAME_DESTROYED =4;

    private float fontSize =12;
    private float fontSizeBig =20;

    /**
     * Field initializers run after super(context), so getResources is already usable here.
     */
    private float density = getResources().getDisplayMetrics().density;

    private Paint textPaint;

    /**
     * 画笔
     */
    private Paint paint;

    private int scrW,scrH,ptW,ptH;
    private Context context;
    private float px_scale_x;
    private float borderSize=2;

    /**
     *
     * all the bitmaps will be used by Sprites
     */
    private List<Bitmap> bitmaps=new ArrayList<>();

    /**
     * list<Sprite>
     */
    private List<Sprite> sprites=new ArrayList<Sprite>();

    /**
     * Holds sprites from addSprite until the next started frame, so sprites is never changed while
     * drawGameStarted iterates it, even if a sprite's draw calls addSprite.
     */
    private List<Sprite> spritesNeedAdded=new ArrayList<Sprite>();

    private final int TAG_BG =1;
    private final int TAG_HARI =2;

    /**
     * Starts as destroyed, so onDraw draws nothing until start has run.
     */
    private int status= STATUS_GAME_DESTROYED;
    private long frame=0;
    private long score=0;

    private boolean aQuestionMade=false;
    private int questionCount=10;//测试题

    /**
     * 上次单击的 Touch UpTime，用于判断双击
     */
    private long lastSingleClickTime=-1;
    /**
     * Touch DownTime
     */
    private long touchDownTime=-1;
    /**
     * Touch UpTime
     */
    private long touchUpTime=-1;

    private float touchX=-1,touchY=-1;
    /**
     * A second tap within 300 ms of the first one's release is a double tap; a press released
     * within 200 ms counts as a tap.
     */
    private final static int doubleClickDurationTime=300;
    private final static int singleClickDurationTime=200;

    private final static int TOUCH_MOVE =1;
    private final static int TOUCH_SINGLE_CLICK =2;
    private final static int TOUCH_DOUBLE_CLICK =3;

    public GameViewOriginal(Context context) {
        super(context);
        this.context=context;
        init();
    }

    private void init() {
        paint=new Paint();
        paint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);

        fontSize = textPaint.getTextSize();
        // The paint's default text size is scaled by density; fontSizeBig goes from 20 to 40 at
        // density 2.
        fontSize *= density;
        fontSizeBig *= density;
        textPaint.setTextSize(fontSize);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        scrW = dm.widthPixels;
        scrH = dm.heightPixels;

        // Uniform scale from a 1280x720 layout, taking the smaller axis ratio so content fits both
        // ways: 1920x1080 gives 1.5, and 1920x1200 gives min(1.667, 1.5) = 1.5.
        float s_y=scrH/720f;
        float s_x=scrW/1280f;
        px_scale_x=(s_y<s_x)?s_y:s_x;

        borderSize*= density;
    }

    /**
     * destroy first drops old sprites and recycles old bitmaps so that repeated starts do not pile
     * them up. bitmaps keeps the order of rawBitmapResIds, and drawing uses entry 0 as the
     * background.
     */
    public void start(int[] rawBitmapResIds){
        destroy();
        Bitmap bitmap;
        for(int id:rawBitmapResIds){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_4444 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            InputStream is = context.getResources().openRawResource(id);
            bitmap = BitmapFactory.decodeStream(is,null,options);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmaps.add(bitmap);
        }

        startWhenBitmapsReady();
    }

    private void startWhenBitmapsReady(){
        status= STATUS_GAME_STARTED;
        postInvalidate();
    }

    /**
     * Keeps the decoded bitmaps and resets only status, frame, score and sprites.
     */
    private void restart(){
        destroyNotRecycleBitmaps();
        startWhenBitmapsReady();
    }

    public void pause(){
        status= STATUS_GAME_PAUSED;
    }

    public void resume(){
        status= STATUS_GAME_STARTED;
    }


    public long getScore(){
        return score;
    }

    /**
     * Sprites are torn down before their bitmaps are recycled, and the list is then emptied so the
     * next start adds fresh bitmaps.
     */
    public void destroy() {
        destroyNotRecycleBitmaps();
        for(Bitmap bitmap:bitmaps){
            bitmap.recycle();
        }
        bitmaps.clear();
    }

    /**
     * Sets the status to destroyed, sets frame and score to 0, and calls destroy on each sprite
     * before clearing the list.
     */
    public void destroyNotRecycleBitmaps() {
        status=STATUS_GAME_DESTROYED;
        frame=0;
        score=0;

        for(Sprite sprite:sprites){
            sprite.destroy();
        }
        sprites.clear();
    }

    public void addSprite(Sprite sprite){
        spritesNeedAdded.add(sprite);
    }

    public void addScore(int point){
        score+=point;
    }
    public int getStatus() {
        return status;
    }
    public float getDensity() {
        return density;
    }

    /**
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Settled before drawing, so a tap that pauses, resumes or restarts changes which screen
        // this same frame draws.
        if(isSingleClick()){
            onSingleClick(touchX,touchY);
        }

        super.onDraw(canvas);
        if(status== STATUS_GAME_STARTED){
            drawGameStarted(canvas);
        }else if(status== STATUS_GAME_PAUSED){
            drawGamePaused(canvas);
        }else if(status== STATUS_GAME_OVER){
            drawGameOver(canvas);
        }
    }

    /**
     * 游戏开始
     */
    private void drawGameStarted(Canvas canvas) {
        // While frame is 0 the background is drawn from bitmaps.get(0), so start must have loaded
        // at least one bitmap or get throws IndexOutOfBoundsException.
        if(frame==0){
            drawBackgroundImage(canvas);

            setHariAnim(canvas, 6);

        }
        if(!aQuestionMade){
            drawQuestion(canvas);
            aQuestionMade=true;
        }
        if(spritesNeedAdded.size()>0){
            sprites.addAll(spritesNeedAdded);
            spritesNeedAdded.clear();
        }

        removeDestroyedSprites();
        for(Sprite sprite:sprites){
            sprite.draw(canvas,paint,this);
        }
    }

    /**
     * 绘制背景图片
     * @param canvas
     */
    private Sprite drawBackgroundImage(Canvas canvas) {
        // A new sprite tagged TAG_BG is built on each call and placed at the origin.
        Bitmap bitmap= bitmaps.get(0);
        Sprite bgSprite=new Sprite(bitmap, TAG_BG);
        bgSprite.setX(0f);
        bgSprite.setY(0f);
        bgSprite.draw(canvas,paint,this);

        return bgSprite;
    }

    private void setHariAnim(Canvas canvas, int hariCount) {

    }

    private void drawQuestion(Canvas canvas) {

    }

    private void removeDestroyedSprites() {
        // Iterator.remove drops entries during the loop without a ConcurrentModificationException.
        Iterator<Sprite> iterator=sprites.iterator();
        while(iterator.hasNext()){
            Sprite sprite=iterator.next();
            if(sprite.isDestroyed()){
                iterator.remove();
            }
        }
    }

    /**
     * 绘制游戏暂停画面
     * @param canvas
     */
    private void drawGamePaused(Canvas canvas) {

    }

    /**
     * 游戏结束
     * @param canvas
     */
    private void drawGameOver(Canvas canvas) {

    }

    /**
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        resolveTouchType(event);

        if(status== STATUS_GAME_STARTED){

        }else if(status== STATUS_GAME_PAUSED){
            // A pending tap triggers a redraw so onDraw can check it through isSingleClick.
            if(lastSingleClickTime>0){
                postInvalidate();
            }
        }else if(status== STATUS_GAME_OVER){
            if(lastSingleClickTime>0){
                postInvalidate();
            }
        }
        // Returning true, including on ACTION_DOWN, keeps the gesture's later MOVE and UP events
        // coming to this view.
        return true;
    }

    /**
     * Example: down at 1000 and up at 1150 is a 150 ms press, so it is a tap, and
     * lastSingleClickTime becomes 1150. Down at 1300 and up at 1380 is another tap, 230 ms after
     * the first, so it is a double tap and all stamps go back to -1. A move counts only after the
     * press has lasted more than 200 ms.
     */
    private int resolveTouchType(MotionEvent event){
        int action=event.getAction();
        int resolvedType=-1;
        touchX =event.getX();
        touchY =event.getY();
        if (action == MotionEvent.ACTION_MOVE) {
            if(System.currentTimeMillis()-touchDownTime> singleClickDurationTime){
                resolvedType= TOUCH_MOVE;
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            touchDownTime =System.currentTimeMillis();
        }else if(action== MotionEvent.ACTION_UP){
            touchUpTime=System.currentTimeMillis();

            long durationTime=touchUpTime-touchDownTime;
            if(durationTime<= singleClickDurationTime){
                // With no pending tap lastSingleClickTime is -1, so the interval is far over 300
                // and the tap is recorded as pending.
                double intervalTime=touchUpTime-lastSingleClickTime;
                if(intervalTime<=doubleClickDurationTime){
                    resolvedType= TOUCH_DOUBLE_CLICK;
                    touchDownTime =-1;
                    touchUpTime=-1;
                    lastSingleClickTime=-1;
                }else{
                    lastSingleClickTime=touchUpTime;
                }
            }
        }
        return resolvedType;
    }

    /**
     * A pending tap becomes a single click once 300 ms pass without a second tap: with a tap at
     * 1150, a check at 1400 gives 250 and false, and a check at 1460 gives 310 and true. Clearing
     * the stamps makes it fire only once.
     */
    private boolean isSingleClick(){
        if(lastSingleClickTime<=0){
            return false;
        }
        double interval=System.currentTimeMillis()-lastSingleClickTime;
        if(interval>=doubleClickDurationTime){
            touchDownTime =-1;
            touchUpTime=-1;
            lastSingleClickTime=-1;
            return true;
        }
        return false;
    }

    /**
     * 屏幕单击
     * @param touchX
     * @param touchY
     */
    private void onSingleClick(float touchX, float touchY) {
        // The status decides which button the tap is tested against: pause while started, continue
        // while paused, restart when over.
        if(status== STATUS_GAME_STARTED){
            if(status==STATUS_GAME_STARTED){
                if(isClickPause(touchX,touchY)) {
                    pause();
                }
            }
        }else if(status== STATUS_GAME_PAUSED){
            if(isClickContinueButton(touchX,touchY)) {
                resume();
            }
        }else if(status== STATUS_GAME_OVER){
            if(isClickRestartButton(touchX,touchY)){
                restart();
            }
        }
    }

    private boolean isClickPause(float pointX, float pointY){


        return false;
    }


    private boolean isClickContinueButton(float pointX, float pointY){


        return  false;
    }

    private boolean isClickRestartButton(float pointX, float pointY){

        return false;
    }

}

/*
 * Drives a full-screen purchase page built from sprites: it draws a background, a buy button and
 * the price as one digit image per character, then moves focus with D-pad keys over small grids of
 * sprite tags. Enter on the buy button locks input, requests an order over HTTP and hands the
 * reply to PayUtils. Its callbacks either check the result directly, show a QR dialog with two
 * buttons, or set a flag for startBstPaySDKUI. Both dialog buttons start a delayed server check of
 * the purchase. The flags cankeydown, ispaying and diaglocheck are shared by the key handler and
 * these callbacks, and decide which keys are honoured.
 */
package cn.lanbedor.swkdtv.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.SpriteView;
import cn.lanbedor.swkdtv.base.sprite.ClipSprite;
import cn.lanbedor.swkdtv.base.sprite.Sprite;
import cn.lanbedor.swkdtv.constant.PackData;
import cn.lanbedor.swkdtv.download.Async_download;
import cn.lanbedor.swkdtv.util.OkhttpUtils.OkHttpUtils;
import cn.lanbedor.swkdtv.util.OkhttpUtils.callback.StringCallback;
import cn.lanbedor.swkdtv.util.ServerDataInterfaceUtil;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import java.util.HashMap;

import okhttp3.Call;

public class PayView extends SpriteView {
    
    String TAG = PayView.class.getSimpleName();

    /**
     * Sprite tags, where BTN_1 and the DLG_BTN values also serve as focus ids in the grids below.
     * Digit sprites take TAG_PRICE plus the digit index, so a price of up to nine digits uses tags
     * 21 to 29 and stays clear of DLG_BLACK at 30.
     */
    final int TAG_PRICE = 21;
    final int DLG_BLACK = 30;
    final int DLG_BTN_1 = 33;
    final int DLG_BTN_2 = 34;
    final int TAG_ALIPAY_BG = 31;
    final int TAG_ALIPAY_QR = 32;
    final int BTN_1 = 11;

    // Focus grids; the -1 border keeps directional moves inside the array
    int[][] btn_map = {{-1, -1, -1},
    				   {-1, BTN_1, -1},
    				   {-1, -1, -1}};
    /**
     * The two dialog buttons sit side by side, so only LEFT and RIGHT move focus here; UP or DOWN
     * lands on -1 and is ignored.
     */
    int[][] dialog_map = {{-1, -1, -1, -1},
    					  {-1, DLG_BTN_1, DLG_BTN_2, -1},
    					  {-1, -1, -1, -1}};

    /**
     * Gates all key handling except the ispaying reset; it is cleared while a network step is
     * pending and set again when that step completes.
     */
    boolean cankeydown = true;
    /**
     * True while the payment dialog (black overlay plus two buttons) is shown; BACK and
     * checkPayResult both use it to take the dialog down.
     */
    boolean diaglocheck = false;
    /**
     * Set once an order is created; while it is true, any key press only hides the loading layer
     * and clears the flag, which also unlocks input.
     */
    boolean ispaying = false;

    /**
     * Set by the onBstPay callback; startBstPaySDKUI does nothing until it is true.
     */
    public boolean openbstsdk = false;

    /**
     * Grid that processDirectKeyDown searches, switched between btn_map and dialog_map together
     * with focus_tag.
     */
    int[][] current_map;
    int focus_tag;

    Sprite bgSprite;

    RelativeLayout loadingLayout;
    TextView loadingText;

    /**
     * Shown until a stored latest_price replaces it.
     */
    private String price = "49";

    /**
     * Time of the last accepted key in status 1, used to drop repeats within 200 ms.
     */
    long keydown_time = 0;

    public PayView(Context context) {
        super(context);
    }

    @Override
    public void start() {
        super.start();

        // Focus starts on the buy button in the single-button grid, before any sprite exists.
        current_map = btn_map;
        focus_tag = BTN_1;

        startWhenBitmapsReady();
        setFocusableInTouchMode(true);
    }

    private void startWhenBitmapsReady() {
        // Status 1 is the only state in which onKeyDown handles D-pad, Enter and BACK.
        status = 1;
        bgSprite = addSprite("main_bg", 0, 0, false);
        addSprite("buyok", BTN_1, 640, 625, true);
        String s = SharedDataUtil.getString(context, "latest_price");

        if (!TextUtils.isEmpty(s)) {
            price = s;
        }

        // Each character becomes its own clip sprite 46 px apart: for "49", num4.png goes at x 656
        // with tag 21 and num9.png at x 702 with tag 22.
        for (int i = 0; i < price.length(); i++) {
            addClipSprite("num" + price.substring(i, i + 1) + ".png", TAG_PRICE + i, 656 + 46 * i, 543, true);
        }

        // When the handler gets what == 0 it rereads latest_price, so the digits are redrawn only
        // if that stored value now differs from the shown price.
        ServerDataInterfaceUtil.getPrice(SharedDataUtil.getSession(context), "601", new Handler(){

                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            String s = SharedDataUtil.getString(context, "latest_price");

                            if (price.equals(s)) {
                                return;
                            }
                            // Removal uses the old price's length, so every old digit sprite goes
                            // even when the new price is shorter.
                            for (int i = 0; i < price.length(); i++) {
                                removeSpriteByTag(TAG_PRICE + i);
                            }

                            if (!TextUtils.isEmpty(s)) {
                                price = s;
                            }
                            for (int i =0; i < price.length(); i++) {
                                addClipSprite("num" + price.substring(i, i + 1) + ".png", TAG_PRICE + i, 656 + 46 * i, 543, true);
                            }
                        }
                    }
                }, context);
    }

    public void replaceBg(Bitmap bg) {
        if (bgSprite != null)
            if (bg != null)
                bgSprite.replaceBitmap(bg);
    }

    /**
     * Focus can be drawn only once the view exists. The loading views come from the parent, so the
     * parent must be a RelativeLayout holding both ids, and the loading and error helpers need
     * these fields set.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setItemFocus(focus_tag, true);
        RelativeLayout rl = (RelativeLayout) getParent();
        loadingLayout = (RelativeLayout) rl.findViewById(R.id.id_loadingLayout);
        loadingText = (TextView) rl.findViewById(R.id.id_loadingText);
    }

    /**
     * Swaps between focused and plain images for a tag and ignores tags with no sprite. The buy
     * button is a normal sprite replaced by image name, while the dialog buttons are ClipSprites
     * whose clip comes from clipsSet.
     */
    private void setItemFocus(int flag_btn, boolean focus) {
        Sprite s = getSpriteByTag(flag_btn);
        if (s == null)
            return;
        if (flag_btn == BTN_1) {

            if (focus) {
                replaceSprite("buyokon", s);
            } else {
                replaceSprite("buyok", s);
            }
        } else if (flag_btn == DLG_BTN_1) {
            Sprite s1 = getSpriteByTag(flag_btn);
            if (s1 != null) {
                if (focus) {
                    ((ClipSprite) s1).replaceClip(clipsSet.get("payok_on.png"));
                } else {
                    ((ClipSprite) s1).replaceClip(clipsSet.get("payok.png"));
                }
            }
        } else if (flag_btn == DLG_BTN_2) {
            Sprite s2 = getSpriteByTag(flag_btn);
            if (s2 != null) {
                if (focus) {
                    ((ClipSprite) s2).replaceClip(clipsSet.get("payclose_on.png"));
                } else {
                    ((ClipSprite) s2).replaceClip(clipsSet.get("payclose.png"));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        // Any key during payment hides the loading layer and unlocks input instead of acting.
        if (ispaying) {
            closeLoading();
            ispaying = false;
            cankeydown = true;
            return true;
        }

        if (!cankeydown) {
            return true;
        }

        // Keys are swallowed while a sprite animation runs, so focus images are not swapped
        // mid-action.
        if (actionManager.isActionRunning()) {
            Log.i(TAG, "it is sprite action running");
            return true;
        }

        if (status == 1) {
            // Repeats are dropped by time: with keys at 1000, 1150 and 1300 ms, the second is
            // dropped (150 ms) without updating keydown_time, and the third is accepted (300 ms
            // after 1000).
            long now = System.currentTimeMillis();
            if (now - keydown_time <= 200) {
                return true;
            }

            keydown_time = now;

            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                processEnter();
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            	processDirectKeyDown(keyCode);
            	return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            	processDirectKeyDown(keyCode);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            	processDirectKeyDown(keyCode);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            	processDirectKeyDown(keyCode);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // BACK closes an open dialog and restores the buy-button grid; with no dialog it
                // falls through to the superclass.
                if (diaglocheck) {
                    diaglocheck = false;
                    ispaying = false;
                    removeSpriteByTag(DLG_BLACK);
                    removeSpriteByTag(DLG_BTN_1);
                    removeSpriteByTag(DLG_BTN_2);
                    removeSpriteByTag(TAG_ALIPAY_BG);
                    removeSpriteByTag(TAG_ALIPAY_QR);

                    current_map = btn_map;
                    focus_tag = BTN_1;

                    setItemFocus(focus_tag, true);
                    return true;
                }
            }
            
        }
        else if (status == 3) {
			// In status 3, Enter or D-pad center only finishes the hosting activity.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				((Activity) context).finish();
			}
		}
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Finds focus_tag's row and column in current_map, steps one cell in the key's direction and
     * moves focus there unless the cell is -1.
     */
    private void processDirectKeyDown(int keyCode) {
    	Log.i(TAG, "direct:" + keyCode);
    	
    	int x = -1;
    	int y = -1;
    	
    	for (int i = 0; i < current_map.length; i++) {
    		for (int j = 0; j < current_map[i].length; j++) {
    			if (current_map[i][j] == focus_tag) {
    				x = i;
    				y = j;
    				break;
    			}
    		}
    	}
    	
    	// A focus_tag missing from the current grid leaves focus unchanged.
    	if (x == -1 || y == -1) {
    		return;
    	}
    	
    	if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
    		x--;
    	}
    	
    	if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
    		x++;
    	}
    	
    	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    		y--;
    	}
    	
    	if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
    		y++;
    	}
    	
    	// The -1 border keeps x and y inside the array: in btn_map BTN_1 is at (1,1), and UP gives
    	// (0,1), which is -1, so nothing happens.
    	int t = current_map[x][y];
    	if (t == -1) {
    		return;
    	}
    	
    	// Unfocus the old sprite before switching the tag so only one button shows its focused
    	// image.
    	setItemFocus(focus_tag,false);
    	focus_tag = t;
    	setItemFocus(focus_tag,true);
    	

        Log.i(TAG, "focus:" + focus_tag);
    }

    /**
     * Both dialog buttons run the same result check; the buy button opens the order flow unless a
     * payment is already running.
     */
    private void processEnter() {
        if (focus_tag == BTN_1) {
            if (ispaying) {
                return;
            }

            showBuyUI();
            return;
        }
        if (focus_tag == DLG_BTN_1 || focus_tag == DLG_BTN_2) {
            checkPayResult();
            return;
        }
    }

    private void showBuyUI() {
        showLoadingWithMessage("正在启动支付系统");

        String session = SharedDataUtil.getSession(context);
        int lid = 601;
        // Input stays locked until one of createOrder's callbacks runs.
        cankeydown = false;

        createOrder(session, lid);
    }

    /**
     * Requests an order for the session and lid; a reply of the form err:CODE is an error, and any
     * other non-empty reply is passed to doPay as the order data.
     */
    public void createOrder(String session, final int lid) {
        String url = "https://www.vendor.example/apiv3.aspx?func=15&se=" +session + "&lid=" + lid;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showErrorWithMessage("获取订单失败");
                        cankeydown = true;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (TextUtils.isEmpty(response)) {
                            showErrorWithMessage("获取订单失败");
                            cankeydown = true;
                        } else {
                            // For example "err:DUP" shows the already-ordered message and
                            // "err:miss para" the log-in message; other codes only unlock input.
                            if (response.split(":")[0].equals("err")) {
                                if (response.split(":")[1].equals("DUP")) {
                                    showErrorWithMessage("无需重复订购");
                                }else if(response.split(":")[1].equals("miss para")){
                                    showErrorWithMessage("登录已过时，需要重新登录");
                                }
                                cankeydown = true;
                            } else {
                                // Marked as paying before PayUtils starts, so a key press from
                                // here on cancels the waiting state.
                                ispaying = true;
                                doPay(response, lid);
                            }
                        }
                    }
                });
    }

    /**
     * Builds PayUtils with the order data, lid and session, and routes its outcome through the
     * callbacks below; pay() starts the flow.
     */
    private void doPay(final String data, final int lid) {

        String session = SharedDataUtil.getSession(getContext());

        PayUtils payUtils = new PayUtils.Builder()
                .setContext(context)
                .setActivity((Activity) context)
                .setData(data).setLid(lid)
                .setSession(session)
                .setSpPay(new PayUtils.OnPayCallback(){

                    @Override
                    public void onPaySuccess() {

                        // A successful payment still goes through the delayed server check before
                        // the page closes.
                        closeLoading();

                        checkPayResult();
                    }

                    @Override
                    public void onPayError(String errMsg) {
                        closeLoading();
                        ispaying = false;
                        cankeydown = true;
                        showErrorWithMessage(errMsg);
                    }

                    @Override
                    public void onLanbedorPay() {
                        closeLoading();
                        // Shows the QR background first, then downloads the QR image to cheerzqr
                        // under pack_storage using the same session and lid.
                        addClipSprite("alipay.png", TAG_ALIPAY_BG, 640, 350, true);

                        final String cheerzqr_path = PackData.pack_storage + "/cheerzqr";

                        new Async_download((Activity) context, cheerzqr_path, null, false, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 0) {
                                    // Only a download reporting what == 0 opens the dialog; focus
                                    // moves from the buy button to the first dialog button.
                                    diaglocheck = true;
                                    addSprite("black", DLG_BLACK, 0, 0, false);
                                    addClipSprite("payok.png", DLG_BTN_1, 546, 630, true);
                                    addClipSprite("payclose.png", DLG_BTN_2, 736, 630, true);

                                    setItemFocus(focus_tag, false);

                                    current_map = dialog_map;
                                    focus_tag = DLG_BTN_1;

                                    setItemFocus(focus_tag, true);

                                    HashMap<String, String> f = new HashMap<String, String>();
                                    f.put("cheerzqr", "cheerzqr");

                                    // The QR bitmap has to be loaded from storage under the key
                                    // cheerzqr before the sprite of that name can be added.
                                    loadSingleImagesFromStorage(f, PackData.pack_storage, false, false);

                                    addSprite("cheerzqr", TAG_ALIPAY_QR, 640, 385, true);
                                }

                                // Input is unlocked whether or not the download succeeded.
                                cankeydown = true;
                            }
                        }).execute(new String[]{"https://www.vendor.example/apiv3.aspx?func=12&lid=" + lid + "&se=" + session});
                    }

                    @Override
                    public void onBstPay() {
                        openbstsdk = true;
                    }

                    @Override
                    public void onCloseLoading() {
                        closeLoading();
                    }
                })
                .build();
        payUtils.pay();

    }

    /**
     * Shows the same two-button dialog as the QR path, placed higher and without a QR image, and
     * only after onBstPay has set openbstsdk.
     */
    public void startBstPaySDKUI() {
        if (!openbstsdk) {
            return;
        }

        closeLoading();

        addSprite("black", DLG_BLACK, 0, 0, false);
        addClipSprite("payok.png", DLG_BTN_1, 546, 360, true);
        addClipSprite("payclose.png", DLG_BTN_2, 736, 360, true);

        setItemFocus(focus_tag, false);

        current_map = dialog_map;
        focus_tag = DLG_BTN_1;

        setItemFocus(focus_tag, true);

        cankeydown = true;
        diaglocheck = true;
    }

    /**
     * Takes down any open dialog, locks input and shows a loading message, then after 5000 ms asks
     * the server for the purchase info.
     */
    public void checkPayResult() {

        if (diaglocheck) {
            diaglocheck = false;
            removeSpriteByTag(DLG_BLACK);
            removeSpriteByTag(DLG_BTN_1);
            removeSpriteByTag(DLG_BTN_2);
            removeSpriteByTag(TAG_ALIPAY_BG);
            removeSpriteByTag(TAG_ALIPAY_QR);

            current_map = btn_map;
            focus_tag = BTN_1;

            setItemFocus(focus_tag, true);
        }

        // Input stays locked for the whole 5 s wait and the server call.
        cankeydown = false;
        showLoadingWithMessage("正在校验支付结果");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ServerDataInterfaceUtil.get601BuyInfo(SharedDataUtil.getSession(getContext()), getContext(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        closeLoading();
                        cankeydown = true;
                        ispaying = false;
                        // The reply handler unlocks input in every case and reads PackData.isBuy:
                        // when it is true the page finishes, otherwise it only shows a toast.
                        if (PackData.isBuy) {
                            Toast.makeText(context, "感谢您 订购成功", Toast.LENGTH_SHORT).show();
                            ((PayActivity) context).finish();
                        } else {
                            Toast.makeText(context, "未找到相关订购记录", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 5000);
    }
    

    /**
     * Handler() binds to the calling thread's looper, so the visibility change runs later on that
     * thread; it also needs onViewCreated to have set loadingLayout.
     */
    public void closeLoading() {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * An empty message hides the text line but still shows the loading layer.
     */
    public void showLoadingWithMessage(final String msg) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(msg)) {
                    loadingText.setVisibility(View.GONE);
                } else {
                    loadingText.setText(msg);
                    loadingText.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the loading layer and shows the message as a short toast.
     */
    public void showErrorWithMessage(final String msg) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

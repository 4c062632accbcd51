/*
 * Hosts the purchase screen. A pay view is placed under the loading layout of layout_normal, its
 * local button and background images and the buy_u clip sheet are loaded, and a remote background
 * fetched with Glide replaces the local one when it arrives. Payment screens report back through
 * onActivityResult, where each request code has its own result format. Every handled outcome ends
 * in PayView.checkPayResult, in resetting ispaying and cankeydown and showing an error, or, for
 * some codes, in nothing at all. On the ipvbst platform, onPause and onResume use the view's
 * openbstsdk flag to hand over to that SDK's own UI.
 */
package cn.lanbedor.swkdtv.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.lanbedor.swkdtv.R;
import cn.lanbedor.swkdtv.base.AudioMediaPlayer;
import cn.lanbedor.swkdtv.base.GameActivity;
import cn.lanbedor.swkdtv.base.TextureFrameJsonParser;
import cn.lanbedor.swkdtv.base.sprite.entity.ClipEntity;
import cn.lanbedor.swkdtv.constant.Constants;
import cn.lanbedor.swkdtv.util.SharedDataUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;

import org.json.JSONObject;

public class PayActivity extends GameActivity {
	private AudioMediaPlayer audioMediaPlayer;
	String TAG = PayActivity.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_normal);
		RelativeLayout rootLary = (RelativeLayout) findViewById(R.id.rootView);
		View loadingLayout = findViewById(R.id.id_loadingLayout);
		gameView = new PayView(this);
		rootLary.addView(gameView, -1, -1);
		// Keeps the loading layout above the game view that was just added beneath it.
		loadingLayout.bringToFront();

		HashMap<String, Integer> imgIds = new HashMap<>();

		imgIds.put("main_bg", R.drawable.buybg);
		imgIds.put("buyokon", R.drawable.buyok_on);
		imgIds.put("buyok", R.drawable.buyok);
		imgIds.put("black", R.drawable.black);
		gameView.loadSingleImagesFromIds(imgIds, false, false);

		TextureFrameJsonParser parser = new TextureFrameJsonParser(this);
		HashMap<String, ClipEntity> clipmap =  parser.parseClipFrame2("buy_u.json");
		imgIds.clear();
		imgIds.put("buy_u", R.drawable.buy_u);
		gameView.loadClipSetImage(imgIds, clipmap, "buy_u");

		// Started only after both the single images and the clip sheet have been handed to it.
		gameView.start();

		// The remote image is requested at 1280x720 and center-cropped. Until onResourceReady
		// runs, or if it never runs, the local buybg image remains the background.
		Glide.with(this)
				.load("http://iap.gamestudio.example/swkdtv/buybg.png")
				.asBitmap()
				.centerCrop()
				.into(new SimpleTarget<Bitmap>(1280,720) {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						((PayView)gameView).replaceBg(bitmap);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(TAG,"onActivityResult "+"requestCode = "+requestCode+",resultCode = "+resultCode);
		SharedDataUtil.getSession(this);

		// Code 6 reads a JSON string extra, payCashResult. Only code N000000 leads to a result
		// check. A null intent, any other code, or a parse failure such as a missing message key
		// all reset the view and show an error.
		if (requestCode == 6) {
			if (intent == null) {
				((PayView) gameView).ispaying = false;
				((PayView) gameView).cankeydown = true;
				((PayView) gameView).showErrorWithMessage("支付失败");
			} else {
				String payCashResult = intent.getStringExtra("payCashResult");
				try {
					JSONObject jso = new JSONObject(payCashResult);
					String code = jso.getString("code");
					String message = jso.getString("message");
					if (code.equals("N000000")) {
						((PayView) gameView).checkPayResult();
					} else {
						((PayView) gameView).ispaying = false;
						((PayView) gameView).cankeydown = true;
						((PayView) gameView).showErrorWithMessage("支付失败 " + message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					((PayView) gameView).ispaying = false;
					((PayView) gameView).cankeydown = true;
					((PayView) gameView).showErrorWithMessage("支付失败");

				}
			}

		} else if (requestCode == 4) {
			// Codes 4 and 2 map the back extra the same way: 1 checks the result, 2 means payment
			// failed, 3 means the order info could not be fetched, and any other value means
			// cancelled. A result code other than RESULT_OK does nothing in these branches.
			if (resultCode == RESULT_OK) {
				int resultMina = intent.getExtras().getInt("back");
				if (resultMina == 1) {
					((PayView) gameView).checkPayResult();
				} else if (resultMina == 2) {
					((PayView) gameView).ispaying = false;
					((PayView) gameView).cankeydown = true;
					((PayView) gameView).showErrorWithMessage("支付失败");
				} else if (resultMina == 3) {
					((PayView) gameView).ispaying = false;
					((PayView) gameView).cankeydown = true;
					((PayView) gameView).showErrorWithMessage("订单信息获取失败");
				} else {
					((PayView) gameView).ispaying = false;
					((PayView) gameView).cankeydown = true;
					((PayView) gameView).showErrorWithMessage("订购取消了");
				}
			}

		}  else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				int resultMina = intent.getExtras().getInt("back");
				if (resultMina == 1) {
					((PayView) gameView).checkPayResult();
				} else if (resultMina == 2) {
					((PayView) gameView).ispaying = false;
					((PayView) gameView).cankeydown = true;
					((PayView) gameView).showErrorWithMessage("支付失败");
				} else if (resultMina == 3) {
					((PayView) gameView).ispaying = false;
					((PayView) gameView).cankeydown = true;
					((PayView) gameView).showErrorWithMessage("订单信息获取失败");
				} else {
					((PayView) gameView).ispaying = false;
					((PayView) gameView).cankeydown = true;
					((PayView) gameView).showErrorWithMessage("订购取消了");
				}
			}

		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				// A missing state extra defaults to 0, so only a nonzero state triggers the check;
				// any other outcome leaves the view as it is.
				int state = intent.getIntExtra("state", 0);
				if (state != 0) {
					// 支付成功
					((PayView) gameView).checkPayResult();
				}
			}
		} else if (requestCode == 7) {
			if (resultCode == RESULT_OK) {
				String payResult = intent.getStringExtra("payResult");
				Log.d(TAG,"payResult is "+payResult);
				String payType = intent.getStringExtra("platformId");
				Log.d(TAG,"platformId is "+payType);
				String trade_no =intent.getStringExtra("trade_no");
				Log.d(TAG,"trade_no is "+trade_no);
				// TRADE_SUCCESS, TRADE_FINISHED and SUCCESS count as paid. WAIT_BUYER_PAY and
				// USERPAYING only log and keep the paying state. Anything else is shown as
				// cancelled.
				if (payResult.equals("TRADE_SUCCESS") || payResult.equals("TRADE_FINISHED")||payResult.equals("SUCCESS")){
					((PayView) gameView).checkPayResult();
				}else if (payResult.equals("WAIT_BUYER_PAY")||payResult.equals("USERPAYING")){
					Log.i(TAG, "等待用户付款");
				}else {
					((PayView) gameView).ispaying = false;
					((PayView) gameView).cankeydown = true;
					((PayView) gameView).showErrorWithMessage("支付失败 " + "订购取消了");
				}
			}else {
				((PayView) gameView).ispaying = false;
				((PayView) gameView).cankeydown = true;
				((PayView) gameView).showErrorWithMessage("支付失败 " + "订购取消了");
			}
		}
	}

	@Override
	protected void onResume() {
		// Clearing the flag on return means the next onPause does not open the SDK UI again.
		if (Constants.platform.equals("ipvbst")) {
			if (gameView != null && ((PayView) gameView).openbstsdk) {
				((PayView) gameView).openbstsdk = false;
			}
		}

		super.onResume();
	}
	@Override
	protected void onPause() {
		// If the flag is still set when the activity pauses, the loading overlay is closed and the
		// SDK's own pay UI is started.
		if (Constants.platform.equals("ipvbst")) {
			if (gameView != null && ((PayView) gameView).openbstsdk) {
				((PayView) gameView).closeLoading();
				((PayView) gameView).startBstPaySDKUI();

			}
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

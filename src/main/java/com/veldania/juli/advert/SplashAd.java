/*
 * Shows a full-screen splash ad picked at random from adverts cached on the device, with a skip
 * button and a timer that closes it after showDuration ms. show parses one cached JSON advert with
 * Gson and runs BaseAd.present, then reports the show and asks AppData to refresh. When the cache
 * is empty it only requests adverts, and onSuccess does nothing with them, so nothing appears that
 * time. Skip, timer expiry and an image click all end in hidden, which removes the window and
 * notifies SplashListener.onFinishAd.
 */
package com.veldania.juli.advert;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldania.juli.bean.AdvertBean;
import com.veldania.juli.download.DownloadManager;
import com.veldania.juli.request.JuliResources.ResourceFinder;
import com.veldania.juli.request.report.AppData;
import com.veldania.juli.ui.activity.JuliWebViewActivity;
import com.veldania.juli.util.AdStorage;
import com.veldania.juli.util.ViewUtil;

import java.util.List;
import java.util.Map;

public class SplashAd extends BaseAd implements AppData.AppDataListener {

	private RelativeLayout container;
	private TextView skipButton;
	private CountDownTimer countDownTimer;
	private SplashListener listener;
	private ImageView imageView;
	private WindowManager windowManager;
	private String pendingKey;
	AdvertBean advert;
	Context context;

	public SplashAd(Context vContext) {
		this.context = vContext;
		// Registered at construction, so onError from any fetch reaches this instance's listener.
		AppData.getInstance().setAppDataListener(this);
	}

	public void show() {
		Map<String,String> advertMapCacheData =AdStorage.getCachedAdverts(context);
		if(advertMapCacheData == null || advertMapCacheData.isEmpty()){
			AppData.getInstance().flushAds(null, 1);	
		}else {
			// Keys are joined with "_" and split back, then one is chosen by index in [0, size):
			// with 3 keys and Math.random() = 0.7, 0.7 * 3 = 2.1 truncates to 2, the third key.
			String showKey = joinKeys(advertMapCacheData);
			String[] keyList = showKey.split("_");
			int randomNumber = (int) (Math.random() * advertMapCacheData.size());
			String randomValue = advertMapCacheData.get(keyList[randomNumber]);
			advert = new Gson().fromJson(randomValue, AdvertBean.class);
			// A null parse result or a missing image URL is reported as "2001" and nothing is
			// shown.
			if (advert != null && advert.getImg_url() != null) {
				present();
				AppData.getInstance().reportShow(advert, 1);
				AppData.getInstance().flushAds(showKey, 1);	
			} else {
				if (getListener() != null)
					getListener().onFailedToReceivedAd(this, "2001");
			}
		}
	}
	@Override
	public final boolean isClickable() {
		// present calls bindClick only when the advert allows splash clicks; advert must already
		// be set, as show does before present.
		return advert.isSplashClick();
	}

	@Override
	public final boolean hasAutoClose() {
		// Returning false keeps BaseAd's dialog-based countdown off; countDown in buildView does
		// the timing instead.
		return false;
	}

	@Override
	public final void buildView() {
		RelativeLayout.LayoutParams imageviewParams = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(imageviewParams);
		ViewUtil.loadImage(advert.getImg_url(), imageView, 0);

		// The skip button is 40dp high and 80dp wide, 23dp from the top and right edges.
		int vWH = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources()
						.getDisplayMetrics());
		int vMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 23, context.getResources()
						.getDisplayMetrics());
		RelativeLayout.LayoutParams textviewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textviewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textviewParams.rightMargin = vMargin;
		textviewParams.topMargin = vMargin;

		skipButton = new TextView(context);
		skipButton.setText("跳过 >");
		skipButton.setTextColor(Color.parseColor("#ffffff"));
		skipButton.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 5, context.getResources()
						.getDisplayMetrics()));
		skipButton.setGravity(Gravity.CENTER);
		skipButton.setWidth(vWH * 2);
		skipButton.setHeight(vWH);
		skipButton.setBackgroundResource(ResourceFinder.getResourceId(context,
				"drawable", "close_win"));
		skipButton.setLayoutParams(textviewParams);

		container = new RelativeLayout(context);
		container.addView(imageView);
		container.addView(skipButton);
		// The skip handler and timer start while building, before addToWindow, so the showDuration
		// count begins just before the splash is visible.
		this.bindSkip();
		this.countDown();
		
		if (getListener() != null)
			getListener().onReceivedAd(this);

	}

	@Override
	public final void addToWindow() {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.format = PixelFormat.JPEG;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowManager.addView(container, layoutParams);
	}

	/**
	 * Joins all keys as "a_b_" and cuts the last "_", giving "a_b"; an empty map would make
	 * substring(0, -1) throw, which show avoids by checking isEmpty first.
	 */
	private static String joinKeys(Map<String, String> advertMapCacheData) {
		StringBuilder keyStr = new StringBuilder();
		for (Map.Entry<String, String> entry : advertMapCacheData.entrySet()) {
			keyStr.append(entry.getKey() + "_");
		}
		String keyString = keyStr.toString();
		return keyString.substring(0, keyString.length() - 1);
	}

	
	/**
	 * "download" adverts start a download and report it, and "web" ones open the in-app web view;
	 * any type is then reported as a click and the splash is closed.
	 */
	@Override
	public final void bindClick() {
		imageView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if (advert != null) {
					if ("download".equals(advert.getType())) {
						DownloadManager.getInstance(context).download(advert.getEvent_url());
						AppData.getInstance().reportDownload(advert, 1);
					} else if ("web".equals(advert.getType())) {
						JuliWebViewActivity.open(context, advert.getEvent_url());
					}
					AppData.getInstance().reportClick(advert, 1);
					hidden();
				}
			}
		});
	}

	/**
	 * The value is in milliseconds and must be set before show, since countDown reads showDuration
	 * while the view is built.
	 */
	public SplashAd setShowTimes(long vTimes) {
		this.showDuration = vTimes;
		return this;
	}

	/**
	 * Fetched adverts are not displayed here; only show, reading the cache, can display an ad.
	 */
	@Override
	public void onSuccess(List advertList) {
		
	}
	@Override
	public void onError(String info) {
			if (getListener() != null)
				getListener().onFailedToReceivedAd(this, info);
	}

	private void bindSkip() {
		skipButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				hidden();
			}
		});
	}

	private void countDown() {
		countDownTimer = new CountDownTimer(showDuration, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				hidden();
			}
		};
		countDownTimer.start();
	}

	/**
	 * Cancelling the timer means a skip or click is not followed by a second hidden from onFinish.
	 * windowManager is set only in addToWindow, so this needs the splash to have been presented.
	 */
	public void hidden() {
		windowManager.removeView(container);
		countDownTimer.cancel();
		if (getListener() != null)
			getListener().onFinishAd(this);
	}

	private SplashListener getListener() {
		return listener;
	}

	public void setSplashListener(SplashListener listener) {
		this.listener = listener;
	}

	public interface SplashListener {
		public void onReceivedAd(SplashAd ad);

		public void onFailedToReceivedAd(SplashAd ad, String err);

		public void onFinishAd(SplashAd ad);
	}
}

/*
 * Fetches adverts through the AppData singleton and shows them as an auto-scrolling banner with a
 * close button, added straight to the window through WindowManager. show asks AppData for ads with
 * flushAds(null, 0) and registers this object as the listener. onSuccess stores the list and calls
 * BaseAd.present, which runs measure, buildView and addToWindow in that order. setLayout has to
 * run before show so that its position code and offset reach measure and addToWindow. Success or
 * failure goes to an optional BannerListener.
 */
package com.veldania.juli.advert;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldania.juli.autoscroll.AutoScrollAdapter;
import com.veldania.juli.autoscroll.AutoScrollPager;
import com.veldania.juli.bean.AdvertBean;
import com.veldania.juli.request.JuliResources.ResourceFinder;
import com.veldania.juli.request.report.AppData;
import com.veldania.juli.util.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BannerAd extends BaseAd implements AutoScrollAdapter.AdapterListener, AppData.AppDataListener {

	private List<AdvertBean> adverts;
	private AutoScrollAdapter adapter;
	private AutoScrollPager pager;
	private ImageView closeButton;
	private RelativeLayout container;
	private List<String> imageUrls = new ArrayList<String>();
	/**
	 * Pixel offsets set by setLayout; only one of them becomes yOffset in buildView.
	 */
	private int topOffset = 0;
	private int bottomOffset = 0;
	private BannerListener listener;
	private WindowManager windowManager = null;
	private int yOffset;
	private Context context;
	
	public BannerAd(Context vContext) {
		this.context = vContext;
	}
	
	public void show() {
		AppData.getInstance().flushAds(null, 0);
		AppData.getInstance().setAppDataListener(this);
	}

	@Override
	public void onSuccess(List advertList) {
		adverts = advertList;
		if (adverts != null && adverts.size() > 0) {
			present();
		} else {
			// A null or empty list is reported with the code "2001" and nothing is presented.
			if (getListener() != null)
				getListener().onFailedToReceivedAd(this, "2001");
		}
	}
	
	@Override
	public void onError(String info) {
		if (getListener() != null){
			getListener().onFailedToReceivedAd(this, info);
		}
	}

	@Override
	final void buildView() {
		// A non-zero top offset wins over the bottom one, so after setLayout(1, 10) then
		// setLayout(2, 5) topOffset is still non-zero and is the one used.
		yOffset = topOffset != 0 ? topOffset : bottomOffset;
		Iterator<AdvertBean> iter = adverts.iterator();
		while (iter.hasNext()) {
		    AdvertBean vBean = iter.next();
		    imageUrls.add(vBean.getImg_url());
		    // Every advert is reported as shown on channel 0 when the banner is built, not when
		    // its page scrolls into view.
		    AppData.getInstance().reportShow(vBean, 0);
		}
		adapter = new AutoScrollAdapter(context, imageUrls, adverts).setInfiniteLoop(true);
		adapter.setListener(this);
		pager = new AutoScrollPager(context);
		pager.setAdapter(adapter);
		pager.setInterval(2000);
		pager.startAutoScroll();
		// Starts deep inside the infinite loop at a multiple of the image count, leaving room to
		// scroll backward while the first page is the first image: with 2 images, 1073741823 % 2 =
		// 1, giving 1073741822.
		pager.setCurrentItem(1073741823-1073741823%imageUrls.size());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, imageHeight); 
        pager.setLayoutParams(layoutParams);
        
		RelativeLayout.LayoutParams layoutParamsb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 2dp margin and a 22dp square close icon, converted to pixels for this screen's density.
		int vMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		int vWH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, context.getResources().getDisplayMetrics());
		layoutParamsb.setMargins(0, vMargin, vMargin, 0);
		layoutParamsb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParamsb.width = vWH;
		layoutParamsb.height = vWH;
		closeButton = new ImageView(context);
		closeButton.setImageResource(ResourceFinder.getResourceId(context, "drawable", "close"));
		closeButton.setLayoutParams(layoutParamsb);
		container = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, imageHeight); 
        
        container.setLayoutParams(params);
        container.addView(pager);
        container.addView(closeButton);
        // Clicks are bound here because isClickable returns false, so present skips bindClick.
        this.bindClick();
        // The listener hears of the ad before addToWindow runs, so the banner is not yet on screen
        // at that moment.
        if (getListener() != null)
        	getListener().onReceivedAd(this);
	}
	
	@Override
	public final void addToWindow() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.height = imageHeight;
		layoutParams.width = screenWidth;
		layoutParams.y = yOffset;
		// Layout 1 places the banner at the top, 3 in the centre, and 2 or any other value at the
		// bottom.
		switch (layout) {
		case 1:
			layoutParams.gravity = Gravity.TOP;
			break;
		case 3:
			layoutParams.gravity = Gravity.CENTER;
			break;
		case 2:
			layoutParams.gravity = Gravity.BOTTOM;
			break;
		default:
			layoutParams.gravity = Gravity.BOTTOM;
		}
        // Touches outside the banner reach the windows behind it and it never takes key focus, so
        // the app underneath stays usable.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | 
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;		
        windowManager.addView(container, layoutParams);	
	}
	
	/**
	 * Needs addToWindow to have run, since windowManager is null before that.
	 */
	public void hidden() {
		windowManager.removeView(container);
	}
	
	@Override
	public final void bindClick() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				hidden();
			}
        });
	}

	@Override
	public final void onClose() {
		windowManager.removeView(container);
	}
	
	@Override
	public final boolean isClickable() {
		return false;
	}
	
	@Override
	public final boolean hasAutoClose() {
		return false;
	}

	/**
	 * Code 2 stores a bottom offset, 1 and 3 a top offset, each converted from dp with dpToPx;
	 * other codes store no offset but are still kept as layout, which addToWindow treats as
	 * bottom. Offsets are not cleared between calls.
	 */
	public BannerAd setLayout(int layoutFlag, int yOffset) {
		if (layoutFlag == 2) 
			bottomOffset = ViewUtil.dpToPx(context, yOffset);
		else if (layoutFlag == 1)
			topOffset = ViewUtil.dpToPx(context, yOffset);
		else if (layoutFlag == 3)
			topOffset = ViewUtil.dpToPx(context, yOffset);
		layout = layoutFlag;
		return this;
	}
	

	private BannerListener getListener() {
		return listener;
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public interface BannerListener {
		public void onReceivedAd(BannerAd ad);
		public void onFailedToReceivedAd(BannerAd ad, String err);
	}
}

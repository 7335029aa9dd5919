/*
 * A RelativeLayout that requests adverts from AppData as soon as it is constructed and, when they
 * arrive, fills itself with an auto-scrolling pager of the ad images and a top-right close button.
 * Because the request and listener registration happen in the constructor, the BannerViewListener
 * should be set right after creating the view; results arriving while it is still null reach no
 * listener. Closing only sets the view to GONE, so it stays in its parent layout.
 */
package com.veldania.juli.advert;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldania.juli.autoscroll.AutoScrollAdapter;
import com.veldania.juli.autoscroll.AutoScrollPager;
import com.veldania.juli.bean.AdvertBean;
import com.veldania.juli.request.JuliResources.ResourceFinder;
import com.veldania.juli.request.report.AppData;
import com.veldania.juli.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BannerView extends RelativeLayout implements AutoScrollAdapter.AdapterListener, AppData.AppDataListener {

	private List<AdvertBean> adverts;
	private AutoScrollAdapter adapter;
	private AutoScrollPager pager;
	private ImageView closeButton;
	private List<String> imageUrls = new ArrayList<String>();
	private BannerViewListener listener;
	private Context context;
	
	public BannerView(Context vContext) {
		super(vContext);
		this.context = vContext;
		AppData.getInstance().flushAds(null, 0);
		AppData.getInstance().setAppDataListener(this);
	}
	
	/**
	 * Repeats the fetch and listener registration that the constructor already performs.
	 */
	private void init() {
		AppData.getInstance().flushAds(null, 0);
		AppData.getInstance().setAppDataListener(this);
	}

	@Override
	public void onSuccess(List advertList) {
		adverts = advertList;
		// A null or empty list is reported with "2001" and no child views are added.
		if (adverts == null || adverts.size() <= 0) {
			if (getListener() != null)
				getListener().onFailedToReceivedAd(this, "2001");
			return ;
		}
		// Refreshes the shared ScreenUtil DisplayMetrics from the current display so the pager
		// spans the full pixel width; the height comes from the banner_height dimen, looked up by
		// name.
		WindowManager windowManager = ScreenUtil.windowManager;
		DisplayMetrics vDisplayMetrics = ScreenUtil.displayMetrics;
		windowManager.getDefaultDisplay().getMetrics(vDisplayMetrics);
		int screenWidth = vDisplayMetrics.widthPixels;
		int imageHeight = this.context.getResources().getDimensionPixelSize(ResourceFinder.getResourceId(this.context, "dimen", "banner_height"));
		Iterator<AdvertBean> iter = adverts.iterator();
		while (iter.hasNext()) {
		    AdvertBean vBean = iter.next();
		    imageUrls.add(vBean.getImg_url());
		    // Each advert is reported as shown on channel 0 here, at build time.
		    AppData.getInstance().reportShow(vBean, 0);
		}
		// The looping adapter lets the pager wrap around, and it auto-scrolls every 2000 ms.
		adapter = new AutoScrollAdapter(context, imageUrls, adverts).setInfiniteLoop(true);
		adapter.setListener(this);
		pager = new AutoScrollPager(context);
		pager.setAdapter(adapter);
		pager.setInterval(2000);
		pager.startAutoScroll();
		// Starts at a large multiple of the image count so the loop can scroll both ways from the
		// first image: with 3 images, 1073741823 % 3 = 0, so it starts at 1073741823 itself, which
		// is image 0.
		pager.setCurrentItem(1073741823-1073741823%imageUrls.size());
		// Pager fills screenWidth by imageHeight; unlike BaseAd.measure, no status or navigation
		// bar height is added here.
		LayoutParams mainParams = new RelativeLayout.LayoutParams(screenWidth, imageHeight);
		pager.setLayoutParams(mainParams);
		
		LayoutParams layoutParamsb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 2dp top and right margin and a 22dp square close icon, in pixels.
		int vMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.context.getResources().getDisplayMetrics());
		int vWH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, this.context.getResources().getDisplayMetrics());
		layoutParamsb.setMargins(0, vMargin, vMargin, 0);
		layoutParamsb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParamsb.width = vWH;
		layoutParamsb.height = vWH;
		closeButton = new ImageView(context);
		closeButton.setImageResource(ResourceFinder.getResourceId(context, "drawable", "close"));
		closeButton.setLayoutParams(layoutParamsb);
		
        
        // The pager goes in first so the close button, added after it, draws on top.
        this.addView(pager, mainParams);
        this.addView(closeButton);
        // Tapping close hides the whole view through hiddenAdView.
        closeButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				hiddenAdView();
			}
        });
        // The listener is told only after both children are in place.
        if (getListener() != null)
        	getListener().onReceivedAd(this);
	}
	
	@Override
	public void onError(String info) {
		if (getListener() != null){
			getListener().onFailedToReceivedAd(this, info);
		}
	}

	/**
	 * Builds the same pager and close button as onSuccess from the stored adverts but without its
	 * empty check, so adverts must be non-null and non-empty, since imageUrls.size() is a divisor
	 * below.
	 */
	private void setupViews() {
		WindowManager windowManager = ScreenUtil.windowManager;
		DisplayMetrics vDisplayMetrics = ScreenUtil.displayMetrics;
		windowManager.getDefaultDisplay().getMetrics(vDisplayMetrics);
		int screenWidth = vDisplayMetrics.widthPixels;
		int imageHeight = this.context.getResources().getDimensionPixelSize(ResourceFinder.getResourceId(this.context, "dimen", "banner_height"));
		Iterator<AdvertBean> iter = adverts.iterator();
		while (iter.hasNext()) {
		    AdvertBean vBean = iter.next();
		    imageUrls.add(vBean.getImg_url());
		    AppData.getInstance().reportShow(vBean, 0);
		}
		adapter = new AutoScrollAdapter(context, imageUrls, adverts).setInfiniteLoop(true);
		adapter.setListener(this);
		pager = new AutoScrollPager(context);
		pager.setAdapter(adapter);
		pager.setInterval(2000);
		pager.startAutoScroll();
		pager.setCurrentItem(1073741823-1073741823%imageUrls.size());
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, imageHeight);
		pager.setLayoutParams(layoutParams);

		LayoutParams layoutParamsb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int vMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.context.getResources().getDisplayMetrics());
		int vWH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, this.context.getResources().getDisplayMetrics());
		layoutParamsb.setMargins(0, vMargin, vMargin, 0);
		layoutParamsb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParamsb.width = vWH;
		layoutParamsb.height = vWH;
		closeButton = new ImageView(context);
		closeButton.setImageResource(ResourceFinder.getResourceId(context, "drawable", "close"));
		closeButton.setLayoutParams(layoutParamsb);

		LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, imageHeight);

		this.addView(pager, params);
		this.addView(closeButton);
		closeButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				hiddenAdView();
			}
		});
		if (getListener() != null)
			getListener().onReceivedAd(this);
	}

	/**
	 * GONE takes the banner out of layout so it uses no space, yet it stays attached to its parent
	 * and can be made visible again.
	 */
	@Override
	public final void onClose() {
		this.setVisibility(RelativeLayout.GONE);
	}
	
	public void hiddenAdView() {
		this.setVisibility(RelativeLayout.GONE);
	}

	private void bindClick() {
		closeButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				hiddenAdView();
			}
        });
	}

	private BannerViewListener getListener() {
		return listener;
	}

	public void setBannerViewListener(BannerViewListener listener) {
		this.listener = listener;
	}

	/**
	 * err is "2001" for a null or empty list, otherwise the text AppData passed to onError.
	 */
	public interface BannerViewListener {
		public void onReceivedAd(BannerView ad);
		public void onFailedToReceivedAd(BannerView ad, String err);
	}

}

/*
 * Builds the banner pager's pages, each a stretched ImageView loaded from one URL, and turns a tap
 * on a page into the action for the advert at the same index. imageUrls and adverts are both read
 * by that index, so they must have the same order and length. The optional listener is how the
 * banner learns that it should close after a tap.
 */
package com.veldania.juli.autoscroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldania.juli.bean.AdvertBean;
import com.veldania.juli.download.DownloadManager;
import com.veldania.juli.request.report.AppData;
import com.veldania.juli.ui.activity.JuliWebViewActivity;
import com.veldania.juli.util.ViewUtil;

import java.util.List;

/**
 * The banner's pages, one image an ad; with the infinite loop, position p shows image p % size. A
 * tap on a page acts on its ad like a tap on the splash, with type 0, then closes the banner.
 */
public class AutoScrollAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> imageUrls;
	private final List<AdvertBean> adverts;
	/**
	 * When true, getCount returns Integer.MAX_VALUE so the pager can keep moving forward, and
	 * positions are wrapped by modulo.
	 */
	private boolean infiniteLoop;
	private AdapterListener listener;

	public AutoScrollAdapter(Context context, List<String> imageUrls, List<AdvertBean> adverts) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.adverts = adverts;
	}

	public AutoScrollAdapter setInfiniteLoop(boolean infiniteLoop) {
		this.infiniteLoop = infiniteLoop;
		return this;
	}

	public void setListener(AdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return infiniteLoop ? Integer.MAX_VALUE : imageUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With the loop on, position 1073741822 and three images give index 2, since 1073741823 is
		// divisible by 3; imageUrls must then hold at least one URL, or the modulo divides by
		// zero.
		final int index = position % imageUrls.size();
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// A default resource of 0 means no placeholder is shown, either while loading or after a
		// failure.
		ViewUtil.loadImage(imageUrls.get(index), imageView, 0);
		imageView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// index is final and captured per page, so each page's tap stays bound to the
				// advert it shows.
				click(adverts.get(index));
			}
		});
		container.addView(imageView);
		return imageView;
	}

	private void click(AdvertBean advert) {
		// Types other than download and web get no action of their own, only the click report
		// below.
		if ("download".equals(advert.getType())) {
			DownloadManager.getInstance(context).download(advert.getEvent_url());
			AppData.getInstance().reportDownload(advert, 0);
		} else if ("web".equals(advert.getType())) {
			JuliWebViewActivity.open(context, advert.getEvent_url());
		}
		// Every tap is reported as a click, after any download report, and only then is the
		// listener told to close.
		AppData.getInstance().reportClick(advert, 0);
		// A null listener is allowed; the banner then stays open after a tap.
		if (listener != null)
			listener.onClose();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages the pager drops are removed, so only the pages near the current one stay in the
		// container.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so identity is enough.
		return view == object;
	}

	public interface AdapterListener {
		void onClose();
	}
}

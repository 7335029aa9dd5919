/*
 * Base for ads placed in a window: present runs measure, buildView and addToWindow in that order,
 * then bindClick and a showDuration countdown when the subclass's isClickable and hasAutoClose
 * return true. measure fills screenWidth, screenHeight and imageHeight, which subclasses read
 * while building. Subclasses must set layout before present is called.
 */
package com.veldania.juli.advert;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.veldania.juli.application.JuliApplication;
import com.veldania.juli.request.JuliResources.ResourceFinder;
import com.veldania.juli.util.ScreenUtil;

abstract class BaseAd {
	
	protected long showDuration = 5000;
	protected int imageHeight;
	protected int screenHeight;
	protected int screenWidth;
	protected int layout;
	protected Dialog dialog;
	abstract void buildView();
	abstract void addToWindow();
	private WindowManager windowManager;
	/**
	 * measure reads resources through this application context, captured at construction, not
	 * through the subclass's own context.
	 */
	private Context context = JuliApplication.context;
		
	public BaseAd() {
	}
	
	final void present() {
		measure();
		buildView();
		addToWindow();
		if (isClickable())
			bindClick();
		if (hasAutoClose())
			startCountdown();
	}
	
	public void measure() {
		windowManager = ScreenUtil.windowManager;
		DisplayMetrics vDisplayMetrics = ScreenUtil.displayMetrics;
		windowManager.getDefaultDisplay().getMetrics(vDisplayMetrics);
		screenWidth = vDisplayMetrics.widthPixels;
		screenHeight = vDisplayMetrics.heightPixels;		
		// For the bottom layout the added height is the full display height minus the visible
		// height, each taken as the second comma-separated field of the ScreenUtil strings.
		imageHeight = context.getResources().getDimensionPixelSize(ResourceFinder.getResourceId(context, "dimen", "banner_height"));
		// layout 1 is the top position, layout 2 the bottom one
		if (layout == 1) 
			imageHeight += ScreenUtil.getTopBarHeight();
		else if (layout == 2)
			imageHeight += Integer.parseInt(ScreenUtil.getDisplay().split(",")[1]) - Integer.parseInt(ScreenUtil.getVisibleDisplay().split(",")[1]);
	}

	public boolean isClickable() {return true;}
	public boolean hasAutoClose() {return true;}
	public void bindClick() {}
	
	/**
	 * Dismisses dialog once showDuration ms pass, doing nothing on each one-second tick; dialog
	 * must be assigned by then.
	 */
	public void startCountdown() {
		CountDownTimer overtimer = new CountDownTimer(showDuration, 1000) {  
    		@Override  
            public void onTick(long millisUntilFinished) {   
                
            }  
            @Override  
            public void onFinish() {  
            	dialog.dismiss();
            }  
        }  ;
        overtimer.start();
	}
}

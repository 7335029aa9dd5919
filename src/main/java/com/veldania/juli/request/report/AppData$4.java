package com.veldania.juli.request.report;

import android.text.TextUtils;

import com.android.volley.Response;
import com.veldania.juli.bean.AdFlushBean;

final class AppData$4
  implements Response.Listener<AdFlushBean>
{
  private AppData appData;
  private final int adFormat;
  private final String ad_app_id;

  AppData$4(AppData appData, int adFormat, String ad_app_id)
  {
    this.appData = appData;
    this.adFormat = adFormat;
    this.ad_app_id = ad_app_id;
  }

  public final void onResponse(AdFlushBean flushBean)
  {
    AdFlushBean body = flushBean.getBody();
    if (this.adFormat == 1)
    {
      if ((body.getUnexpired_id() == null) && (body.getFlush_ad() == null))
      {
        this.appData.getListener().onError("2001");
        return;
      }
      this.appData.handleFlush(body.getExpired_id(), body.getFlush_ad());
      if (!TextUtils.isEmpty(this.ad_app_id))
        return;
    }
    else
    {
      if (this.adFormat != 0)
        return;
      this.appData.adverts = body.getFlush_ad();
      if ((this.appData.adverts != null) && (this.appData.adverts.size() > 0))
      {
        this.appData.getListener().onSuccess(this.appData.adverts);
        return;
      }
    }
    this.appData.getListener().onError("2001");
  }

  private void handleFlush(AdFlushBean flushBean)
  {
    AdFlushBean body = flushBean.getBody();
    if (this.adFormat == 1)
    {
      if ((body.getUnexpired_id() == null) && (body.getFlush_ad() == null))
      {
        this.appData.getListener().onError("2001");
        return;
      }
      this.appData.handleFlush(body.getExpired_id(), body.getFlush_ad());
      if (!TextUtils.isEmpty(this.ad_app_id))
        return;
    }
    else
    {
      if (this.adFormat != 0)
        return;
      this.appData.adverts = body.getFlush_ad();
      if ((this.appData.adverts != null) && (this.appData.adverts.size() > 0))
      {
        this.appData.getListener().onSuccess(this.appData.adverts);
        return;
      }
    }
    this.appData.getListener().onError("2001");
  }
}

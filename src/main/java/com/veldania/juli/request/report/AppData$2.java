package com.veldania.juli.request.report;

import com.android.volley.Response;
import com.veldania.juli.bean.AdvertBeanList;

import java.util.List;

final class AppData$2
  implements Response.Listener<AdvertBeanList>
{
  private AppData appData;

  AppData$2(AppData appData)
  {
    this.appData = appData;
  }

  private void handleAdverts(AdvertBeanList advertBeanList)
  {
    this.appData.adverts = ((List)advertBeanList.getBody());
  }

  public final void onResponse(AdvertBeanList advertBeanList)
  {
    this.appData.adverts = ((List)advertBeanList.getBody());
  }
}

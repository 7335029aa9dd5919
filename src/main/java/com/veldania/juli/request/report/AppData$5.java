package com.veldania.juli.request.report;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldania.juli.util.ErrorUtil;

final class AppData$5
  implements Response.ErrorListener
{
  private AppData appData;

  AppData$5(AppData appData)
  {
    this.appData = appData;
  }

  public final void onErrorResponse(VolleyError error)
  {
    this.appData.getListener().onError(ErrorUtil.getMessage(error, this.appData.context));
  }
}

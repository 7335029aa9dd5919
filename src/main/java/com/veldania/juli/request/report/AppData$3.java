package com.veldania.juli.request.report;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldania.juli.bean.MonitorParams;
import com.veldania.juli.util.AdStorage;

final class AppData$3
  implements Response.ErrorListener
{
  private AppData appData;
  private final String action;
  private final MonitorParams params;

  AppData$3(AppData appData, String action, MonitorParams params)
  {
    this.appData = appData;
    this.action = action;
    this.params = params;
  }

  public final void onErrorResponse(VolleyError error)
  {
    AdStorage.saveFailedReport(this.action, this.params, this.appData.context);
  }
}

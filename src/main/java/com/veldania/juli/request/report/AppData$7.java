package com.veldania.juli.request.report;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veldania.juli.bean.MonitorParams;
import com.veldania.juli.util.AdStorage;

final class AppData$7
  implements Response.ErrorListener
{
  private AppData appData;
  private final String action;
  private final MonitorParams params;

  AppData$7(AppData appData)
  {
    this.appData = appData;
    // the report's own action and params, as sent: the shared ones change with the next report
    this.action = appData.action;
    this.params = new Gson().fromJson(new Gson().toJson(appData.params), MonitorParams.class);
  }

  public final void onErrorResponse(VolleyError error)
  {
    AdStorage.saveFailedReport(this.action, this.params, this.appData.context);
  }
}

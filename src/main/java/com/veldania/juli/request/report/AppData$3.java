package com.veldania.juli.request.report;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldania.juli.util.AdStorage;

final class AppData$3
  implements Response.ErrorListener
{
  private AppData appData;

  AppData$3(AppData appData)
  {
    this.appData = appData;
  }

  public final void onErrorResponse(VolleyError error)
  {
    AdStorage.saveFailedReport(this.appData.action, this.appData.params, this.appData.context);
  }
}

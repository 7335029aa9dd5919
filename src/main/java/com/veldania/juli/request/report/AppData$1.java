package com.veldania.juli.request.report;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.veldania.juli.bean.MonitorList;
import com.veldania.juli.util.AdStorage;

import java.util.List;

final class AppData$1
  implements Response.Listener
{
  private AppData appData;

  AppData$1(AppData appData)
  {
    this.appData = appData;
  }

  public final void onResponse(Object response)
  {
    MonitorList monitorList = (MonitorList)response;
    this.appData.monitors = ((List)monitorList.getBody());
    String json = new Gson().toJson(this.appData.monitors);
    if ((AdStorage.getMonitorsCache(this.appData.context) != "") && (!AdStorage.getMonitorsCache(this.appData.context).equals(json)))
      AdStorage.saveMonitors(json, this.appData.context);
    else if (AdStorage.getMonitorsCache(this.appData.context) == "")
      AdStorage.saveMonitors(json, this.appData.context);
    if (this.appData.monitors.size() > 0)
      this.appData.reportOpenApp();
  }

  private void handleMonitors(MonitorList monitorList)
  {
    this.appData.monitors = ((List)monitorList.getBody());
    String json = new Gson().toJson(this.appData.monitors);
    if ((AdStorage.getMonitorsCache(this.appData.context) != "") && (!AdStorage.getMonitorsCache(this.appData.context).equals(json)))
      AdStorage.saveMonitors(json, this.appData.context);
    else if (AdStorage.getMonitorsCache(this.appData.context) == "")
      AdStorage.saveMonitors(json, this.appData.context);
    if (this.appData.monitors.size() > 0)
      this.appData.reportOpenApp();
  }
}

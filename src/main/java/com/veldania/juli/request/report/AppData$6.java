package com.veldania.juli.request.report;

import com.android.volley.Response;
import com.veldania.juli.bean.StatusMessage;

final class AppData$6
  implements Response.Listener<StatusMessage>
{
  AppData$6(AppData appData)
  {
  }

  public final void onResponse(StatusMessage statusMessage)
  {
  }
}

/*
 * Singleton client for an ad server that reports app and ad events and fetches ads. init creates
 * the instance and requests the monitor list, the per-action endpoints; when it arrives it is
 * cached through AdStorage and an openapp report follows. Every entry method first sets the shared
 * fields (action, adFormat, currentAd or ad_app_id). It then resolves the endpoint with getUrl,
 * fills the shared params with buildParams and signs a query with buildUrl before handing it to
 * RequestManager. Reports made while offline, or whose request fails, are saved with
 * AdStorage.saveFailedReport. Flush results go to the AppDataListener, which must be set before
 * flushAds.
 */
package com.veldania.juli.request.report;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.veldania.juli.application.JuliApplication;
import com.veldania.juli.bean.AdFlushBean;
import com.veldania.juli.bean.AdvertBean;
import com.veldania.juli.bean.AdvertBeanList;
import com.veldania.juli.bean.Monitor;
import com.veldania.juli.bean.MonitorList;
import com.veldania.juli.bean.MonitorParams;
import com.veldania.juli.bean.StatusMessage;
import com.veldania.juli.componet.network.NetworkUtils;
import com.veldania.juli.config.ApiConfig;
import com.veldania.juli.manager.ImageManager;
import com.veldania.juli.request.RequestManager;
import com.veldania.juli.util.AdStorage;
import com.veldania.juli.util.ErrorUtil;
import com.veldania.juli.util.ScreenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppData {
    /**
     * Null until init runs, so getInstance throws until then.
     */
    private static AppData instance;
    /**
     * Called without a null check by FlushListener and FlushErrorListener, so it must be set
     * before any flushAds response arrives.
     */
    private AppDataListener listener;

    /**
     * Written by AdvertsListener and by FlushListener when adFormat is 0.
     */
    List<AdvertBean> adverts;
    /**
     * At 1, each report rebuilds params. At 2, the next report reuses params as they stand and
     * puts status back to 1. This class never sets it to 2.
     */
    public int status = 1;
    Context context;
    /**
     * Filled from the init response and searched by findMonitor. While it is null or empty, getUrl
     * uses the ApiConfig defaults.
     */
    public List<Monitor> monitors;
    /**
     * Read by getUrl, buildParams, buildUrl and isOnline, so every entry method sets it before
     * calling them; a later call overwrites it.
     */
    String action;
    /**
     * One object created by the first buildParams and changed in place by every later call.
     */
    public MonitorParams params;
    private int adFormat;
    private String ad_app_id;
    private AdvertBean currentAd;


    /**
     * The stored Context serves the AdStorage calls and the throwaway ImageViews in cacheImages.
     */
    private AppData(Context context) {
        this.context = context;
    }

    /**
     * get AppData
     *
     * @return AppData
     */
    public static AppData getInstance() {
        // Any use before init fails here rather than with a null reference.
        if (instance == null) {
            throw new IllegalStateException("ConnectUrl Not initialized");
        }
        return instance;
    }

    /**
     * init
     */
    public static void init(Context context) {
        // Calling init again replaces the instance, losing its monitors, params and listener.
        instance = new AppData(context);
        // The fetch is asynchronous, so reports made straight after init use the ApiConfig
        // endpoints.
        instance.initMonitors();
    }

    /**
     * init data from network
     */
    private void initMonitors() {
        // On success, MonitorsListener stores and caches the list. No error listener is passed.
        RequestManager.getInstance().request("http://api.adserver.example/adapi/init", MonitorList.class,
                new MonitorsListener(this), RequestManager.getInstance().getRetryPolicy());
    }

    /**
     * The request is asynchronous, so the list returned is the one stored by an earlier response,
     * or null before any has arrived.
     */
    private List<AdvertBean> loadAds(int adFormat) {
        this.adFormat = adFormat;
        action = "adget";
        String baseUrl = getUrl();
        if (!TextUtils.isEmpty(baseUrl)) {

            // For adget, params are rebuilt whatever the status is.
            params = buildParams();
            String url = buildUrl(baseUrl);

            Log.i("lntest", url);
            // A failure is saved as a failed report under the action "adget".
            RequestManager.getInstance().request(url, AdvertBeanList.class, new AdvertsListener(this), new ReportErrorListener(this));
        }
        return adverts;
    }

    public final void reportShow(AdvertBean advert, int adFormat) {
        // adFormat and the ad are stored before getUrl and buildParams read them through the
        // shared fields.
        this.adFormat = adFormat;
        this.currentAd = advert;
        action = "adshow";
        String baseUrl = getUrl();
        // An empty endpoint drops the report without saving it.
        if (!TextUtils.isEmpty(baseUrl)) {

            if (status == 1) {
                params = buildParams();
            } else if (status == 2) {
                status = 1;
            }
            // When there is no connection, isOnline saves the report for later and it is not sent.
            if (isOnline())
                sendReport(baseUrl);
        }
    }

    public final void reportClick(AdvertBean advert, int adFormat) {
        // Same steps as reportShow under the action "adclick".
        this.adFormat = adFormat;
        this.currentAd = advert;
        action = "adclick";
        String baseUrl = getUrl();
        if (!TextUtils.isEmpty(baseUrl)) {
            if (status == 1) {
                params = buildParams();
            } else if (status == 2) {
                status = 1;
            }
            if (isOnline())
                sendReport(baseUrl);
        }
    }

    public final void reportDownload(AdvertBean advert, int adFormat) {
        // Same steps as reportShow under the action "addownload".
        this.adFormat = adFormat;
        this.currentAd = advert;
        action = "addownload";
        String baseUrl = getUrl();
        if (!TextUtils.isEmpty(baseUrl)) {
            if (status == 1) {
                params = buildParams();
            } else if (status == 2) {
                status = 1;
            }
            if (isOnline())
                sendReport(baseUrl);
        }
    }

    public final void flushAds(String ad_app_id, int adFormat) {
        this.adFormat = adFormat;
        this.ad_app_id = ad_app_id;
        action = "adflush";
        String baseUrl = getUrl();
        // There is no isOnline check, so a flush made offline reaches the listener through
        // FlushErrorListener instead of being saved.
        if (!TextUtils.isEmpty(baseUrl)) {
            if (status == 1) {
                params = buildParams();
            } else if (status == 2) {
                status = 1;
            }
            String url = buildUrl(baseUrl);

            // FlushListener gets its own copies of adFormat and ad_app_id, so a later call that
            // changes the shared fields does not alter how this response is handled.
            RequestManager.getInstance().request(url, AdFlushBean.class, new FlushListener(this, adFormat, ad_app_id),
                    new FlushErrorListener(this));
        }
    }

    /**
     * report openApp
     */
    public final void reportOpenApp() {
        // adFormat, currentAd and ad_app_id keep whatever earlier calls set, but buildParams and
        // buildUrl add no ad fields for openapp.
        action = "openapp";
        String baseUrl = getUrl();
        if (!TextUtils.isEmpty(baseUrl)) {
            if (status == 1) {
                params = buildParams();
            } else if (status == 2) {
                status = 1;
            }
            if (isOnline())
                sendReport(baseUrl);
        }
    }

    /**
     * report closeApp
     */
    public final void reportCloseApp() {
        // Same as reportOpenApp except for the action.
        action = "closeapp";
        String baseUrl = getUrl();
        if (!TextUtils.isEmpty(baseUrl)) {
            if (status == 1) {
                params = buildParams();
            } else if (status == 2) {
                status = 1;
            }
            if (isOnline())
                sendReport(baseUrl);
        }
    }

    /**
     * The query is built from the current params and action. A success is ignored, and a failure
     * is saved by ReportErrorListener.
     */
    private void sendReport(String baseUrl) {

        String url = buildUrl(baseUrl);

        RequestManager.getInstance().request(url, StatusMessage.class, new ReportListener(this), new ReportErrorListener(this));
    }

    /**
     * A monitor for the current action overrides the ApiConfig default. An unrecognised action
     * gives "", which makes every caller skip its request.
     */
    private String getUrl() {
        Monitor monitor = findMonitor();
        if (monitor != null) {
            return monitor.getUrl();
        } else {
            String result = "";
            if (action.equals("adshow")) {
                result = ApiConfig.AD_SHOW;
            } else if (action.equals("adclick")) {
                result = ApiConfig.AD_CLICK;
            } else if (action.equals("openapp")) {
                result = ApiConfig.OPEN_APP;
            } else if (action.equals("closeapp")) {
                result = ApiConfig.CLOSE_APP;
            } else if (action.equals("adget")) {
                result = ApiConfig.AD_GET;
            } else if (action.equals("addownload")) {
                result = ApiConfig.AD_DOWNLOAD;
            } else if (action.equals("adflush")) {
                result = ApiConfig.AD_FLUSH;
            }
            return result;
        }
    }

    private Monitor findMonitor() {
        Monitor monitor = null;
        if (monitors != null && monitors.size() > 0) {
            // indexOf relies on Monitor.equals to match a probe built from the action alone.
            int i = monitors.indexOf(new Monitor(action));
            if (i >= 0) {
                monitor = monitors.get(i);
            }
        }
        return monitor;
    }

    /**
     * The first call fills every device field. Later calls refresh only network, version, time and
     * guid, so each request still gets a new random guid and the current time in milliseconds.
     */
    private MonitorParams buildParams() {
        if (params == null) {
            params = new MonitorParams();
            params.setApp_id(JuliApplication.appId);
            params.setApp_name(ScreenUtil.getAppName());
            params.setPackage_name(ScreenUtil.getPackageName());
            params.setDevice_name(ScreenUtil.getDeviceName());
            params.setDevice_os("0");
            params.setDevice_version(ScreenUtil.getOsVersion());
            params.setNetwork_type(ScreenUtil.getNetworkType() + "");
            // A null operator name is sent as "others".
            params.setNetwork_operator(ScreenUtil.getSimOperatorName() == null ? "others" : ScreenUtil
                    .getSimOperatorName());
            params.setNetwork_ip(ScreenUtil.getIpAddress());
            params.setVersion(ScreenUtil.getVersion() + "");
            params.setDt(System.currentTimeMillis() + "");
            params.setActive_pix(ScreenUtil.getResolution());
            params.setImei(ScreenUtil.getDeviceId());
            params.setMac(ScreenUtil.getMacAddress());
            params.setGuid(UUID.randomUUID().toString());
        } else {
            params.setNetwork_type(ScreenUtil.getNetworkType() + "");
            params.setNetwork_operator(ScreenUtil.getSimOperatorName() == null ? "others" : ScreenUtil
                    .getSimOperatorName());
            params.setNetwork_ip(ScreenUtil.getIpAddress());
            params.setVersion(ScreenUtil.getVersion() + "");
            params.setDt(System.currentTimeMillis() + "");
            params.setGuid(UUID.randomUUID().toString());
        }
        // Ad fields stay in the reused object after their action has passed, but buildUrl emits
        // only the fields that match the current action.
        if (action.equals("adget")) {
            params.setAd_format(adFormat + "");
        } else if (action.equals("adclick") || action.equals("adshow")
                || action.equals("addownload")) {
            // currentAd must be non-null here, which the report methods ensure by setting it
            // before this runs.
            params.setAd_app_id(currentAd.getAd_app_id());
            params.setAd_user_id(currentAd.getAd_user_id());
            params.setAd_format(adFormat + "");
            params.setTrans_id(currentAd.getTrans_id());
        } else if (action.equals("adflush")) {
            params.setAd_app_id(ad_app_id);
            params.setAd_format(adFormat + "");
        }
        return params;
    }

    /**
     * The field order and values make up the signed string, so reordering, adding or changing a
     * field changes the sign.
     */
    private String buildUrl(String baseUrl) {

        StringBuilder builder = new StringBuilder();

        // If encoding throws, these stay empty and the raw values are swapped for empty ones
        // further down.
        String encodedAppName = "";
        String encodedNetworkOperator = "";
        try {
            encodedAppName = URLEncoder.encode(params.getApp_name(), "utf8");
            encodedNetworkOperator = URLEncoder.encode(params.getNetwork_operator(), "utf8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        builder.append("sdk_id=" + params.getApp_id() + "&");
        builder.append("app_name=" + params.getApp_name() + "&");
        builder.append("package_name=" + params.getPackage_name() + "&");

        // Only the device name has its spaces removed; other values go in unencoded until the
        // replacements below.
        builder.append("device_name=" + params.getDevice_name().replace(" ", "") + "&");
        builder.append("device_os=" + params.getDevice_os() + "&");

        builder.append("device_version=" + params.getDevice_version() + "&");
        builder.append("network_type=" + params.getNetwork_type() + "&");
        builder.append("network_operator=" + params.getNetwork_operator() + "&");

        builder.append("network_ip=" + params.getNetwork_ip() + "&");
        builder.append("version=" + params.getVersion() + "&");
        builder.append("dt=" + params.getDt() + "&");
        builder.append("active_pix=" + params.getActive_pix() + "&");
        builder.append("guid=" + params.getGuid() + "&");
        builder.append("imei=" + params.getImei() + "&");
        builder.append("mac=" + params.getMac());

        // A suffix is chosen by action; openapp and closeapp get none, and for adget only
        // ad_format is added.
        if (action.equals("adget")) {
            builder.append("&ad_format=" + params.getAd_format());
        } else if (action.equals("adclick") || action.equals("adshow")
                || action.equals("addownload")) {
            builder.append("&ad_app_id=" + params.getAd_app_id());
            builder.append("&ad_user_id=" + params.getAd_user_id());
            builder.append("&ad_format=" + params.getAd_format());
            builder.append("&trans_id=" + params.getTrans_id());
        } else if (action.equals("adflush")) {
            // An empty ad_app_id is left out of the flush query rather than sent as an empty
            // value.
            if (!TextUtils.isEmpty(params.getAd_app_id()))
                builder.append("&ad_app_id=" + params.getAd_app_id());
            builder.append("&ad_format=" + params.getAd_format());
        }
        String url = builder.toString();
        // the sign is computed over the query with the secret appended
        String sign = RequestManager.sign(url + "&secret=" + JuliApplication.secret);
        // The secret is used only for signing and never appears in the URL. For example, the query
        // "sdk_id=A&…&mac=M" is signed as "sdk_id=A&…&mac=M&secret=S", and the result is
        // "base?sdk_id=A&…&mac=M&sign=X".
        url = baseUrl + "?" + url + "&sign=" + sign;

        // 特殊字符转义
        url = url.replace("app_name=" + params.getApp_name() + "&", "app_name=" + encodedAppName + "&");
        // Both swaps happen after signing, so the sign covers the raw app name and operator while
        // the URL carries their encoded forms. Each swap matches only with the trailing "&", which
        // both fields have because neither comes last.
        url = url.replace("network_operator=" + params.getNetwork_operator() + "&", "network_operator=" + encodedNetworkOperator + "&");
        return url;
    }

    private boolean isOnline() {
        boolean onLine = false;
        // The check uses the application Context, not the stored one.
        NetworkInfo info = NetworkUtils.getNetworkInfo(JuliApplication.context);
        if (info != null && info.isConnected()) {
            onLine = true;
        } else {
            // Saved with the current action and params, the same values a send would have used.
            AdStorage.saveFailedReport(action, params, context);
        }
        return onLine;
    }

    /**
     * Removes the flush-map entries whose key is the decimal string of an expired cache id, then
     * caches the new ads' images and JSON. Either list may be null or empty, and that step is then
     * skipped.
     */
    public final void handleFlush(List<Integer> cacheIds, List<AdvertBean> adverts) {
        if (cacheIds != null && cacheIds.size() > 0) {
            Map<String, String> map = AdStorage.getFlushMap(context);
            if (map != null && !map.isEmpty()) {
                for (Integer i : cacheIds) {
                    if (map.containsKey(i + "")) {
                        AdStorage.removeFlush(i + "", context);
                    }
                }
            }
        }
        if (adverts != null && adverts.size() > 0) {
            cacheImages(adverts);
        }
    }

    /**
     * Same removal as the first half of handleFlush, but cacheIds must be non-null.
     */
    private void clearExpired(List<Integer> cacheIds) {
        Map<String, String> map = AdStorage.getFlushMap(context);
        if (map != null && !map.isEmpty()) {

            for (Integer i : cacheIds) {
                if (map.containsKey(i + "")) {
                    AdStorage.removeFlush(i + "", context);
                }
            }
        }
    }

    private void cacheImages(List<AdvertBean> adverts) {
        Gson gson = new Gson();
        for (int i = 0; i < adverts.size(); i++) {
            AdvertBean advert = adverts.get(i);
            // The new ImageView serves only as the target of the image listener. With zero ids, no
            // default or error image is set.
            ImageManager.getInstance().loadImage(advert.getImg_url(),
                    ImageLoader.getImageListener(new ImageView(context), 0, 0));
            // Each advert is saved as JSON under its ad_app_id.
            AdStorage.saveAdvert(advert.getAd_app_id(), gson.toJson(advert), context);
        }
    }

    public final AppDataListener getListener() {
        return listener;
    }

    public void setAppDataListener(AppDataListener listener) {
        this.listener = listener;
    }

    /**
     * onSuccess receives the flush ad list. onError receives either the code "2001" or an
     * ErrorUtil message.
     */
    public interface AppDataListener {
        void onSuccess(List adverts);

        void onError(String code);
    }

    private static final class MonitorsListener implements Response.Listener<MonitorList> {
        private AppData appData;

        MonitorsListener(AppData appData) {
            this.appData = appData;
        }

        public final void onResponse(MonitorList monitorList) {
            // The body must be non-null, since size() is called on it below.
            this.appData.monitors = monitorList.getBody();
            String json = new Gson().toJson(this.appData.monitors);
            // Saves unless the cached JSON already equals the new list's JSON, so an unchanged
            // list is not rewritten.
            if ((AdStorage.getMonitorsCache(this.appData.context) != "") && (!AdStorage.getMonitorsCache(this.appData.context).equals(json)))
                AdStorage.saveMonitors(json, this.appData.context);
            else if (AdStorage.getMonitorsCache(this.appData.context) == "")
                AdStorage.saveMonitors(json, this.appData.context);
            // The openapp report is sent only when at least one monitor arrived.
            if (this.appData.monitors.size() > 0)
                this.appData.reportOpenApp();
        }

        private void handleMonitors(MonitorList monitorList) {
            this.appData.monitors = monitorList.getBody();
            String json = new Gson().toJson(this.appData.monitors);
            if ((AdStorage.getMonitorsCache(this.appData.context) != "") && (!AdStorage.getMonitorsCache(this.appData.context).equals(json)))
                AdStorage.saveMonitors(json, this.appData.context);
            else if (AdStorage.getMonitorsCache(this.appData.context) == "")
                AdStorage.saveMonitors(json, this.appData.context);
            if (this.appData.monitors.size() > 0)
                this.appData.reportOpenApp();
        }
    }

    /**
     * Only stores the ads; no AppDataListener is notified.
     */
    private static final class AdvertsListener implements Response.Listener<AdvertBeanList> {
        private AppData appData;

        AdvertsListener(AppData appData) {
            this.appData = appData;
        }

        private void handleAdverts(AdvertBeanList advertBeanList) {
            this.appData.adverts = advertBeanList.getBody();
        }

        public final void onResponse(AdvertBeanList advertBeanList) {
            this.appData.adverts = advertBeanList.getBody();
        }
    }

    private static final class FlushListener implements Response.Listener<AdFlushBean> {
        private AppData appData;
        private final int adFormat;
        private final String ad_app_id;

        FlushListener(AppData appData, int adFormat, String ad_app_id) {
            this.appData = appData;
            this.adFormat = adFormat;
            this.ad_app_id = ad_app_id;
        }

        /**
         * With adFormat 1, a body lacking both unexpired ids and flush ads gives onError("2001");
         * otherwise the flush is applied. A non-empty ad_app_id then returns silently, while an
         * empty one falls through to onError("2001"). With adFormat 0, non-empty flush ads give
         * onSuccess, and otherwise onError. Any other format returns with no callback. The body
         * must be non-null.
         */
        public final void onResponse(AdFlushBean flushBean) {
            AdFlushBean body = flushBean.getBody();
            if (this.adFormat == 1) {
                if ((body.getUnexpired_id() == null) && (body.getFlush_ad() == null)) {
                    this.appData.getListener().onError("2001");
                    return;
                }
                this.appData.handleFlush(body.getExpired_id(), body.getFlush_ad());
                if (!TextUtils.isEmpty(this.ad_app_id))
                    return;
            } else {
                if (this.adFormat != 0)
                    return;
                this.appData.adverts = body.getFlush_ad();
                if ((this.appData.adverts != null) && (this.appData.adverts.size() > 0)) {
                    this.appData.getListener().onSuccess(this.appData.adverts);
                    return;
                }
            }
            this.appData.getListener().onError("2001");
        }

        private void handleFlush(AdFlushBean flushBean) {
            AdFlushBean body = flushBean.getBody();
            if (this.adFormat == 1) {
                if ((body.getUnexpired_id() == null) && (body.getFlush_ad() == null)) {
                    this.appData.getListener().onError("2001");
                    return;
                }
                this.appData.handleFlush(body.getExpired_id(), body.getFlush_ad());
                if (!TextUtils.isEmpty(this.ad_app_id))
                    return;
            } else {
                if (this.adFormat != 0)
                    return;
                this.appData.adverts = body.getFlush_ad();
                if ((this.appData.adverts != null) && (this.appData.adverts.size() > 0)) {
                    this.appData.getListener().onSuccess(this.appData.adverts);
                    return;
                }
            }
            this.appData.getListener().onError("2001");
        }
    }

    private static final class FlushErrorListener implements Response.ErrorListener {
        private AppData appData;

        FlushErrorListener(AppData appData) {
            this.appData = appData;
        }

        public final void onErrorResponse(VolleyError error) {
            // The VolleyError is turned into a message string through ErrorUtil and passed to
            // onError.
            this.appData.getListener().onError(ErrorUtil.getMessage(error, this.appData.context));
        }
    }

    /**
     * The response body is ignored, and the AppData argument is not kept.
     */
    private static final class ReportListener implements Response.Listener<StatusMessage> {
        ReportListener(AppData appData) {
        }

        public final void onResponse(StatusMessage statusMessage) {
        }
    }

    private static final class ReportErrorListener implements Response.ErrorListener {
        private AppData appData;
        private final String action;
        private final MonitorParams params;

        ReportErrorListener(AppData appData) {
            this.appData = appData;
            // the report's own action and params, as sent: the shared ones change with the next report
            this.action = appData.action;
            // Serialising and parsing back gives a separate object that later buildParams calls
            // cannot change. A null params stays null.
            this.params = new Gson().fromJson(new Gson().toJson(appData.params), MonitorParams.class);
        }

        public final void onErrorResponse(VolleyError error) {
            // Saved under the action and params captured when the request was made, not the
            // current shared ones.
            AdStorage.saveFailedReport(this.action, this.params, this.appData.context);
        }
    }
}

/*
 * Builds the server endpoint URLs once, when the class is initialized, by appending an "ihealth/…"
 * path to URL_BASE. Every other class reads these strings, so one change to the base moves all the
 * endpoints together.
 */
package com.telraria.app.android.config;

public class URLConstants {

    // The server's address: the system property "ihealth.url" points it at another server.
    public static final String URL_BASE = System.getProperty("ihealth.url", "http://203.0.113.20:9090/");
    /**
     * The base is concatenated without adding a separator, so URL_BASE must end in a slash. The
     * system property is read only when the class loads, so setting it later has no effect on any
     * of these values.
     */
    public static String BASE_URL = URL_BASE + "ihealth/";

    public static final String URL_REGISTER = URL_BASE + "ihealth/register";

    public static final String URL_UPDATE = URL_BASE + "ihealth/updateOrViewUserInfo";

    public static final String URL_GET_DEPARTMENT = URL_BASE + "ihealth/getDept";

    public static final String URL_GET_DISEASE = URL_BASE + "ihealth/getDisease";

    public static final String URL_GET_DOCTOR_LIST = URL_BASE + "ihealth/getTimeAndTechnician";

    public static final String URL_GET_DOCTOR_INFO = URL_BASE + "ihealth/getDetailTechnician";

    public static final String URL_GET_USER_COUPON = URL_BASE + "ihealth/getCoupon";

    public static final String URL_SUBMIT_ORDER = URL_BASE + "ihealth/synOrderToService";

    public static final String URL_GET_USER_ORDER_LIST = URL_BASE + "ihealth/getOrder";

    public static final String URL_UPDATE_ORDER = URL_BASE + "ihealth/updateOrder";

    public static final String URL_UPDATE_USER_ORDER = URL_BASE + "ihealth/updateOrder";

    public static final String URL_GET_USER_ORDER_DETAIL = URL_BASE + "ihealth/getOrderDetail";

    public static final String URL_GET_CITY = URL_BASE + "ihealth/getServiceSite";

    public static final String URL_CHECK_ORDER = URL_BASE + "ihealth/verifyOrder";

    public static final String URL_GET_LAST_LOG = URL_BASE + "ihealth/getLastLog";

    public static final String URL_SAVE_LOG = URL_BASE + "ihealth/saveLog";

    public static final String URL_LIST_LOG = URL_BASE + "ihealth/listLog";

    public static final String URL_VIEW_LOG = URL_BASE + "ihealth/viewLog";

    public static final String URL_GET_ALIPAY_INFO = URL_BASE + "ihealth/getPayParameters";

    public static final String URL_GET_MY_SUBJECT = URL_BASE + "ihealth/getMyDisease";

    public static final String URL_START_OR_FINISH_ORDER = URL_BASE + "ihealth/startOrFinishWork";

    /**
     * This URL ends in "imgid=", so callers append an image id directly to form a complete request
     * URL.
     */
    public static final String URL_IMAGE = URL_BASE + "ihealth/image?imgid=";

    public static final String URL_ACCESS_KEY = "YOUR_URL_ACCESS_KEY";
}

/*
 * Holds app-wide settings. These are endpoint URL prefixes that callers complete by appending a
 * session, id or platform value; the current platform code; the flag and app id written by
 * Platconst.initConfig; and request codes for payment results.
 */
package cn.lanbedor.swkdtv.constant;

public class Constants {
    /**
     * Set per platform by Platconst.initConfig; null until that has run for a listed platform.
     */
    public static String APP_ID;

    /**
     * Each URL ends in an open query parameter, so the value is concatenated directly after it.
     */
    public static final String createOrder = "http://www.service.example/apiv3.aspx?func=15&se=";
    public static final String getPrice = "http://www.service.example/apiv3.aspx?func=14&se=";
    public static final String lanbedor_pay_code = "http://www.service.example/apiv3.aspx?func=12&lid=";
    public static final String getUserInfo = "https://api.weixin.qq.com/sns/userinfo?access_token=" ;
    public static final String getAccesstoken = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=";
    public static final String getSession = "http://www.service.example/apiv3.aspx?func=1&openid=";
    public static final String getCreateId = "http://www.service.example/apiv3.aspx?func=24&se=";
    public static final String getPayType = "http://www.service.example/apiv3.aspx?func=23&platform=";
    /**
     * platform is mutable, and its default equals Platconst.platform_bst.
     */
    public static String platform = "ipvbst";
    public static final String get601BuyInfo = "http://www.service.example/apiv3.aspx?func=25&lid=601&se=";
    public static final String setKeyValue = "http://www.service.example/apiv3.aspx?func=27&se=";
    public static final String getKeyValue = "http://www.service.example/apiv3.aspx?func=26&se=";
    public static final String login_html = "http://www.service.example/swkdtv/login/index.html";


    public static boolean isShowCzFlash = false;
    /**
     * These request codes tell payment results apart by source, so each must differ from the
     * others.
     */
    public static final int DANGBEI_REQUEST_PAY_CASH_CODE = 2;//当贝支付请求码
    public static final int HUANWANG_REQUEST_PAY_CASH_CODE = 3;
    public static final int DANGBEI_YUNOS_REQUEST_PAY_CASH_CODE = 4;//当贝YunOs支付请求码
    public static final int DAMAI_REQUEST_PAY_CASH_CODE = 6;//大麦支付请求码
    public static final int HISENSE_REQUEST_PAY_CASH_CODE=7;
}

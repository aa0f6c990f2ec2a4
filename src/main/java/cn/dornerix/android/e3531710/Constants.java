/*
 * Holds the app's fixed settings: the local database name and version, the SQL for the
 * company-info table, and the web addresses the app opens. Most addresses are built by appending
 * MEMBER_PK_ID to a shop path, so they all point at one shop. Some addresses contain placeholder
 * words such as KEY_WORDS, COMPANY_ADDRESS or LOCATION_LONGITUDE, which the calling code must
 * replace with real values before use.
 */
package cn.dornerix.android.e3531710;

import android.annotation.SuppressLint;

import java.util.Locale;

/**
 * 常量类, 存储常量.
 */
public class Constants {
    public static final int DB_VERSION = 3;
    public static final String DB_NAME = "ebdoor.db";
    // WebView缓存DB
    @SuppressLint("SdCardPath")
    public static final String WEBVIEW_CACHE_DB_PATH = "/data/data/cn.dornerix.android.e3531710/databases/webviewCache.db";
    /**
     * Raw SQL with no trailing semicolon; it names the same table as TABLE_COMPANY_INFO but spells
     * the name out rather than reusing that constant, so a rename must touch both.
     */
    public static final String DROP_COMPANY_INFO_TABLE = " drop table table_company_info";
    public static final String TABLE_COMPANY_INFO = "table_company_info";
    /**
     * Only member_pk_id is NOT NULL; every other column is nullable text, including the longitude
     * and latitude, so readers must parse those and handle null themselves.
     */
    public static final String CREATE_COMPANY_INFO_TABLE = "create table "
            + TABLE_COMPANY_INFO
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT,member_pkId text not null,tel400 text,link_tel_phone text,link_mobile_phone text,tencent_weibo text,sina_weibo text,company_adv text,company_add text,Company_LocationLongitude text,Company_LocationLatitude text)";
    /**
     * Every shop URL, the company-info API query and the APK file name embed this id, so changing
     * it retargets all of them at once; it must stay numeric for relativePath to parse.
     */
    public static final String MEMBER_PK_ID = "3531710";
    // 主页URL
    public static final String HOME_PAGE_URL = "http://shop.android.vendorshop.example/shops/"
            + MEMBER_PK_ID + "/";
    // 站内搜索URL
    public static final String SEARCH_SITE_URL = "http://shop.android.vendorshop.example/shops/"
            + MEMBER_PK_ID + "/Search/KEY_WORDS,1.aspx";
    public static final String SEARCH_SITE_INIT_URL = "http://shop.android.vendorshop.example/shops/"
            + MEMBER_PK_ID + "/ProductList/-1,1.aspx";
    // 公司信息URL
    public static final String COMPANY_INFO_URL = "http://shop.android.vendorshop.example/shops/"
            + MEMBER_PK_ID + "/CompanyInfo.aspx";
    // 推荐产品URL
    public static final String RECOMMENDED_PRODUCT_URL = "http://shop.android.vendorshop.example/shops/"
            + MEMBER_PK_ID + "/RecommendedProduct.aspx";
    // 公司二维码URL
    public static final String CODE_URL = "http://shop.android.vendorshop.example/shops/"
            + MEMBER_PK_ID + "/CompanyQRcode.aspx";
    // 联系我们URL
    public static final String CONTACT_US_URL = "http://shop.android.vendorshop.example/shops/"
            + MEMBER_PK_ID + "/ContactUs.aspx";
    // 给我留言URL
    public static final String SEND_MESSAGE_URL = "http://shop.android.vendorshop.example/shops/"
            + MEMBER_PK_ID + "/SendMessage.aspx";
    // 微信首页URL
    public static final String WEI_XIN_URL = "http://shop.android.vendorshop.example/shops/"
            + MEMBER_PK_ID + "/WeiXin.aspx";
    // 公司基本信息取得URL
    public static final String BASIC_URL = "http://shop.android.vendorshop.example/Api/GetCompanyInfo.ashx?MemberPKId="
            + MEMBER_PK_ID;
    // 召回信息URL
    public static final String RECALL_URL = "http://shop.android.vendorshop.example/shops/"
            + MEMBER_PK_ID + "/Recall.aspx";
    // 地图搜索URL
    public static final String MAP_SEARCH_URL = "http://agent.mapagent.example/baiduMapSearch.do?searchKey=KEY_WORDS";
    // 百度引擎搜索URL
    public static final String PAGE_SEARCH_URL = "http://m.baidu.com/s?word=";
    // 百度新闻搜索URL
    public static final String NEWS_SEARCH_URL = "http://m.baidu.com/news?#search/";
    // 应用汇搜索URL
    public static final String APP_SEARCH_URL = "http://m.apk.hiapk.com/";
    public static final String APP_SEARCH_METHOD = "#search:";
    // 应用市场搜索URL
    public static final String SEARCH_APP_URL = "market://search?q=KEY_WORDS";
    // APK下载URL WX版
    public static final String APK_DOWNLOAD_URL_WX = "http://amarket.m.vendorshop.example/Apps/3531710.aspx";

    // 到达商家公司
    public static final String ARRIVAL_URL = "http://agent.mapagent.example/baiduMapArrival.do?address=COMPANY_ADDRESS&longitude=LOCATION_LONGITUDE&latitude=LOCATION_LATITUDE&companyNm=COMPANY_NAME";

    public static final Integer APK_FILE_SIZE = 6000000;

    /**
     * Splits the id into two zero-padded three-digit folders. For 3531710: 3531710 % 1000000000 =
     * 3531710, and / 1000000 gives 3, so "003"; 3531710 % 1000000 = 531710, and / 1000 gives 531,
     * so "531"; the result is "003/531". Locale.ROOT keeps the digits ASCII on any device locale.
     * A non-numeric id makes Integer.valueOf throw while the class loads.
     */
    static String relativePath = String.format(Locale.ROOT, "%03d", Integer.valueOf(MEMBER_PK_ID) % 1000000000 / 1000000)
            + '/' + String.format(Locale.ROOT, "%03d", Integer.valueOf(MEMBER_PK_ID) % 1000000 / 1000);

    // APK下载URL
    public static final String APK_DOWNLOAD_URL = "http://download.vendorshop.example/AndroidApp/"
            + relativePath + "/com.ebdoor.android." + MEMBER_PK_ID + ".apk";
}

/*
 * Holds the constants that the request layer shares. These are the base server URL, which the
 * ywy.server.url system property can override, the fixed protocol values that JsonReqeust puts
 * into every signed POST body, the tag used to cancel requests, and the API method names that are
 * appended to the base URL. The static block fills interfaceCachelist, the list of method names
 * whose replies are written to the Volley cache.
 */
package com.almevel.android.ywy.volley;

import java.util.ArrayList;
import java.util.List;

public class HttpConst {

    // 服务器地址（系统属性 ywy.server.url 可改指其他服务器）
    public static final String SERVER_URL = System.getProperty("ywy.server.url", "http://api.example/wyapi/api/");

    // 请求数据格式
    public static final String MESSAGE_FORMAT = "json";

    // 加密 APPKEY
    public static final String APPKEY = "YOUR_APP_KEY";

    /**
     * 取消请求标签
     */
    public static final String CANCEL_TAG = "ONSTOP_CANCEL";

    /**
     * 密钥
     */
    public static final String SIGN = "YOUR_SIGN_SECRET";

    /**
     * 接口版本
     */
    public static final String VERSION = "1.0";

    /**
     * 地域常量
     */
    public static final String LOCALE = "zh_CN";

    /**
     * 有缓存的请求方法
     */
    public static final List<String> interfaceCachelist = new ArrayList<String>();

    /** 获取阅卷组信息(不分页) */
    public static final String GROUPLISTINFONOPAGE = "GroupListInfoNoPage";

    /** 获取阅卷组信息 */
    public static final String GROUPLISTINFO = "GroupListInfo";

    /** 获取可以领取的阅卷任务信息 */
    public static final String TASKLISTINFO = "TaskListInfo";

    /** 获取阅卷信息 */
    public static final String SCOREINFO = "ScoreInfo";

    /** 获取错卷信息 */
    public static final String ERRORPAPERINFO = "ErrorPaperInfo";

    /** 获取复读信息 */
    public static final String SCOREREREADINFO = "ScoreRereadInfo";

    /** 获取复读信息 */
    public static final String SCOREREREADBYID = "ScoreRereadById";

    /** 校验是否有权限阅读 */
    public static final String CHECKROLEOFREAD = "CheckRoleOfRead";

    /** 获取账户信息 */
    public static final String ACCOUNTINFO = "AccountInfo";

    /** 获取基础信息 */
    public static final String BASEINFO = "baseinfo";

    static {
        // BASEINFO is the only name registered here, so only "baseinfo" replies are stored by
        // JsonReqeust's cache step. A name added to this list also gets its replies cached.
        interfaceCachelist.add(BASEINFO);
    }
}

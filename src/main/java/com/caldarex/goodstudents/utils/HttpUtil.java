/*
 * Fixed server endpoints: an API root, an image base, a separate processing endpoint on a public
 * service, and the host and port for an XMPP connection. The nested UrlAddress builds every API
 * call URL by appending a path to WEB_ROOT. None of the API strings has a query part or a trailing
 * slash after its path, so a query string can be appended directly, as GetParamUtil.parseUrl does.
 * Everything is public static final and nothing holds state. Pointing the app at another server
 * means editing these constants and rebuilding; there is no runtime switch.
 */
package com.caldarex.goodstudents.utils;

/**
 * Only groups constants. It has the implicit public constructor, so new HttpUtil() compiles but
 * gives an object with no instance state.
 */
public class HttpUtil {

    /**
     * 公网（正式）
     **/
    public static final String WEB_ROOT = "https://api-host.example/gtapi/app";
    /**
     * Shares its host and the gtapi path with WEB_ROOT but stops one level higher and ends with a
     * slash. A relative path therefore joins it with plain concatenation: "img/a.png" gives
     * …/gtapi/img/a.png. A path that already starts with "/" would produce a double slash.
     */
    public static final String IMAGE_URL = "https://api-host.example/gtapi/";
    /**
     * Unlike the other roots, this one names a separate public service rather than the app's own
     * server, and it ends with a slash. No UrlAddress entry derives from it, so changing WEB_ROOT
     * leaves it as it is.
     */
    public static final String QINIU_URL = "http://api.qiniu.com/pfop/";
    /**
     * Despite the name, this holds a host name, not a numeric address, so connecting needs a DNS
     * lookup. It carries a www prefix that host does not, so the two strings are not
     * interchangeable.
     */
    public static final String xmppIP = "www.api-host.example";
    /**
     * Bare host name with no scheme, path or port, unlike WEB_ROOT. Nothing in this class combines
     * it with anything, so any URL or connection built from it must add those parts itself.
     */
    public static final String host = "api-host.example";
    /**
     * 5222 is the standard port for XMPP client connections and pairs with xmppIP. As an int
     * constant, it is copied into each class that reads it when that class is compiled.
     */
    public static final int xmppPort = 5222;


    /**
     * Each entry is WEB_ROOT plus a path. Both parts are compile-time constants, so the
     * concatenation is folded during compilation and the full string is inlined into every class
     * that reads it; a changed root or path reaches a caller only once that caller is recompiled.
     * Some pairs share the same path under different names: REGISTER_CODE and
     * GET_MESSAGE_VALIDATE_CODE, UPDATE_IDENTITY_CARD and ADD_IDENTITY_CARD_IMAGE, ADD_CERTIFICATE
     * and ADD_CERTIFICATE_IMAGE, ADD_GRADUATION_CERTIFICATE and ADD_GRADUATION_CERTIFICATE_IMAGE.
     * Editing one of a pair leaves the other unchanged.
     */
    public static class UrlAddress {

        /**
         * 获取任务列表
         **/
        public final static String GET_TASK_LIST = WEB_ROOT + "/get_task_list";
        /**
         * 获取任务详情
         **/
        public final static String TASK_INFO = WEB_ROOT + "/get_task_info";
        /**
         * 获取网校详情
         **/
        public final static String GET_COURSE_INFO = WEB_ROOT + "/get_course_info";
        /**
         * 查询城市列表
         **/
        public final static String GET_CITY_ALL_DATA = WEB_ROOT + "/get_city_all_list";
        /**
         * 查询服务器端是否更新
         **/
        public final static String IS_NEW_CITY_DATA = WEB_ROOT + "/is_new_city_list";
        /**
         * 发表任务
         **/
        public final static String ADD_USER_TASK = WEB_ROOT + "/add_user_task";
        /**
         * 将任务置为已解决
         **/
        public final static String CHANGE_TASK_TO_SOLVED = WEB_ROOT + "/change_task_to_solved";
        /**
         * 任务回复
         **/
        public final static String USER_REPLY_TASK = WEB_ROOT + "/user_reply_task";
        /**
         * 校验系统版本
         **/
        public final static String CHECK_VERSION = WEB_ROOT + "/check_version";
        /**
         * 匿名登录，发送设备信息
         **/
        public final static String SEND_DEVISE_INFO = WEB_ROOT + "/sign_in_anonymous";
        /**
         * 查询分类目录列表
         **/
        public final static String CATEGORY_LIST = WEB_ROOT + "/get_category_list";
        /**
         * 删除收藏
         **/
        public final static String DELETE_COLLECT = WEB_ROOT + "/delete_collect";
        /**
         * 添加收藏
         **/
        public final static String CHANGE_COLLECT = WEB_ROOT + "/change_collect";
        /**
         * 查询用户消息列表
         **/
        public final static String GET_LEAVE_MESSAGE = WEB_ROOT + "/get_my_messages_list";
        /**
         * 获取信息详情
         **/
        public final static String GET_MESSAGE_DETAILS = WEB_ROOT + "/get_messages_details_list";
        /**
         * 写留言
         **/
        public final static String ADD_MESSAGE = WEB_ROOT + "/add_messages";
        /**
         * 删除留言
         **/
        public final static String DISABLE_MESSAGE = WEB_ROOT + "/disable_messages";
        /**
         * 信息回复
         **/
        public final static String REPLY_MESSAGE = WEB_ROOT + "/reply_messages";

        /**
         * 查询热门分类
         **/
        public final static String GET_HOT_CATEGORY = WEB_ROOT + "/get_category_hot_list";
        /**
         * 查询APP首页banner及热门分类信息
         **/
        public final static String APP_HOME_INDEX = WEB_ROOT + "/app_home_index";
        /**
         * 添加用户分类信息
         **/
        public final static String USER_SELECTED_CATEGORY_LIST = WEB_ROOT + "/add_user_categories";
        /**
         * 获取登录用户信息
         **/
        public final static String GET_USER_INFO = WEB_ROOT + "/get_user_info";
        /**
         * 修改密码
         **/
        public final static String UPDATE_PASSWORD = WEB_ROOT + "/update_password";
        /**
         * 用户登录接口
         **/
        public final static String LOGIN_URL = WEB_ROOT + "/signIn";
        /**
         * 获取登录用户个人资料信息
         **/
        public final static String GET_USER_PROFILE = WEB_ROOT + "/get_user_profile";
        /**
         * 修改用户个人资料信息
         **/
        public final static String UPDATE_USER_PROFILE = WEB_ROOT + "/update_profile";
        /**
         * 用户绑定账号
         **/
        public final static String BINDING_ACCOUNT = WEB_ROOT + "/add_user_binding";
        /**
         * 获取验证码
         **/
        public final static String REGISTER_CODE = WEB_ROOT + "/get_create_phone_code";
        /**
         * 注册个人资料
         **/
        public final static String CREATE_ACCOUNT = WEB_ROOT + "/create_account";
        /**
         * 手机号码唯一性验证
         **/
        public final static String PHONE_VALIDATE = WEB_ROOT + "/phone_is_exist";
        /**
         * 绑定第三方手机验证码
         **/
        public final static String GET_MESSAGE_VALIDATE_CODE = WEB_ROOT + "/get_create_phone_code";
        /**
         * 第三方绑定账号登录
         **/
        public final static String LOGIN_BINDING_ACCOUNT = WEB_ROOT + "/sign_in_by_binding";
        /**
         * 获取安全验证码-重置密码
         **/
        public final static String GET_FORGET_PASSWORD_MESSAGE_VALIDATE_CODE = WEB_ROOT + "/get_reset_phone_code";

        /**
         * 重置密码
         **/
        public final static String RESET_PASSWORD = WEB_ROOT + "/reset_password";
        /**
         * 根据手机号获取用户信息
         **/
        public final static String GET_USER_NAME = WEB_ROOT + "/get_phone_to_userinfo";

        /**
         * 获取网校列表
         **/
        public final static String GET_TRAINING_COURSES = WEB_ROOT + "/get_teach_course_list";
        /**
         * 添加网校
         **/
        public final static String ADD_TRAINING_COURSE = WEB_ROOT + "/add_teach_course";
        /**
         * 修改网校
         **/
        public final static String UPDATE_TRAINING_COURSE = WEB_ROOT + "/update_teach_course";
        /**
         * 删除网校
         **/
        public final static String DELETE_TRAINING_COURSE = WEB_ROOT + "/disable_teach_course";
        /**
         * 创建认证资料
         **/
        public final static String CREATE_CERTIFICATE = WEB_ROOT + "/create_auth";
        /**
         * 创建身份证信息
         **/
        public final static String ADD_IDENTITY_CARD = WEB_ROOT + "/add_auth_citizenid";
        /**
         * 修改身份证信息
         **/
        public final static String UPDATE_IDENTITY_CARD = WEB_ROOT + "/change_auth_citizenid";
        /**
         * 修改身份证信息
         **/
        public final static String ADD_IDENTITY_CARD_IMAGE = WEB_ROOT + "/change_auth_citizenid";

        /**
         * 创建认证书
         **/
        public final static String ADD_CERTIFICATE = WEB_ROOT + "/add_auth_certificate";
        /**
         * 修改认证书
         **/
        public final static String UPDATE_CERTIFICATE = WEB_ROOT + "/change_auth_certificate";
        /**
         * 删除认证书
         **/
        public final static String DELETE_CERTIFICATE_IMAGE = WEB_ROOT + "/delete_auth_certificate";
        /**
         * 保存认证书
         **/
        public final static String ADD_CERTIFICATE_IMAGE = WEB_ROOT + "/add_auth_certificate";
        /**
         * 创建毕业证
         **/
        public final static String ADD_GRADUATION_CERTIFICATE = WEB_ROOT + "/add_auth_diploma";
        /**
         * 修改毕业证件
         **/
        public final static String UPDATE_GRADUATION_CERTIFICATE = WEB_ROOT + "/change_auth_diploma";
        /**
         * 保存毕业证
         **/
        public final static String ADD_GRADUATION_CERTIFICATE_IMAGE = WEB_ROOT + "/add_auth_diploma";
        /**
         * 获取老师资料
         **/
        public final static String GET_CERTIFICATE = WEB_ROOT + "/get_auth_info";

        /**
         * 获取老师介绍
         **/
        public final static String GET_INTRODUCTION = WEB_ROOT + "/get_introduction";
        /**
         * 修改老师介绍
         **/
        public final static String UPDATE_INTRODUCTION = WEB_ROOT + "/change_introduction";
        /**
         * 创建老师介绍
         **/
        public final static String CREATE_INTRODUCTION = WEB_ROOT + "/create_introduction";

        /**
         * 添加介绍照片
         **/
        public final static String ADD_INTRODUCTION_IMAGE = WEB_ROOT + "/add_introduction_image";
        /**
         * 修改介绍照片
         **/
        public final static String UPDATE_INTRODUCTION_IMAGE = WEB_ROOT + "/change_introduction_image";
        /**
         * 删除介绍照片
         **/
        public final static String DELETE_INTRODUCTION_IMAGE = WEB_ROOT + "/delete_introduction_image";

        /**
         * 获取网校课程列表
         **/
        public final static String GET_MECHANISM_COURSE_LIST = WEB_ROOT + "/get_mechanism_course_list";
        /**
         * 获取课程详情
         **/
        public final static String GET_MECHANISM_COURSE = WEB_ROOT + "/get_mechanism_course";
        /**
         * 获取机构列表
         **/
        public final static String GET_MECHANISM_LIST = WEB_ROOT + "/get_mechanism_list";
        /**
         * 获取机构详情
         **/
        public final static String GET_MECHANISM = WEB_ROOT + "/get_mechanism";

        /**
         * 提交用户反馈
         **/
        public final static String ADD_FEEDBACK = WEB_ROOT + "/add_feedback";
        /**
         *获取通知设置
         **/
        public final static String GET_SETTING = WEB_ROOT + "/get_all_settings";
        /**
         * 修改通知设置
         **/
        public final static String UPDATE_SETTING = WEB_ROOT + "/update_settings";

        /**
         * 获取通知标题
         **/
        public final static String GET_NOTICE = WEB_ROOT + "/get_notice";
        /**
         * 获取通知列表
         **/
        public final static String GET_SYS_MESSAGE = WEB_ROOT + "/get_notice_list";
        /**
         * 获取系统消息内容
         **/
        public final static String GET_UN_LOGIN_SYS_MESSAGE = WEB_ROOT + "/get_sys_notice_list";
        /**
         * 删除通知
         **/
        public final static String DELETE_NOTICE = WEB_ROOT + "/delete_notice";
        /**
         * 上传Token
         **/
        public final static String GET_TOKEN = WEB_ROOT + "/get_q_up_token";
        /**
         * 获取授课人列表
         **/
        public final static String GET_USER_LIST = WEB_ROOT + "/get_user_list";
        /**
         * 获取我的课程列表
         **/
        public final static String GET_MY_SIGN_UP_COURSE = WEB_ROOT + "/get_collect_course_list";

        /**
         *获取课程的报名用户
         **/
        public final static String GET_SIGN_UP_STUDENT = WEB_ROOT + "/get_teach_course_sign_up_user_list";

        /**
         *获取我的视频课程
         **/
        public final static String GET_MY_VIDEO_COURSE = WEB_ROOT + "/get_my_video_list";
        /**
         *获取我的收藏视频课程
         **/
        public final static String GET_COLLECT_VIDEO_COURSE = WEB_ROOT + "/get_collect_video_list";
        /**
         *获取收藏的名家
         **/
        public final static String GET_COLLECT_USER = WEB_ROOT + "/get_collect_user_list";
        /**
         *获取全部视频课程
         **/
        public final static String GET_ALL_VIDEO_COURSE = WEB_ROOT + "/get_teach_video_all_list";

        /**
         *获取授课的视频课程
         **/
        public final static String GET_MESSAGE_VIDEO_COURSE = WEB_ROOT + "/get_teach_video_list";

        /**
         *获取授课的视频课程评论
         **/
        public final static String GET_VIDEO_COMMENT = WEB_ROOT + "/get_my_video_comments_list";

        /**
         *获取我的评论
         **/
        public final static String GET_MY_COMMENT = WEB_ROOT + "/get_my_comments_list";


        /**
         *获取回复我的评论
         **/
        public final static String GET_ME_REPLY_COMMENT = WEB_ROOT + "/get_reply_me_comments_list";

        /**
         *评论
         **/
        public final static String ADD_COMMENT = WEB_ROOT + "/add_comment";
        /**
         *评论点赞
         **/
        public final static String PRAISE_COMMENT = WEB_ROOT + "/praise_comment";
        /**
         *评论回复
         **/
        public final static String REPLY_MY_COMMENT = WEB_ROOT + "/reply_comment";

        /**
         *获取视频评论列表
         **/
        public final static String GET_COMMENTS = WEB_ROOT + "/get_comments_list";

        /**
         *查询机构老师的统计页数
         **/
        public final static String COUNT_ORG_CONTACT = WEB_ROOT + "/count_org_contact";

        /**
         *获取通知类型数量
         **/
        public final static String GET_NEW_NOTICE_LIST = WEB_ROOT +"/get_new_notice_list";
        /**
         *获取系统未读消息
         **/
        public final static String GET_NEW_SYS_NOTICE_LIST = WEB_ROOT + "/get_new_sys_notice_list";

        /**
         * 报名
         **/
        public final static String USER_SIGN_UP = WEB_ROOT + "/add_teach_course_sign_up";
        /**
         * 添加老师评分
         **/
        public final static String RATING_SCORE = WEB_ROOT + "/add_teach_comment_and_star";
        /**
         * 视频点赞
         **/
        public final static String USER_STAR = WEB_ROOT + "/change_video_star";

        /**
         * 用户使用优惠券
         **/
        public final static String USER_USE_COUPON = WEB_ROOT + "/user_use_coupon";

        /**
         * 获取用户优惠券列表
         **/
        public final static String GET_USER_COUPON = WEB_ROOT + "/get_user_coupon_list";
        /**
         * 删除用户订单
         **/
        public final static String DELETE_USER_ORDER = WEB_ROOT + "/delete_user_order";
        /**
         * 用户对订单申请退款
         */
        public final static String USER_APPLY_REFUND = WEB_ROOT + "/user_apply_refund";
        /**
         * 获取用户订单的详情
         */
        public final static String GET_USER_ORDER_DATEIL = WEB_ROOT + "/get_user_order_detail";
        /**
         * 用户选择优惠券
         */
        public final static String CHOOSE_USE_COUPON = WEB_ROOT + "/choose_use_coupon";
        /**
         * 用户提交订单信息
         */
        public final static String SUMBIT_USER_ORDER = WEB_ROOT + "/sumbit_user_order";
        /**
         * 获取手机支付支付宝配置信息
         */
        public final static String CALIPAY_APP_CONFIG = WEB_ROOT + "/Calipay_app_config";
        /**
         * 获取手机支付微信支付配置信息
         */
        public final static String CWECHAT_APP_CONFIG = WEB_ROOT + "/Cwechat_app_config";

        /**
         * 用户回答任务
         **/
        public final static String USER_ANSWER_TASK = WEB_ROOT + "/user_answer_task";

        /**
         * 获取用户订单列表
         **/
        public final static String GET_USER_ORDER_LIST = WEB_ROOT + "/get_user_order_list";

        /**
         * 上传错误日志
         */
        public final static String UPLOAD_ERROR_LOG = WEB_ROOT + "/add_app_error_log";


    }
}

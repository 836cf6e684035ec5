/*
 * Holds the integer codes the analytics logger writes into each record. AId constants name the
 * event, and VId constants name the page it came from; AliLogV5's event methods pick from both.
 * PlayMode numbers player actions, and Route holds a view-name string. All members are
 * compile-time constants in nested classes, so callers read them as LogIds.AId.aid_play and the
 * like without creating an object.
 */
package com.aliyun.v5;

/**
 * Has no fields or methods of its own, only the nested constant groups.
 */
public class LogIds {
    /**
     * 事件序号
     */
    public class AId {

        /*
         *阅读
         */
        /* 页面滑动*/
        public static final int aid_click_resource_tab = 1001;

        /* 页面点击*/
        public static final int aid_click_resource_to_details = 1002;

        /* 点击banner*/
        public static final int aid_click_banner = 1022;

        /*
        * 上报用户播放事件
        * */
        public static final int aid_play = 1006;


        /*
        *  点击文章查看原文
        * */
        public static final int aid_read_text = 1004;

        /*
         *个人中心
         */
        /*登录操作*/
        public static final int aid_login = 1008;

        /* 注册*/
        public static final int aid_register = 1011;

        /*登录失败 */
        public static final int aid_login_fail = 1009;

        /*退出登录*/
        public static final int aid_login_out = 1010;

        /*绑定*/
        public static final int aid_bind = 1012;

        /*清除缓存*/
        public static final int aid_clean_cache = 120059;

        /*
        * 搜索
        * */
        public static final int aid_search = 1013;

        /**
         * 马上开始
         */
        public static final int aid_start_app = 1000;

        /* 资源类*/
        /*收藏按钮点击*/
        public static final int aid_subscribe = 1016;

        /*取消收藏按钮点击*/
        public static final int aid_unSubscribe = 1017;

        /*下载按钮点击*/
        public static final int aid_download = 1014;

        /*批量下载按钮点击*/
        public static final int aid_download_batch = 1021;

        /*
         *  刊期跳转原文按钮点击
         * */
        public static final int aid_jump_text = 120052;

        /*
        * 刊期跳转原刊按钮点击
        * */
        public static final int aid_jump_original = 120053;


        /*
        * 进入资源列表按照 日或者连载 进行排序
        * */
        public static final int aid_sort_resources = 120054;


        /*
        * 在刊期列表打开或者关闭显示刊名操作
        * */
        public static final int aid_drop_down = 120055;

        /*
        * 分享按钮点击
        * */
        public static final int aid_share = 1015;

        /*
        * 用户在点击播放音频按钮时所在的绿丝带侦测的位置
        * */
        public static final int aid_listen_choice = 120051;

        /*
        * 上报用户的扫码行为
        * */
        public static final int aid_scan_qr = 1019;

        /*
        * 上报用于单个资源的播放时长
        * */
        public static final int aid_player_timing = 120050;

        /*
        * 报用户在刊期列表展开或者关闭一整年刊期的行为
        * */
        public static final int aid_click_journal_year_expend = 120056;


        /*
        * 偏好设置提交按钮
        * */
        public static final int aid_submit_preferences = 120057;

        /*
        * 偏好设置关闭
        * */
        public static final int aid_close_preferences = 120058;

        /*
        * 在使用播放器时点击修改播放速度按钮
        * */
        public static final int aid_plya_speed = 120060;
    }

    /*VID 操作所在页面 */
    public class VId {
        /*
        *  空vid
        * */
        public static final int vid_null = 0;

        /*
        * 首页vid
        * */
        public static final int vid_home = 6000;

        /*
        * 一级列表
        * */
        public static final int vid_book_category = 6002;
        /**
         * Shares 6002 with vid_book_category, so a record carrying 6002 does not say which of the
         * two pages sent it.
         */
        public static final int vid_album_classification = 6002; //播客分类

        /*
        * 新书导航
        * */
        public static final int vid_new_book = 120004;

        /*
        * 刊期列表
        * */
        public static final int vid_book_catalog = 120103;

        /*
        * 刊期列表（更多）
        * */
        public static final int vid_book_catalog_more = 120105;

        /*
        * 刊期列表（通栏等）
        * */
        public static final int vid_book_general_list = 120104;
        /**
         * Album counterpart of the catalog pages, in the 1204xx range, while the book catalog ids
         * use 1201xx.
         */
        public static final int vid_album_catalog = 120403;

        /*
        * 二级页面
        * */
        public static final int vid_second_details = 6003;
        /**
         * Page id that AliLogV5 sends with both magazine-cover click events.
         */
        public static final int vid_second_home = 6001;

        /*
        * 排行榜
        * */
        public static final int  vid_rank = 120003;

        /*
        * 精选好课
        */
        public static final int vid_featured_good_class = 120005; 

        /*
        * 专题活动
        */
        public static final int vid_activity = 120010; 

        /*
        * 专题列表
        */
        public static final int vid_topic_list = 120009;

        /*
        * 经典解读
        */
        public static final int  vid_classical_interpretation = 120006;

        /*
        * 听书配置
        */
        public static final int vid_listen_configuration = 120007;

        /*
        * 听书详情
        */
        public static final int vid_listen_details = 120008;

        /*
        * 刊期
        * */
        /*原刊*/
        public static final int vid_journal_original = 120204;
        /**
         * Shares the 1202xx range with vid_journal_original.
         */
        public static final int vid_journal_previous = 120202;


        /*
        * 播放器
        * */
        public static final int vid_player = 6006;
        /**
         * Player list page, separate from vid_player 6006, which the timing and speed events send.
         */
        public static final int vid_player_list = 120012;

        /*
        * 个人中心
        * */
        /*登录*/
        public static final int  vid_login_phone = 6007;
        /**
         * Shares 6007 with vid_login_phone, so login records from the two pages carry the same
         * page id.
         */
        public static final int vid_login_org = 6007;


        /*忘记密码*/
        public static final int vid_forget_password = 121103;

        /*注册*/
        public static final int vid_register = 6008;

        /*用户协议*/
        public static final int vid_user_agreement = 121105;


        /*启动页*/
        public static final int vid_start_popup = 121001;

        /*绑定手机弹窗*/
        public static final int vid_bind_phone_popup = 121104;

        /*搜索*/
        public static final int vid_search = 6009;


        /*
        * 个人中心
        * */
        public static final int vid_personal_account = 120900;
        /**
         * Personal-centre pages use the 1209xx range. vid_personal_account 120900 is the one the
         * logout and cache-clear events send.
         */
        public static final int vid_my_collection = 120902;
        public static final int vid_my_footprint = 120903;
        public static final int vid_my_download = 120904;
        public static final int vid_preferences = 120905;
        public static final int vid_my_follow = 120906;
        public static final int vid_scan_code = 120907;
        /**
         * Takes 120901, the slot between vid_personal_account and vid_my_collection.
         */
        public static final int vid_account_settings = 120901;

    }

    /**
     * Player actions numbered 1 to 6 in the order start, previous, next, pause, forward, back.
     */
    public class PlayMode {
        public static final int start = 1; //启动
        public static final int previous = 2; //上一个音频
        public static final int next = 3; //下一个音频
        public static final int pause = 4; //暂停
        /**
         * go_15 and back_15 are the forward and back actions, 5 and 6.
         */
        public static final int go_15 = 5; //快进
        public static final int back_15 = 6; //后退
    }

    /**
     * Holds route strings. AliLogV5 sends an empty route on every path it builds itself and
     * forwards a caller's route only in recordWebLog.
     */
    public class Route {
        /**
         * View name for the splash page, kept as the Chinese text shown.
         */
        public static final String LOG_VIEWNAME_SPLASH = "启动页面";

    }
}

/*
 * Holds app-wide constants in one companion object: server page URLs, keys for saving values and
 * passing them between screens, request and result codes, payment-type and ticket-status codes,
 * and a refresh interval. None of it has behavior. Only the three *_result codes are mutable;
 * every other member is a val.
 */
package com.prireria.hydrogenbus

/**
 * app 的常量类
 */
class AppConsts {
    companion object {
        /**
         * These three codes are var, so any code can reassign them at run time. The values 0x01
         * and 0x02 are also used by LOGIN_OUT and UPDATE_USER, so a check on the number alone
         * cannot tell those pairs apart.
         */
        var startAddress_result = 0x01
        var endAddress_result = 0x02
        var center_result = 0x03
        /**
         * 帮助中心
         */
        val HELP_CENTER = "http://server.example:8081/static/app/appProcedure.html"
        /**
         * All four page URLs use the same host and port. Pointing the app at another server means
         * editing each string.
         */
        val ABOUT_US_URL = "http://server.example:8081/static/app/app.html"

        /**
         * 分享页面
         */
        val SHARE_URL = "http://server.example:8081/static/share/webview/share.html"

        /**
         * 协议
         */
        val APP_ARGREEMENT = "http://server.example:8081/static/share/webview/appAgreement.html"

        /**
         * 刷新时间
         */
        val REFRESH_TIME = 1500L;

        /**
         * 当前城市名称
         */
        val CITY_NAME = "city_name"

        /**
         * 当前城市区划码
         */
        val CITY_CODE = "city_code"
        /**
         * 微信appid
         */
        @JvmStatic
        val APP_ID = "YOUR_WECHAT_APP_ID"
        /**
         * 区分是否是第一次进入app的标识符
         */
        val IS_FIRST_IN = "is_first_in"
        /**
         * 视频
         */
        val VIDEO = "video"
        /**
         * webview 的页面
         */
        val BUNDLE = "bundle"
        /**
         * 广告的标题
         */
        val ACTIVITY_TITLE = "activity_title"
        /**
         * 广告的跳转链接
         */
        val ACTIVITY_URl = "activity_url"
        /**
         * 是否是从个人中心进入 辨别
         */
        val IS_FROM_MINE = "from_mine"

        /**
         * 上车的站点真实信息
         */
        val ON_STATION = "on_station"
        /**
         * 下车车的站点真实信息
         */
        val OFF_STATION = "off_station"

        /**
         * 选择城市
         */
        val SELECT_CITY = 0x05

        /**
         * usuallyline 的页面跳转到搜索区的页面标志符
         */
        val SEARCH_LINE = "SearchShift"

        /**
         * 个人中心修改需要做的  重新登陆与修改用户是否是微信登陆
         */
        val LOGIN_OUT = 0x01
        val UPDATE_USER = 0x02
        /**
         * 实体票二维码
         */
        val TICKET_INFO = "ticket_info"

        /**
         * 定位地址缓存到本地
         */
        val SEARCH_ADDRESS = "search_address"
        /**
         * These keys go with SEARCH_ADDRESS and cache the latitude and longitude of the located
         * address.
         */
        val SEARCH_LAT = "search_lat"
        val SEARCH_LNG = "search_lng"

        @JvmStatic
        val SHUTTLE_BUS = 1//穿梭巴士
        @JvmStatic
        val FERRY_LINE = 2//轮渡

        val PAGE_SIZE = 10
        //是否需要支付  0：不需要支付

        val NO_NEAD_PAY = 0

        //***********支付相关**********
        /** 支付宝 */
        val ZHI_FU_BAO_PAY = "2"
        /** 微信 */
        val WEI_XIN_PAY = "3"
        //微信支付结果广播的 action
        @JvmStatic
        val ACTION_WXPAYRESULT: String = "action.WXPAY_RESULT"
        //分享结果广播的 action
        @JvmStatic
        val ACTION_SHARE_RESULT = "action.share.result"
        //微信支付之后的结果
        @JvmStatic
        val WXPAY_RESP = "wxpay_resp"
        //app 渠道 1:IOS 2:Android
        val APP_SOURCE = "2"

        /**
         * These are Int values, while the ticket status codes below are Strings. Comparisons must
         * use the matching type.
         */
        val recruiting = 11// 车辆所在站点
        val ON_LINE = 1// 上线
        // ==================== 线路类型 ====================
        val SHIFT_TYPE = "shift_type"
        ///线路信息
        val SHIFT_INFO = "shift_info"
        /**
         * 线路的id
         */
        val SHIFT_ID = "shift_id"
        /**
         * 待支付
         */
        val TICKET_STATUS_BE_PAY = "10"
        /**
         * 已支付  待乘坐
         */
        val TICKET_STATUS_TO_RIDE = "20"
        /**
         * 优惠券信息
         */
        val COUPON_INFO = "coupon_info"
        /**
         * 支付信息
         */
        val PAY_INFO = "pay_info"
        /**
         * 猜你想去线路
         */
        val RECOMMEND_SHIFT = "recommend_shift"
    }

}

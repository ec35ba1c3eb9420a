/*
 * Application subclass whose onCreate sets up the process once at launch. It hides the Android P
 * hidden-API warning by reflection, initializes JPush and Fresco, and starts an async fetch of the
 * city list. It also copies screen metrics into DisplayUtil's static fields. Its companion object
 * holds process-wide mutable state such as location, cities, current city, user and tickets.
 */
package com.prireria.hydrogenbus

import cn.jpush.android.api.JPushInterface

import com.prireria.hydrogenbus.api.CityApi
import com.prireria.hydrogenbus.bean.City
import com.prireria.hydrogenbus.bean.TicketInfo
import com.prireria.hydrogenbus.bean.UserInfo
import com.common.wangchong.commonutils.base.BaseApplication
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.facebook.drawee.backends.pipeline.Fresco
import com.uuch.adlibrary.utils.DisplayUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class HydrogenBus : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        //关闭 Android P 的隐藏 API 警告弹窗
        closeAndroidPDialog()
        //调试模式
        JPushInterface.setDebugMode(com.prireria.hydrogenbus.BuildConfig.DEBUG)
        JPushInterface.init(this@HydrogenBus)
        // city gets an empty bean before anything else, so HydrogenBus.city reads as non-null even
        // before a city is chosen.
        city = City.ContentBean.RecordsBean()
        //获取城市
        getCitys()
        //第三方图片加载
        Fresco.initialize(this)
        //获取屏幕分辨率
        // 获取手机像素密度和分辨率
        val dm = resources.displayMetrics
        // Screen metrics are copied into static fields so other code can read sizes without a
        // Context. The dip sizes below come from the same pixel counts.
        DisplayUtil.density = dm.density
        DisplayUtil.densityDPI = dm.densityDpi
        DisplayUtil.screenWidthPx = dm.widthPixels
        DisplayUtil.screenhightPx = dm.heightPixels
        // 获取手机dip宽高
        DisplayUtil.screenWidthDip = DisplayUtil.px2dip(applicationContext, dm.widthPixels)
        DisplayUtil.screenHightDip = DisplayUtil.px2dip(applicationContext, dm.heightPixels)

    }

    /**
     * 获取所有的城市
     */
    private fun getCitys() {
        val api = RetrofitFactory.getRetrofit().create(CityApi::class.java)
        // The request is sent with an empty parameter map on the IO scheduler, and its result is
        // delivered on the main thread. mCitys stays null until the first success; on failure the
        // error goes to HandlerHttpError and mCitys is left unchanged.
        api.getCitys(HashMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ t ->
                    mCitys = t.content.records
                }, { throwable -> HandlerHttpError.handlerNetError(throwable) })
    }

    /**
     * android 检测 p Dialog
     */
    private fun closeAndroidPDialog() {
        // Each reflective step has its own try. A missing class or member only prints a stack
        // trace, and the second block still runs.
        try {
            val aClass = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor = aClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val cls = Class.forName("android.app.ActivityThread")
            val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            // currentActivityThread is static, so it is invoked with a null receiver. The instance
            // it returns is the one whose mHiddenApiWarningShown flag is then set to true.
            val activityThread = declaredMethod.invoke(null)
            val mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * All fields start empty, zero or null. This class assigns only city and mCitys.
     */
    companion object {
        var servicePhone: String = ""
        //当前经纬度
        var mCurrentLat = 0.0
        var mCurrentLng = 0.0
        var mCurrentAddress: String = ""
        var videoUrl: String = ""
        //所有的城市
        var mCitys: List<City.ContentBean.RecordsBean>? = null
        //当前定位城市
        @JvmStatic
        var city: City.ContentBean.RecordsBean? = null
        //用户信息
        var userInfo: UserInfo.ContentBean? = null
        //实体票二维码
        @JvmStatic
        var tickets: List<TicketInfo.ContentBean>? = null
    }
}

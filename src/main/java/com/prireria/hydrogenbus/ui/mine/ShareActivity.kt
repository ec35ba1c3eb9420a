/*
 * Web screen that shares a page to WeChat. initData asks CityApi for share details, stores the
 * URL, title and text, and downloads a thumbnail bitmap in the background. startShare sends these
 * to a WeChat contact or to Moments according to a channel code and remembers that code. A
 * broadcast receiver, registered in initView and unregistered in onDestroy, waits for the share
 * result; on success shareCallBack reports the remembered channel to the server. These fields are
 * the shared state: queryShareInfo writes them, and startShare and shareCallBack read them.
 */
package com.prireria.hydrogenbus.ui.mine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v7.widget.Toolbar
import android.widget.Toast

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.CityApi
import com.prireria.hydrogenbus.util.ShareUtils
import com.prireria.hydrogenbus.web.BaseWebActivity
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection
import java.net.URL

import org.jetbrains.anko.doAsync

class ShareActivity : BaseWebActivity() {

    var shareUrl : String = ""
    var title : String = ""
    var content : String = ""
    /**
     * Stays null until the thumbnail download finishes, and stays null if the response is not 200.
     * A share started before then is sent with no image.
     */
    var imageBitmap : Bitmap? = null
    /**
     * Set by startShare and read later by shareCallBack when the result broadcast arrives, so it
     * holds the channel of the most recent share attempt.
     */
    var shareChannel : String = ""

    override fun setURL(){
        url = AppConsts.SHARE_URL
    }

    override fun initView() {
        super.initView()
        initToolBar(findViewById<Toolbar>(R.id.toolbar), true, "分享")
        val filter = IntentFilter(AppConsts.ACTION_SHARE_RESULT)
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mShareResultReceiver,filter)
    }

    private fun shareCallBack() {
        val map = getHashMap()
        map["shareChannel"] = shareChannel
        RetrofitFactory.getRetrofit().create(CityApi::class.java).shareInfo(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as` (bindAutoDispose())
            .subscribe({
                // A ret of 0 counts as success and shows nothing. Any other value shows the
                // server's message.
                if (it.ret != 0) {
                    Toast.makeText(this,it.msg,Toast.LENGTH_SHORT).show()
                }
            },{
                HandlerHttpError.handlerNetError(it)
            })
    }

    override fun startShare(type: String) {
        shareChannel = type
        // "10" shares to a contact and "20" shares to Moments. Any other code still sets
        // shareChannel but shares nothing.
        if (type == "10") {
            ShareUtils.shareWithWechat(applicationContext,shareUrl,title,content,ShareUtils.WechatShareType.CONTACT,imageBitmap)
        } else if (type == "20") {
            ShareUtils.shareWithWechat(applicationContext,shareUrl,title,content,ShareUtils.WechatShareType.MOMENT,imageBitmap)
        }
    }

    private val mShareResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The default is true, so a broadcast without a "result" extra also counts as a
            // successful share and triggers the report.
            if (intent.getBooleanExtra("result", true)) {
                shareCallBack()
            }
        }
    }

    override fun initData() {
        queryShareInfo()

    }

    private fun queryShareInfo() {
        RetrofitFactory.getRetrofit().create(CityApi::class.java).getShareInfo(getHashMap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as` (bindAutoDispose())
            .subscribe({
                if (it.ret == 0) {
                    shareUrl = it.content.shareUrl
                    content = it.content.content
                    title = it.content.title

                    // The download runs off the main thread, because Android rejects network calls
                    // made on the main thread. Here it still refers to the API response, not to
                    // the async context.
                    doAsync {
                        val url = it.content.smallImgUrl
                        val connection = URL(url).openConnection() as HttpURLConnection
                        // A server that does not connect or send data within 5 seconds causes an
                        // exception instead of a hang.
                        connection.connectTimeout = 5000
                        connection.readTimeout= 5000
                        connection.connect()
                        if (connection.responseCode == 200) {
                            // This bitmap is written on the background thread and read on the main
                            // thread in startShare.
                            imageBitmap = BitmapFactory.decodeStream(connection.inputStream)
                        }
                        connection.disconnect()
                    }


                } else {
                    Toast.makeText(this,it.msg,Toast.LENGTH_SHORT).show()
                }

            },{
                HandlerHttpError.handlerNetError(it)
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mShareResultReceiver)
    }


}

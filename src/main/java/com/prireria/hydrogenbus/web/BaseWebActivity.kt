/*
 * Hosts a WebView for subclasses. Each subclass sets url in setURL and builds its toolbar in
 * initData. initView reads url only after calling setURL, then sends the user token as a cookie
 * for it and loads it. Links that start with http: or https: stay in the same WebView. Any other
 * link is checked for an in-app share request and handed to startShare. Page scripts can close the
 * screen through the object named youche.
 */
package com.prireria.hydrogenbus.web

import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prireria.hydrogenbus.R
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.base.BaseApplication
import kotlinx.android.synthetic.main.activity_banner_web.*

abstract class BaseWebActivity : BaseActivity() {

    // Subclasses must assign url here, because the cookie and load steps read it right after this
    // call.
    abstract fun setURL()

    protected var url: String = ""
    // Built on the thread that constructs the activity, so work posted from closeApp runs there.
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner_web)
    }

    override  fun initView() {
        setURL()
        neadLoading()
        loadingDialog.show()
        webBaseView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webBaseView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webBaseView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            webBaseView.settings.loadsImagesAutomatically = true
        } else {
            webBaseView.settings.loadsImagesAutomatically = false
        }
        // Turning off the cache and clearing cache and history makes each visit fetch the page
        // again.
        webBaseView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webBaseView.settings.javaScriptEnabled = true
        webBaseView.settings.allowFileAccess = true
        webBaseView.settings.builtInZoomControls = true
        webBaseView.settings.displayZoomControls = false
        webBaseView.clearCache(true)
        webBaseView.clearHistory()
        webBaseView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        synCookies(url)

        // A URL containing sign loads unchanged. Any other URL gets a time value so every load
        // differs: ?a=1 becomes ?a=1&time=<millis>, and a URL with no query gets ?time=<millis>.
        if (url.contains("sign")) {
            webBaseView.loadUrl(url)
        } else if (url.contains("?")) {
            webBaseView.loadUrl(url + "&time=" + System.currentTimeMillis())
        } else {
            webBaseView.loadUrl(url + "?time=" + System.currentTimeMillis())
        }
        webBaseView.webChromeClient = WebChromeClient()
        webBaseView.webViewClient = webViewClient()
        setJavascriptInterface()

    }



    inner class DemoJavaScriptInterface {
        @JavascriptInterface
        fun closeApp() {
            // Script calls do not arrive on this handler's thread, so finish is posted through
            // mHandler.
            mHandler.post {
                this@BaseWebActivity.finish()
            }
        }
    }

    private fun setJavascriptInterface() {
        webBaseView.addJavascriptInterface(DemoJavaScriptInterface(), "youche")

    }

    private inner class webViewClient : WebViewClient() {

        /**
         * It returns true in both branches, so the WebView never navigates on its own, and http(s)
         * links are loaded here explicitly.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            //在这个地方获取url,这是个拦截器
            //非http链接交给native处理

            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                startLocalMethod(Uri.parse(url))
            } else {
                view.loadUrl(url)
            }
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Any certificate error cancels the load instead of going on.
            handler.cancel()
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Turns automatic image loading back on where initView switched it off, so images load
            // once the page has finished.
            if (!webBaseView.settings.loadsImagesAutomatically) {
                webBaseView.settings.loadsImagesAutomatically = true
            }
            loadingDialog.stopAnim()
            super.onPageFinished(view, url)

        }
    }


    private fun startLocalMethod(uri: Uri?) {
//        当我们点击跳转链接的时候 需要在这里的逻辑进行处理
        if (uri != null && uri.scheme == "urcarapp" && uri.host == "share") {
            val query = uri.getQueryParameter("type")
            when (query) {
                "wechat" -> startShare("10")
                "wechatcircle" -> startShare("20")
            }
        }

    }

    protected open fun startShare(type: String) {
//        由子类根据type实现分享
    }

    fun synCookies(url: String) {
        CookieSyncManager.createInstance(applicationContext)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Removes session cookies before setting the token for this URL, and the sync call then
        // pushes the change out.
        cookieManager.removeSessionCookie()
        cookieManager.setCookie(url, BaseApplication.userToken)
        CookieSyncManager.getInstance().sync()
    }


}

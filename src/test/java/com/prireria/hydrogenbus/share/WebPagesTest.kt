/*
 * Opens each web page activity and checks its title, that mixed content is never allowed, the URL
 * it loads, and that the cookie for that URL equals BaseApplication.userToken. Each Triple holds
 * an intent, the expected title and an expected URL prefix. The loaded URL must be that prefix
 * followed by digits, except for a URL with a sign parameter, which must load unchanged.
 */
package com.prireria.hydrogenbus.share

import android.content.Intent
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.common.wangchong.commonutils.base.BaseApplication
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.login
import com.prireria.hydrogenbus.AppTestSupport.server
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.web.AboutUsActivity
import com.prireria.hydrogenbus.web.ActivityDetailActivity
import com.prireria.hydrogenbus.web.BaseWebActivity
import com.prireria.hydrogenbus.web.UserAgreementActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    @Test
    fun pagesShowTheirTitleAndLoadTheirUrlWithTheSessionCookie() {
        AppTestSupport.reset()
        login()
        val ad = "${server.baseUrl()}static/ad/beijing.html"
        fun detail(url: String) = Intent(app, ActivityDetailActivity::class.java)
            .putExtra(AppConsts.ACTIVITY_URl, url).putExtra(AppConsts.ACTIVITY_TITLE, "新用户专享")
        // The time parameter is joined with & when the URL already has a query, and with ? when it
        // has none.
        val pages = listOf(
            Triple(Intent(app, AboutUsActivity::class.java), "关于我们", AppConsts.ABOUT_US_URL + "?time="),
            Triple(Intent(app, UserAgreementActivity::class.java), "用户协议", AppConsts.APP_ARGREEMENT + "?time="),
            Triple(detail(ad), "新用户专享", "$ad?time="),
            Triple(detail("$ad?from=app"), "新用户专享", "$ad?from=app&time="),
            Triple(detail("$ad?sign=A1B2"), "新用户专享", "$ad?sign=A1B2"))
        for ((intent, title, url) in pages) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<BaseWebActivity>
            val page = Robolectric.buildActivity(cls, intent).setup().get()
            assertEquals(title, page.findViewById<TextView>(R.id.title).text)
            val web = page.findViewById<WebView>(R.id.webBaseView)
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
            val loaded = shadowOf(web).lastLoadedUrl
            assertTrue(loaded, if (url.contains("sign")) loaded == url else loaded.matches(Regex("${Regex.escape(url)}\\d+")))
            // The cookie is looked up on the URL with its query removed.
            assertEquals(BaseApplication.userToken, CookieManager.getInstance().getCookie(url.substringBefore('?')))
        }
    }
}

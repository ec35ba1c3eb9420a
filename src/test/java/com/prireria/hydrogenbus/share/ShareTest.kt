/*
 * Checks that ShareActivity loads its page, sends the page to WeChat for both the timeline and the
 * chat scene, reports one successful share to the server, and closes from its JavaScript bridge.
 * ShadowWeChatCheck makes the SDK's signature check return true. As a result, each send shows up
 * as a started activity for the WeChat package, and the test rebuilds a SendMessageToWX.Req from
 * its extras.
 */
package com.prireria.hydrogenbus.share

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.login
import com.prireria.hydrogenbus.AppTestSupport.server
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.ui.mine.ShareActivity
import com.prireria.hydrogenbus.web.BaseWebActivity
import com.prireria.hydrogenbus.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShareTest.ShadowWeChatCheck::class])
class ShareTest {
    /** Plays an installed WeChat: the SDK takes it as genuine, so what the app sends reaches WeChat's entry screen. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
    class ShadowWeChatCheck {
        companion object {
            @JvmStatic
            @Implementation
            fun validateAppSignatureForPackage(context: Context, pkg: String, check: Boolean) = true
        }
    }

    @Test
    fun shareLinksSendThePageToWeChatAndASuccessIsReported() {
        AppTestSupport.reset()
        login()
        // The log size is taken after login so that later checks look only at requests made by the
        // share flow.
        val logged = server.log().size
        val share = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        val web = share.findViewById<WebView>(R.id.webBaseView)
        // The page URL must be SHARE_URL followed by a time query of digits.
        assertTrue(shadowOf(web).lastLoadedUrl.matches(Regex("${Regex.escape(AppConsts.SHARE_URL)}\\?time=\\d+")))
        // imageBitmap being set marks that the share info has arrived, and the shares below need
        // it.
        waitUntil("share info") { share.imageBitmap != null }

        fun share(type: String): SendMessageToWX.Req {
            // The page asks for a share by loading a custom-scheme URL, which the WebViewClient
            // intercepts; type chooses the timeline or the chat scene.
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "urcarapp://share?type=$type")
            val sent = shadowOf(app).nextStartedActivity
            assertEquals("com.tencent.mm", sent.component!!.packageName)
            return SendMessageToWX.Req(sent.extras)
        }
        val moment = share("wechatcircle")
        val session = share("wechat")
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moment.scene)
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene)
        assertEquals("氢能巴士 绿色通勤", session.message.title)
        assertEquals("预约班车、摆渡车，上车扫码，准时到达。", session.message.description)
        assertEquals("${server.baseUrl()}static/share/index.html", (session.message.mediaObject as WXWebpageObject).webpageUrl)
        assertNotNull(session.message.thumbData)

        // A cancel comes first and then a success, and only the success may be reported, so
        // exactly one SHARE entry is expected.
        for (code in listOf(BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_OK)) {
            Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
                .onResp(SendMessageToWX.Resp().apply { errCode = code })
        }
        waitUntil("report") { server.log().drop(logged).any { it.startsWith("SHARE ") } }
        assertEquals(listOf("SHARE 13800000001 10"), server.log().drop(logged).filter { it.startsWith("SHARE ") })

        (shadowOf(web).getJavascriptInterface("youche") as BaseWebActivity.DemoJavaScriptInterface).closeApp()
        // Drains the main looper in case the effect of closeApp is queued there, before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(share.isFinishing)
    }
}

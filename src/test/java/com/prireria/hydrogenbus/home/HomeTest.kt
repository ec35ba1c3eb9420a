/*
 * Exercises MainActivity and SplashActivity against the test server: the signed-out and signed-in
 * drawer, the city taken from a located position, update and ads dialogs, the ticket banner,
 * back-key handling, an expired session and the start video download. Each test starts from
 * AppTestSupport.reset and stores the server log size in mark, so requests counts only calls made
 * by that test. home builds and sets up a new MainActivity on every call, and some tests build
 * several to see how a changed setting or server state is picked up. clearStarted empties the
 * queue of started intents before a tap, so started returns the intent that tap caused.
 */
package com.prireria.hydrogenbus.home

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.baidu.location.LocationClient
import com.common.wangchong.commonutils.utils.DigestUtils
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.common.wangchong.commonutils.utils.SPUtil
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.row
import com.prireria.hydrogenbus.AppTestSupport.clearStarted
import com.prireria.hydrogenbus.AppTestSupport.login
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.AppTestSupport.server
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.AppTestSupport.withData
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.api.UserApi
import com.prireria.hydrogenbus.bean.UserTicket
import com.prireria.hydrogenbus.fragment.BusinessBusFragment
import com.prireria.hydrogenbus.fragment.CompanyFragment
import com.prireria.hydrogenbus.fragment.FerryFragment
import com.prireria.hydrogenbus.ui.SplashActivity
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.ui.mine.BusinessOrderListActivity
import com.prireria.hydrogenbus.ui.mine.CompanyInfoBInderActivity
import com.prireria.hydrogenbus.ui.mine.CouponListActivity
import com.prireria.hydrogenbus.ui.mine.MyTicketActivity
import com.prireria.hydrogenbus.ui.mine.ShareActivity
import com.prireria.hydrogenbus.ui.ticket.CheckTicketActivity
import com.prireria.hydrogenbus.ui.user.LoginActivity
import com.prireria.hydrogenbus.view.NoticeDialog
import com.prireria.hydrogenbus.web.AboutUsActivity
import com.prireria.hydrogenbus.web.HelpCenterActivity
import com.prireria.hydrogenbus.web.ActivityDetailActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowGeocoder
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * A getter, so every use reads SPUtil.getInstance(app) again.
     */
    private val sp get() = SPUtil.getInstance(app)

    /**
     * The server log length at the start of the test. Only later lines are counted.
     */
    private var mark = 0

    @Before
    fun setUp() {
        AppTestSupport.reset()
        mark = server.log().size
    }

    @After
    fun tearDown() {
        // videoUrl is static on HydrogenBus, so without this it would carry into the next test.
        HydrogenBus.videoUrl = ""
    }

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun title(main: MainActivity) = main.findViewById<TextView>(R.id.title).text.toString()

    private fun header(main: MainActivity, id: Int) = main.headView!!.findViewById<TextView>(id)

    /**
     * The space after the path keeps "sys/initInfo" from matching a longer path that starts the
     * same way.
     */
    private fun requests(path: String) = server.log().drop(mark).count { it.startsWith("POST /app/$path ") }

    /**
     * Depth-first, root first. Returns null when nothing in the tree is of that class.
     */
    private fun <T : View> View.find(cls: Class<T>): T? = if (cls.isInstance(this)) cls.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(cls) } }

    /**
     * Ten rounds of running due tasks and sleeping 20 ms give background threads time to post. It
     * is used where the test checks that something did not happen, so there is no condition to
     * wait for.
     */
    private fun settle() = repeat(10) { advance(0); Thread.sleep(20) }

    /**
     * Takes the next intent off the queue, so two calls return two different starts.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Rows of the list in the drawer header, counted from 0.
     */
    private fun menu(main: MainActivity, row: Int): View {
        return row(main.headView!!.findViewById(R.id.recyclerView), row)
    }

    @Test
    fun homeShowsTheCityTheServerTabsAndTheSignedOutDrawer() {
        val main = home().get()
        assertEquals("北京市", title(main))
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        // The tab labels come from the server. Waiting for the first label as well as the count
        // keeps the test from reading placeholder tabs.
        waitUntil("tabs") { tabs.tabCount == 3 && tabs.getTabAt(0)!!.text == "班车" }
        assertEquals(listOf("班车", "摆渡车", "商务包车"), (0..2).map { tabs.getTabAt(it)!!.text })
        val pager = main.findViewById<ViewPager>(R.id.viewPager).adapter as android.support.v4.app.FragmentPagerAdapter
        assertEquals(listOf(CompanyFragment::class.java, FerryFragment::class.java, BusinessBusFragment::class.java),
            (0..2).map { pager.getItem(it).javaClass })
        assertEquals("未登录", header(main, R.id.phone).text)
        val version = header(main, R.id.version)
        assertEquals("客服电话 400-810-2024\n版本 V1.0.0", version.text)
        version.performClick()
        // Tapping the version line asks for confirmation in a NoticeDialog before any call.
        val call = ShadowDialog.getLatestDialog() as NoticeDialog
        assertEquals("您确定拨打客服电话吗？", call.findViewById<TextView>(R.id.noticeMessage).text)
        clearStarted()
        // Signed out, both the first menu row and the avatar start LoginActivity.
        menu(main, 0).performClick()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        main.headView!!.findViewById<View>(R.id.avatar).performClick()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun signedInDrawerShowsThePhoneAndOpensEachScreen() {
        val user = login("13800000041")
        // An odd size of 37 by 23 lets the avatar check below recognise this exact image by its
        // width.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Uploaded through the app's own UserApi while signed in, so the profile holds the image
        // before home starts.
        RetrofitFactory.getRetrofit().create(UserApi::class.java)
            .updateUser(hashMapOf("img" to Base64.getEncoder().encodeToString(png.toByteArray()))).blockingFirst()
        HydrogenBus.userInfo = null
        val main = home().get()
        waitUntil("phone") { header(main, R.id.phone).text == user.phone }
        val avatar = main.headView!!.findViewById<ImageView>(R.id.avatar)
        // Passes only once the drawable is a BitmapDrawable 37 pixels wide, meaning the uploaded
        // image was loaded.
        waitUntil("avatar") { (avatar.drawable as? BitmapDrawable)?.bitmap?.width == 37 }
        clearStarted()
        val screens = listOf(MyTicketActivity::class.java, BusinessOrderListActivity::class.java, CompanyInfoBInderActivity::class.java,
            CouponListActivity::class.java, ShareActivity::class.java, AboutUsActivity::class.java, HelpCenterActivity::class.java)
        assertEquals(listOf("乘车车票", "商务包车订单", "绑定企业", "我的优惠券", "分享", "关于我们", "帮助中心"),
            (0..6).map { menu(main, it).findViewById<TextView>(R.id.title).text })
        // Rows 0 to 6 must start their screens in list order. Only row 3, the coupons, is checked
        // for IS_FROM_MINE set to true.
        for ((i, screen) in screens.withIndex()) {
            menu(main, i).performClick()
            val intent = started()
            assertEquals(screen.name, intent.component!!.className)
            if (i == 3) assertTrue(intent.getBooleanExtra(AppConsts.IS_FROM_MINE, false))
        }
        val help = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        assertEquals("帮助中心", help.findViewById<TextView>(R.id.title).text)
        // The help page URL gets a time query added after HELP_CENTER.
        assertTrue(shadowOf(help.findViewById<WebView>(R.id.webBaseView)).lastLoadedUrl.startsWith(AppConsts.HELP_CENTER + "?time="))
    }

    @Test
    fun locationPicksTheServerCityElseBeijingAndRefetchesItsTabs() {
        // The located city can only be matched once the server's city list has loaded.
        waitUntil("cities") { HydrogenBus.mCitys != null }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Sets the last GPS fix and what the geocoder returns for it, builds a home screen, and
        // waits until the current address is the city plus the street, or empty when nothing is
        // found.
        fun locate(lat: Double, lng: Double, city: String?): ActivityController<MainActivity> {
            val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })
            val place = Address(Locale.CHINA).apply { locality = city; setAddressLine(0, city + "人民路1号") }
            Shadow.extract<ShadowGeocoder>(LocationClient.getGeocoder(app)).setFromLocation(if (city == null) emptyList() else listOf(place))
            val controller = home()
            waitUntil("located") { HydrogenBus.mCurrentAddress == (city?.plus("人民路1号") ?: "") }
            return controller
        }
        val first = locate(31.2304, 121.4737, "上海市")
        val main = first.get()
        // 上海市 matches a server city. The title drops the 市 suffix, and both the code and the name
        // are saved.
        assertEquals("上海", title(main))
        assertEquals("310000", sp.read(AppConsts.CITY_CODE, ""))
        assertEquals("上海", sp.read(AppConsts.CITY_NAME, ""))
        // Each home screen here brings two initInfo calls, so the running totals are 2, 4 and 6
        // after the three locations.
        waitUntil("tabs of 上海") { requests("sys/initInfo") == 2 }
        first.destroy()
        val second = locate(23.1291, 113.2644, "广州市")
        // 广州市 is not a server city, so the screen falls back to 北京 with code 110000.
        assertEquals("北京", title(second.get()))
        assertEquals("110000", HydrogenBus.city!!.cityCode)
        waitUntil("tabs of 北京") { requests("sys/initInfo") == 4 }
        second.destroy()
        // Nothing found at the position: no city name and no address.
        val third = locate(0.0, 0.0, null)
        assertEquals("北京", title(third.get()))
        waitUntil("tabs of 北京 again") { requests("sys/initInfo") == 6 }
        third.destroy()
    }

    @Test
    fun newerServerVersionOffersTheBrowserUpdate() = withData({ getAsJsonObject("version").addProperty("appVer", "1.10.0") }) {
        // 1.10.0 is newer than 1.9.0 only when parts compare as numbers (10 > 9). As plain text,
        // "1.10.0" would sort before "1.9.0".
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.0"
        home()
        waitUntil("update dialog") { ShadowDialog.getShownDialogs().any { it is NoticeDialog } }
        val dialog = ShadowDialog.getShownDialogs().first { it is NoticeDialog } as NoticeDialog
        assertEquals("版本更新", dialog.findViewById<TextView>(R.id.noticeTitle).text)
        assertEquals("修复了一些已知问题，提升了稳定性。", dialog.findViewById<TextView>(R.id.noticeMessage).text)
        clearStarted()
        // OK opens the share page in a browser through ACTION_VIEW and dismisses the dialog.
        dialog.okBtn.performClick()
        val browse = started()
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals(server.baseUrl() + "static/share/index.html", browse.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun adsShowOnStartAndFromTheToolbarAndATapOpensTheAd() {
        val main = home().get()
        waitUntil("ads dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val ads = ShadowDialog.getLatestDialog()
        // Gives the ads pager time to lay out its pages before page 0 is tapped.
        advance(100)
        clearStarted()
        ads.window!!.decorView.find(ViewPager::class.java)!!.getChildAt(0).performClick()
        val detail = started()
        assertEquals(ActivityDetailActivity::class.java.name, detail.component!!.className)
        // The ad for the default city is the 北京 page, with its title passed as an extra.
        assertEquals(server.baseUrl() + "static/ad/beijing.html", detail.getStringExtra(AppConsts.ACTIVITY_URl))
        assertEquals("新用户专享", detail.getStringExtra(AppConsts.ACTIVITY_TITLE))
        assertFalse(ads.isShowing)
        main.findViewById<View>(R.id.rightNav).performClick()
        // The toolbar button shows a new dialog rather than reopening the dismissed one.
        val again: Dialog = ShadowDialog.getLatestDialog()
        assertNotSame(ads, again)
        assertTrue(again.isShowing)

        // A city code the server has no ads for.
        sp.save(AppConsts.CITY_CODE, "999999")
        val other = home().get()
        // The second ads query belongs to the new screen. settle then gives its empty answer time
        // to land.
        waitUntil("no ads") { requests("advertice/query") == 2 }
        settle()
        other.findViewById<View>(R.id.rightNav).performClick()
        assertEquals("暂无活动信息哦", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun latestPaidTicketShowsTheBannerThatOpensItsCheck() {
        login("13800000042")
        val controller = home()
        val banner = controller.get().findViewById<View>(R.id.ticket)
        // The first latest-ticket query returns nothing, so the banner stays GONE.
        waitUntil("no ticket") { requests("ticket/queryLatestTicket") == 1 }
        settle()
        assertEquals(View.GONE, banner.visibility)
        val api = RetrofitFactory.getRetrofit().create(TicketApi::class.java)
        // Creates a paid ticket through the app's own TicketApi: a coupon with useStyle 1, paid as
        // paymentType 100, on the first day of shift 101 whose operateFlag is "1".
        val coupon = api.queryCouponCanUse(hashMapOf("pageNum" to "1", "pageSize" to "10")).blockingFirst()
            .content.records.first { it.useStyle == 1 }
        val day = api.getCalendar(hashMapOf("shiftId" to "101")).blockingFirst().content.first { it.operateFlag == "1" }.date
        val order = api.createOrder(hashMapOf("shiftId" to "101",
            "tickets" to """[{"ticketDateStr":"$day","onStationId":"1011","offStationId":"1014"}]""",
            "paymentItems" to """[{"paymentType":"100","sourceId":"${coupon.couponNo}"}]""")).blockingFirst()
        // A ret of 0 means the order was accepted.
        assertEquals(0, order.ret)
        // Pause then resume. The banner is then expected to show, which relies on the latest
        // ticket being fetched again when the screen resumes.
        controller.pause().resume()
        waitUntil("banner") { banner.visibility == View.VISIBLE }
        clearStarted()
        banner.performClick()
        val check = started()
        assertEquals(CheckTicketActivity::class.java.name, check.component!!.className)
        // The banner passes the ticket inside a bundle under TICKET_INFO.
        val ticket = check.getBundleExtra(AppConsts.BUNDLE)!!.getSerializable(AppConsts.TICKET_INFO) as UserTicket.ContentBean.RecordsBean
        assertEquals("B1", ticket.shiftCode)
        assertEquals("天通苑北", ticket.onStationName)
    }

    @Test
    fun backClosesTheDrawerThenExitsOnlyOnASecondPressWithinTwoSeconds() {
        val main = home().get()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Sends both down and up, as a real key press does.
        fun back() {
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        // the drawer slides as it is drawn: play the frames
        fun frames() = repeat(40) { advance(16); drawer.computeScroll() }
        main.findViewById<View>(R.id.leftNavImg).performClick()
        frames()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // The first back only closes the drawer, with no exit toast.
        back()
        frames()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        back()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // 2100 ms is past the two-second window, so the next back counts as a first press again.
        advance(2100)
        back()
        assertFalse(main.isFinishing)
        // A second press inside the window finishes the activity.
        back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun expiredSessionSendsTheUserToLogin() {
        login("13800000043")
        val main = home().get()
        // After the home screen is up, the server is reset. The next request with the old login is
        // expected to be refused.
        server.reset()
        clearStarted()
        menu(main, 0).performClick()
        next(MyTicketActivity::class.java)
        advance(1500)
        // The refusal is expected to send the user to LoginActivity with the 请先登录 toast.
        waitUntil("login") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videoFromTheServerIsDownloadedOnWifiAndTheOldOneDropped() = withData({
        addProperty("video", "static/start.mp4")
        getAsJsonObject("files").addProperty("static/start.mp4", "src/main/res/mipmap/guide_01.png")
    }) {
        // External storage when available, else internal files. The video check uses the same
        // directory.
        val dir = app.getExternalFilesDir(null) ?: app.filesDir
        val oldUrl = "http://video.example/old.mp4"
        // Videos are stored as MD5(url).mp4, so this file stands for the video saved from oldUrl.
        val old = File(dir, DigestUtils.getMD5(oldUrl) + ".mp4").apply { writeBytes(ByteArray(8)) }
        sp.save(AppConsts.VIDEO, oldUrl)
        sp.save(AppConsts.IS_FIRST_IN, false)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val url = server.baseUrl() + "static/start.mp4"
        waitUntil("video url") { HydrogenBus.videoUrl == url }
        splash.findViewById<View>(R.id.next).performClick()
        next(MainActivity::class.java)
        // Not on wifi yet. After a short wait, the old file must still be there, so nothing was
        // downloaded.
        Thread.sleep(300)
        assertTrue(old.exists())
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Reports a connected wifi network, so the next home screen can download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        home()
        val video = File(dir, DigestUtils.getMD5(url) + ".mp4")
        // Deleting the old file is what signals the switch. Size and the saved URL then confirm
        // the new file is complete.
        waitUntil("download") { !old.exists() }
        assertEquals(File("src/main/res/mipmap/guide_01.png").length(), video.length())
        assertEquals(url, sp.read(AppConsts.VIDEO, ""))
    }
}

/*
 * Tests MyTicketActivity's three tabs: status 20 (to ride), 10 (unpaid) and 0 (all). They cover
 * paging, refunds with the RefuseActivity that follows, paying again through WeChat's answer, and
 * row recycling. open() builds the screen once per test, switches the ViewPager and waits for a
 * page; fragment() finds a tab's list by status; load() waits until that list's pageNo grows.
 * Tickets are ordered through the API beforehand, so each list shows server state.
 */
package com.prireria.hydrogenbus.ticket

import android.Manifest
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.layOut
import com.prireria.hydrogenbus.AppTestSupport.row
import com.prireria.hydrogenbus.AppTestSupport.clearStarted
import com.prireria.hydrogenbus.AppTestSupport.login
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.CityApi
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.ui.mine.BaseTicketListFragment
import com.prireria.hydrogenbus.ui.mine.MyTicketActivity
import com.prireria.hydrogenbus.ui.ticket.BuyTicketSuccessActivity
import com.prireria.hydrogenbus.ui.ticket.RefuseActivity
import com.prireria.hydrogenbus.view.NoticeDialog
import com.prireria.hydrogenbus.view.PayDialog
import com.yanzhenjie.permission.PermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyTicketTest {
    /**
     * Built on the first open() and reused by every later tab in the same test.
     */
    private lateinit var mine: MyTicketActivity

    @Before
    fun setUp() {
        AppTestSupport.reset()
        login()
    }

    @Test
    fun myTicketsListsEachStatusInPages() {
        // Eleven unpaid ferry days, plus one shuttle ticket that the style-1 coupon pays for.
        order(202, (1L..11L).map { today.plusDays(it) })
        val day = runningDays(102).first()
        order(102, listOf(day), couponStyle = 1)
        val toRide = open(0)
        // One ticket to ride plus the list's footer makes two rows.
        assertEquals(2, toRide.adapter!!.itemCount)
        assertEquals(listOf("B2回龙观--上地", "$day  08:00", "¥6.00", "待乘车", "回龙观", "上地"), texts(row(toRide, 0)))
        val unpaid = open(1)
        assertEquals(11, unpaid.adapter!!.itemCount)
        val last = today.plusDays(11)
        // Rows come newest day first, so the last ordered day, today + 11, heads the unpaid list.
        assertEquals(listOf("F2望京站--望京SOHO", "$last  07:30--09:30", "¥1.00", "待支付", "望京站", "望京SOHO"), texts(row(unpaid, 0)))
        assertEquals("立即付款", row(unpaid, 0).text(R.id.checkTicket))
        // Unpaid rows offer payment instead of a refund.
        assertEquals(View.GONE, row(unpaid, 0).findViewById<View>(R.id.applyRefund).visibility)
        // Row 10 is the last of the 11 rows. Reaching it comes before the second page's load,
        // after which the list holds 11 tickets and the end-of-data footer.
        row(unpaid, 10)
        load(1)
        assertEquals(12, unpaid.adapter!!.itemCount)
        assertEquals("没有更多数据了", (row(unpaid, 11) as TextView).text)
        val all = open(2)
        // The all tab shows the ticket to ride first, then an unpaid one.
        assertEquals(listOf("待乘车", "待付款"), (0..1).map { row(all, it).text(R.id.status) })
        mine.findViewById<View>(R.id.toOrderTicket).performClick()
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun refundAsksThenReloadsAndRefuseActivityOffersTheServicePhone() {
        // RefuseActivity shows HydrogenBus.servicePhone, so it is filled from the server's
        // initTags answer first.
        HydrogenBus.servicePhone = RetrofitFactory.getRetrofit().create(CityApi::class.java)
            .initTags(hashMapOf()).blockingFirst().content.servicePhone
        // The style-2 coupon's ¥5 covers both ¥1 days, so both tickets land in the to-ride tab.
        order(202, listOf(today, today.plusDays(1)), couponStyle = 2)
        val list = open(0)
        // The first ticket is refunded on the server behind the list's back, so the app's own
        // refund request for that stale row is refused.
        api.refundTicket(hashMapOf("ticketId" to fragment(0).datas[0].id)).blockingFirst()
        ask(row(list, 0), R.id.applyRefund, "您确定申请退款?")
        waitUntil("refusal") { toast() == "该车票不能退款" }
        ask(row(list, 1), R.id.applyRefund, "您确定申请退款?")
        // A successful refund starts a refresh, and the reloaded list is empty and shows the
        // notice.
        waitUntil("refund") { fragment(0).swipeRefreshLayout!!.isRefreshing }
        load(0)
        val notice = fragment(0).noticeView!!
        assertEquals(View.VISIBLE, notice.visibility)
        assertEquals("您还没有任何的车票信息", (notice.getChildAt(1) as TextView).text)
        val refuse = next(RefuseActivity::class.java)
        assertEquals("400-810-2024", refuse.text(R.id.phone))
        // The phone field lives in the activity's content root, so the confirm helper searches
        // there.
        val call = ask(refuse.findViewById(android.R.id.content), R.id.phone, "您确定拨打客服电话吗？")
        // Without the CALL_PHONE permission, confirming first asks for it. After it is granted,
        // confirming again dials the service number.
        assertEquals(PermissionActivity::class.java.name, started())
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        call.okBtn.performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:400-810-2024", dial.dataString)
        refuse.findViewById<View>(R.id.next).performClick()
        assertEquals(MainActivity::class.java.name, started())
        assertTrue(refuse.isFinishing)
    }

    @Test
    fun payAgainGoesThroughThePayDialogAndWeChatsAnswerOpensTheSuccessScreen() {
        order(202, listOf(today))
        val list = open(1)
        // On an unpaid row, the checkTicket button reads "立即付款" and opens the pay dialog.
        row(list, 0).findViewById<View>(R.id.checkTicket).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PayDialog
        dialog.weixin.performClick()
        assertEquals("请先安装微信", toast())
        dialog.zhifubao.performClick()
        waitUntil("Alipay's answer") { toast() == "用户中途取消" }
        // A cancelled Alipay payment leaves the ticket unpaid at status 10.
        assertEquals(10, api.queryTickets(hashMapOf()).blockingFirst().content.records.single().status)
        clearStarted()
        weChatAnswers(-2, null)
        assertEquals("支付失败", toast())
        weChatAnswers(0, "")
        val done = next(BuyTicketSuccessActivity::class.java)
        assertEquals(listOf("望京站--望京SOHO", "摆渡车", "1", "1.0元"),
            listOf(R.id.lineInfo, R.id.ticketType, R.id.ticketNUM, R.id.ticketMoney).map { done.text(it) })
        assertNull(started())
        // Success also refreshes the unpaid tab. After the reload it still holds one ticket plus
        // the footer.
        assertTrue(fragment(1).swipeRefreshLayout!!.isRefreshing)
        load(1)
        assertEquals(2, list.adapter!!.itemCount)
        open(2)
        ShadowToast.reset()
        // A failing WeChat answer still shows its toast after switching to the all tab.
        weChatAnswers(-2, null)
        assertEquals("支付失败", toast())
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun allTabLabelsRecycledRowsByTheirOwnStatus() {
        order(102, listOf(runningDays(102).first()), couponStyle = 1)
        order(202, (1L..9L).map { today.plusDays(it) })
        val all = open(2)
        // A 1080 × 1500 layout shows only some rows, so fifteen 400-pixel scrolls make the list
        // reuse row views.
        layOut(all, 1080, 1500)
        val seen = mutableSetOf<Pair<String, String>>()
        repeat(15) {
            all.scrollBy(0, 400)
            (0 until all.childCount).map { all.getChildAt(it) }.filter { it.findViewById<View>(R.id.status) != null }
                .forEach { seen += it.text(R.id.status) to it.text(R.id.checkTicket) }
        }
        // Every recycled row shows the status and button label of its own ticket, never those of a
        // row it held before.
        assertEquals(setOf("待付款" to "立即付款", "待乘车" to "查看车票"), seen)
    }

    /** Shows tab [tab] of my tickets (opening the screen first) and waits for its first page. */
    private fun open(tab: Int): RecyclerView {
        if (!::mine.isInitialized) mine = Robolectric.buildActivity(MyTicketActivity::class.java).setup().get()
        // Switching the page before load() lets the chosen tab's request run.
        mine.findViewById<ViewPager>(R.id.viewPager).currentItem = tab
        load(tab)
        return fragment(tab).recyclerView!!
    }

    private fun fragment(tab: Int) =
        mine.supportFragmentManager.fragments.filterIsInstance<BaseTicketListFragment>()
            .first { it.status == listOf("20", "10", "0")[tab] }

    /** Lets the list's request run and waits for its page. */
    private fun load(tab: Int) {
        val page = fragment(tab).pageNo
        advance(1500)
        // Without a newer page arriving, the wait times out and the test fails.
        waitUntil("page") { fragment(tab).pageNo > page }
    }

    /** Taps [id] in [view] and confirms the NoticeDialog that asks [question]. */
    private fun ask(view: View, id: Int, question: String): NoticeDialog {
        view.findViewById<View>(id).performClick()
        val dialog = ShadowDialog.getLatestDialog() as NoticeDialog
        assertEquals(question, dialog.findViewById<TextView>(R.id.noticeMessage).text)
        dialog.okBtn.performClick()
        return dialog
    }

    private fun texts(row: View) =
        listOf(R.id.lineName, R.id.time, R.id.price, R.id.status, R.id.startAddress, R.id.endAddress).map { row.text(it) }
}

package com.prireria.hydrogenbus.business

import android.Manifest
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.TextView
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.Coupon
import com.prireria.hydrogenbus.ui.mine.BusinessOrderListActivity
import com.prireria.hydrogenbus.ui.mine.CouponListActivity
import com.prireria.hydrogenbus.ui.ticket.BusinessOrderSuccessActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class BusinessListsTest {
    private val api get() = RetrofitFactory.getRetrofit().create(TicketApi::class.java)
    /**
     * Tomorrow, used both for the charter times and for the texts the rows are expected to show.
     */
    private val day = LocalDate.now().plusDays(1)

    @Before
    fun setUp() {
        AppTestSupport.reset()
        AppTestSupport.login()
        // The safe call leaves the code unset when no city is held.
        HydrogenBus.city?.cityCode = "110000"
    }

    @Test
    fun ordersArePagedNewestFirstAndRefreshed() {
        (1..11).forEach { charter("起点$it") }
        val rv = open(Intent(app, BusinessOrderListActivity::class.java))
        // Eleven items after the first load and twelve after the second, the last row then being
        // the end-of-data footer.
        waitUntil("page 1") { rv.adapter?.itemCount == 11 }
        assertEquals(listOf("起点11", "BO14", "$day 08:00", "$day 19:00"),
            row(rv, 0, R.id.startAddress, R.id.orderId, R.id.dateTV, R.id.backDateTV))
        // Moving the clock 1500 ms on lets the next page load.
        advance(1500)
        waitUntil("page 2") { rv.adapter?.itemCount == 12 }
        assertEquals(listOf("起点1"), row(rv, 10, R.id.startAddress))
        assertEquals("没有更多数据了", (rv.findViewHolderForAdapterPosition(11)!!.itemView as TextView).text)

        charter("起点12")
        // The refresh listener is taken from SwipeRefreshLayout's private field and called
        // directly, after turning the spinner on as a pull would.
        val swipe = rv.parent as SwipeRefreshLayout
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        advance(1500)
        waitUntil("refresh") { !swipe.isRefreshing }
        // After the refresh the list holds one page again, with the new charter first.
        assertEquals(11, rv.adapter!!.itemCount)
        assertEquals(listOf("起点12"), row(rv, 0, R.id.startAddress))
    }

    @Test
    fun noOrdersShowsTheNotice() =
        assertEquals("您当前暂无订单哦，快去下单吧!", notice(open(Intent(app, BusinessOrderListActivity::class.java))))

    @Test
    fun successScreenShowsTheCurrentAddressAndOffersTheServiceCall() {
        HydrogenBus.mCurrentAddress = "北京市东城区东长安街"
        HydrogenBus.servicePhone = "400-810-2024"
        // The screen is given the end address 我的位置 and is expected to show the current address
        // from HydrogenBus in its place.
        val intent = Intent(app, BusinessOrderSuccessActivity::class.java).putExtra("endAddress", "我的位置")
        val done = Robolectric.buildActivity(BusinessOrderSuccessActivity::class.java, intent).setup().get()
        assertEquals("北京市东城区东长安街", done.findViewById<TextView>(R.id.endAddressTV).text)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        done.findViewById<View>(R.id.servicePhone).performClick()
        // The ok button of the latest dialog is clicked twice before the dial intent appears, its
        // data being tel: plus the service phone.
        repeat(2) { ShadowDialog.getLatestDialog().findViewById<View>(R.id.noticeOk).performClick() }
        assertEquals("tel:400-810-2024", shadowOf(app).nextStartedActivity.data.toString())
    }

    @Test
    fun drawerListsAllCouponsWithLabelOrAmountAndDates() {
        // With the first coupon used up, the list opened from the drawer still shows both coupons
        // plus the footer.
        spend(coupons()[0].couponNo, 1)
        val rv = open(coupons(true))
        waitUntil("coupons") { rv.adapter?.itemCount == 3 }
        val dates = "有效期：${LocalDate.now()}--${LocalDate.now().plusDays(30)}"
        // Row 0 carries the label and the 次券 mark; row 1 shows its amount with that mark hidden,
        // both valid for thirty days from today.
        assertEquals(listOf("优惠券", "次券", dates), row(rv, 0, R.id.coupon, R.id.once, R.id.time))
        assertEquals(listOf("¥5.00", "", dates), row(rv, 1, R.id.coupon, R.id.once, R.id.time))
        assertEquals("没有更多数据了", (rv.findViewHolderForAdapterPosition(2)!!.itemView as TextView).text)
    }

    @Test
    fun buyingListsUsableCouponsAndATapReturnsIt() {
        val (once, fiveYuan) = coupons()
        spend(once.couponNo, 1)
        val rv = open(coupons(false))
        // The buying list shows only the unused coupon plus the footer.
        waitUntil("coupons") { rv.adapter?.itemCount == 2 }
        assertEquals(listOf("¥5.00"), row(rv, 0, R.id.coupon))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue((rv.context as CouponListActivity).isFinishing)
        val list = shadowOf(rv.context as CouponListActivity)
        // A tap returns result code 1 with the coupon record serialized in a Bundle under BUNDLE
        // and COUPON_INFO, and finishes the list.
        assertEquals(1, list.resultCode)
        val back = list.resultIntent.getBundleExtra(AppConsts.BUNDLE)!!.getSerializable(AppConsts.COUPON_INFO)
        assertEquals(fiveYuan.couponNo, (back as Coupon.Content.Record).couponNo)

        // Spending the other coupon on a later day leaves nothing usable, so the notice shows.
        spend(fiveYuan.couponNo, 2)
        assertEquals("您还没有优惠券哦", notice(open(coupons(false))))
    }

    /**
     * Each new charter must answer ret 0, with its times on day at 08:00 and 19:00.
     */
    private fun charter(start: String) = assertEquals(0, api.businessCreate(hashMapOf("phone" to "13912345678",
        "passagerNum" to "5", "startName" to start, "endName" to "颐和园", "gooffTime" to "$day 08:00",
        "departTime" to "$day 19:00")).blockingFirst().ret)

    private fun coupons() = api.queryCoupon(hashMapOf()).blockingFirst().content.records

    private fun coupons(fromMine: Boolean) = Intent(app, CouponListActivity::class.java).putExtra(AppConsts.IS_FROM_MINE, fromMine)

    /** Buys a ticket on the daily ferry line paid in full by the coupon, which uses it up. */
    private fun spend(couponNo: String, days: Long) = assertEquals(0, api.createOrder(hashMapOf("shiftId" to "202",
        "tickets" to """[{"ticketDateStr":"${LocalDate.now().plusDays(days)}","onStationId":"2021","offStationId":"2023"}]""",
        "paymentItems" to """[{"paymentType":"100","sourceId":"$couponNo"}]""")).blockingFirst().ret)

    private fun open(intent: Intent): RecyclerView {
        // The activity class is read from the intent's component, so one helper opens either list.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<android.app.Activity>
        val list = Robolectric.buildActivity(cls, intent).setup().get()
        // The clock moves 1500 ms on so the first load can land before the list is returned.
        advance(1500)
        return list.findViewById(R.id.recyclerView)
    }

    private fun notice(rv: RecyclerView): String {
        val notice = rv.rootView.findViewById<ViewGroup>(R.id.defaultView)
        waitUntil("notice") { notice.visibility == View.VISIBLE }
        // Child 1 of DefaultView is its message TextView.
        return (notice.getChildAt(1) as TextView).text.toString()
    }

    /** The texts of the row's views, "" for a hidden one; rows are bound once the list is laid out. */
    private fun row(rv: RecyclerView, position: Int, vararg ids: Int): List<String> {
        val item = AppTestSupport.row(rv, position)
        return ids.map { item.findViewById<TextView>(it) }.map { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
    }
}

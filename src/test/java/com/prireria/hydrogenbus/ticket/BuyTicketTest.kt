/*
 * Robolectric tests that buy tickets the way a rider does: from a line's info screen into
 * BuyTicketActivity, then choosing days on the CalendarView, stations in popups and coupons, and
 * paying through the PayDialog. The calendar has no per-day accessor, so drawn() paints it onto a
 * canvas and maps each status label's position to a date, and tap() inverts that same mapping into
 * a touch. Both rely on the two-row, Sunday-first geometry in grid(). The results are checked on
 * the price button, toasts, started screens and the server's own ticket records read through api.
 * Payment outcomes are steered with billingPays and weChatAnswers.
 */
package com.prireria.hydrogenbus.ticket

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.row
import com.prireria.hydrogenbus.AppTestSupport.clearStarted
import com.prireria.hydrogenbus.AppTestSupport.login
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.CouponAdapter
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.ui.line.LineInfoActivity
import com.prireria.hydrogenbus.ui.mine.CouponListActivity
import com.prireria.hydrogenbus.ui.mine.MyTicketActivity
import com.prireria.hydrogenbus.ui.ticket.BuyTicketActivity
import com.prireria.hydrogenbus.ui.ticket.BuyTicketSuccessActivity
import com.prireria.hydrogenbus.view.CalendarView
import com.prireria.hydrogenbus.view.PayDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BuyTicketTest {
    @Before
    fun setUp() {
        // Each test starts from a reset state signed in as the default user; the first test's
        // records.single() depends on that user holding no tickets beforehand.
        AppTestSupport.reset()
        login()
    }

    @Test
    fun buyingTakesDaysAndStationsAndAlipayLeavesTheTicketUnpaid() {
        // Shift 202 is the ferry line, and each of its days costs ¥1.00, as the price texts below
        // show.
        val buy = openBuy(202, AppConsts.FERRY_LINE)
        assertEquals("望京站--望京SOHO", buy.text(R.id.startEndStation))
        assertEquals("07:30--09:30", buy.text(R.id.startTime))
        val cal = buy.findViewById<CalendarView>(R.id.calenarView)
        assertEquals("有票", drawn(cal)[today])
        // Tapping today and then tomorrow selects both (¥2.00); tapping tomorrow a second time
        // deselects it and the price drops back to ¥1.00.
        tap(cal, today)
        tap(cal, today.plusDays(1))
        assertEquals("已选", drawn(cal)[today.plusDays(1)])
        assertEquals("¥2.00元  立即预定", buy.text(R.id.createOrder))
        tap(cal, today.plusDays(1))
        assertEquals("¥1.00元  立即预定", buy.text(R.id.createOrder))
        pick(buy, R.id.onStation, 1)
        assertEquals("阜通站", buy.text(R.id.onStation))
        pay(buy).zhifubao.performClick()
        waitUntil("Alipay's answer") { toast() == "用户中途取消" }
        // The order is created even though the Alipay payment was cancelled: one ticket for today
        // from the picked station, with status 10, which MyTicketTest lists under the unpaid tab.
        val ticket = api.queryTickets(hashMapOf()).blockingFirst().content.records.single()
        assertEquals(listOf("$today", "阜通站", "望京SOHO", "10"),
            listOf(ticket.ticketDateStr, ticket.onStationName, ticket.offStationName, "${ticket.status}"))
        // A cancelled payment opens no screen.
        assertNull(started())
    }

    @Test
    fun paidAlipayOrderOpensTheSuccessScreenAndItsLinks() {
        val buy = openBuy(202, AppConsts.FERRY_LINE)
        tap(buy.findViewById(R.id.calenarView), today)
        // The paid answer is switched off in finally, so a timed-out wait cannot leave it set for
        // whatever runs next.
        billingPays(true)
        try {
            pay(buy).zhifubao.performClick()
            waitUntil("payment") { shadowOf(app).peekNextStartedActivity() != null }
        } finally {
            billingPays(false)
        }
        val done = next(BuyTicketSuccessActivity::class.java)
        assertTrue(buy.isFinishing)
        // The success screen reads the line, the ticket type, the count and the money for one
        // ferry day.
        assertEquals(listOf("望京站--望京SOHO", "摆渡车", "1", "1.0元"), success(done))
        done.findViewById<View>(R.id.orderTicket).performClick()
        // started() takes each start off the queue, so each link is checked against its own start.
        assertEquals(MainActivity::class.java.name, started())
        done.findViewById<View>(R.id.checkTickets).performClick()
        assertEquals(MyTicketActivity::class.java.name, started())
    }

    @Test
    fun weChatNeedsItsAppAndItsAnswerComesThroughWXPayEntryActivity() {
        // Shift 102 is a shuttle that does not run every day, so the day comes from the server's
        // calendar rather than from today.
        val day = runningDays(102).first()
        val buy = openBuy(102, AppConsts.SHUTTLE_BUS)
        tap(buy.findViewById(R.id.calenarView), day)
        val dialog = pay(buy)
        dialog.weixin.performClick()
        // Without a WeChat package installed, the app only shows a toast and sends no request.
        assertEquals("请先安装微信", toast())
        dialog.zhifubao.performClick()
        waitUntil("Alipay's answer") { toast() == "用户中途取消" }
        // A cancel answer shows WeChat's own message, a null message falls back to "支付失败", and
        // code 0 opens the success screen at the shuttle price of 6.0元.
        weChatAnswers(-2, "支付已取消")
        assertEquals("支付已取消", toast())
        weChatAnswers(-2, null)
        assertEquals("支付失败", toast())
        assertNull(started())
        weChatAnswers(0, "")
        assertEquals(listOf("回龙观--上地", "班车", "1", "6.0元"), success(next(BuyTicketSuccessActivity::class.java)))
    }

    @Test
    fun weChatPayRequestLeavesForAnInstalledWeChat() {
        // The WeChat SDK's expected signature is read by reflection, so the package registered
        // below passes the SDK's signature check.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").run { isAccessible = true; get(null) as String }
        // The SDK addresses its pay intent to the class named in this meta-data key, which the
        // asserted component at the end confirms.
        val entry = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry") }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"; metaData = entry }
        })
        val buy = openBuy(202, AppConsts.FERRY_LINE)
        tap(buy.findViewById(R.id.calenarView), today)
        pay(buy).weixin.performClick()
        waitUntil("WeChat") { shadowOf(app).peekNextStartedActivity() != null }
        val sent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm/com.tencent.mm.PayEntry", sent.component!!.flattenToString())
        val req = PayReq().apply { fromBundle(sent.extras) }
        assertTrue(req.checkArgs())
        // The request sent to WeChat must carry the order's serial number as its prepayId.
        assertEquals(buy.payContent!!.payInfo.serialNumber, req.prepayId)
    }

    @Test
    fun fullAndBoughtDaysShowTheirStateAndStayOutOfTheChoice() {
        // The destructuring requires shift 102 to have at least three running days.
        val (full, bought, free) = runningDays(102)
        order(102, listOf(full))
        login("13800000002")
        // A second user orders full and bought. After two orders, full shows 满员, and bought shows
        // 已买 because the signed-in user now holds it.
        order(102, listOf(full, bought))
        val buy = openBuy(102, AppConsts.SHUTTLE_BUS)
        val cal = buy.findViewById<CalendarView>(R.id.calenarView)
        // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday). On a Wednesday, 7 − 3 = 4 gives the
        // coming Sunday; on a Sunday the offset is 0, so it is today.
        val sunday = today.plusDays(7L - today.dayOfWeek.value)
        val days = listOf(full, bought, free, sunday)
        assertEquals(listOf("满员", "已买", "有票", "--"), days.map { drawn(cal)[it] })
        // The select-all box is disabled on this calendar.
        assertFalse(buy.findViewById<CheckBox>(R.id.checkbox).isEnabled)
        tap(cal, full)
        tap(cal, bought)
        tap(cal, sunday)
        // Taps on the full day, the bought day and the Sunday select nothing, so the price stays
        // at ¥0.00.
        assertEquals("¥0.00元  立即预定", buy.text(R.id.createOrder))
        tap(cal, free)
        assertEquals("¥6.00元  立即预定", buy.text(R.id.createOrder))
        // A press on the weekday band after a tap leaves the choice as it is.
        press(cal, cal.width / 2f, 1f)
        assertEquals("¥6.00元  立即预定", buy.text(R.id.createOrder))
        // Moving the calendar two months ahead renders the year and an unpadded month joined by a
        // dash, for example "-3" rather than "-03".
        val later = today.plusMonths(2)
        cal.setCalendarData(Date.from(later.atStartOfDay(ZoneId.systemDefault()).toInstant()))
        assertEquals("${later.year}-${later.monthValue}", cal.yearAndmonth)
    }

    @Test
    fun orderNeedsDaysAndStationsInOrderAndCouponsPriceByTheirStyle() {
        val buy = openBuy(202, AppConsts.FERRY_LINE)
        val cal = buy.findViewById<CalendarView>(R.id.calenarView)
        buy.findViewById<View>(R.id.createOrder).performClick()
        assertEquals("请选择车票", toast())
        buy.findViewById<View>(R.id.selectCoupon).performClick()
        assertEquals("请先选择车票", toast())
        // Neither empty-choice refusal opens the pay dialog or another screen.
        assertFalse(ShadowDialog.getLatestDialog() is PayDialog)
        assertNull(started())
        val all = buy.findViewById<CheckBox>(R.id.checkbox)
        // The calendar is drawn before the select-all click, just as tap() draws it before every
        // press.
        drawn(cal)
        all.performClick()
        val days = runningDays(202)
        assertEquals(days.toSet(), drawn(cal).filterValues { it == "已选" }.keys)
        // The price is the number of running days times ¥1, so ten days would read "¥10.00元".
        assertEquals("¥${days.size}.00元  立即预定", buy.text(R.id.createOrder))
        tap(cal, days.first())
        assertEquals(days.drop(1).toSet(), drawn(cal).filterValues { it == "已选" }.keys)
        assertEquals("¥${days.size - 1}.00元  立即预定", buy.text(R.id.createOrder))
        // Deselecting a single day also unchecks the select-all box, and the next two clicks
        // select all days and then clear them.
        assertFalse(all.isChecked)
        all.performClick()
        assertEquals("¥${days.size}.00元  立即预定", buy.text(R.id.createOrder))
        all.performClick()
        assertEquals("¥0.00元  立即预定", buy.text(R.id.createOrder))
        (0L..2L).forEach { tap(cal, today.plusDays(it)) }
        pick(buy, R.id.onStation, 2)
        pick(buy, R.id.offStation, 0)
        buy.findViewById<View>(R.id.createOrder).performClick()
        // Boarding at station 2 and alighting at station 0 is refused on the device before any
        // dialog appears.
        assertEquals("上车站点不能在下车站点后", toast())
        pick(buy, R.id.offStation, 2)
        // Equal stations pass the device's check but are refused by the server with the same text.
        // Resetting the toasts keeps the wait from matching the earlier identical toast.
        ShadowToast.reset()
        pay(buy).zhifubao.performClick()
        waitUntil("the server's refusal") { toast() == "上车站点不能在下车站点后" }
        pick(buy, R.id.onStation, 0)
        // The style-1 coupon ("次券") takes one day's fare off three days, so ¥3 becomes ¥2.00.
        assertEquals("次券", coupon(buy, 1))
        assertEquals("¥2.00元  立即预定", buy.text(R.id.createOrder))
        // The style-2 coupon of ¥5 exceeds the ¥3 total, and the price stops at ¥0.00 instead of
        // going negative.
        assertEquals("-5.00元", coupon(buy, 2))
        assertEquals("¥0.00元  立即预定", buy.text(R.id.createOrder))
        clearStarted()
        pay(buy).zhifubao.performClick()
        waitUntil("order") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(listOf("望京站--望京SOHO", "摆渡车", "3", "0元"), success(next(BuyTicketSuccessActivity::class.java)))
        // The zero-cost order is recorded as paid (status 20) for all three days without any
        // payment app answering.
        assertEquals(3, api.queryTickets(hashMapOf("status" to "20")).blockingFirst().content.records.size)
    }

    /** Opens the line as the app does and asks for its tickets there. */
    private fun openBuy(shift: Int, type: Int): BuyTicketActivity {
        // The line screen needs both the shift id and its type, and its createOrder button leads
        // to BuyTicketActivity.
        val intent = Intent(app, LineInfoActivity::class.java).putExtra(AppConsts.SHIFT_ID, shift)
            .putExtra(AppConsts.SHIFT_TYPE, type)
        val line = Robolectric.buildActivity(LineInfoActivity::class.java, intent).setup().get()
        // The button is clicked only after the line info has loaded. The started queue is cleared
        // first, so the wait sees only the buy screen's start.
        waitUntil("line") { line.lineInfo != null }
        clearStarted()
        line.findViewById<View>(R.id.createOrder).performClick()
        waitUntil("calendar") { shadowOf(app).peekNextStartedActivity() != null }
        return next(BuyTicketActivity::class.java)
    }

    /** Draws the calendar and reads the state it shows for each day. */
    private fun drawn(cal: CalendarView): Map<LocalDate, String> {
        // The bitmap takes the view's laid-out size, and the shadow canvas records every drawText
        // call.
        val canvas = Canvas(Bitmap.createBitmap(cal.width, cal.height, Bitmap.Config.ARGB_8888))
        cal.draw(canvas)
        val c = shadowOf(canvas)
        // Only the five status labels are kept. If two labels map to one date, associate keeps the
        // last one drawn.
        return (0 until c.textHistoryCount).map { c.getDrawnTextEvent(it) }
            .filter { it.text.trim() in listOf("有票", "满员", "已买", "已选", "--") }
            .associate { day(cal, it.x + 1, it.y) to it.text.trim() }
    }

    /** Cell width, header height and cell height of the two-week grid. */
    private fun grid(cal: CalendarView): FloatArray {
        // For a 500-pixel-high view, the header is 500 / 5 × 1.3 × 0.7 = 91, and each of the two
        // rows is (500 − 91) / 2 = 204.5 high. Columns are width / 7.
        val header = cal.height / 5f * 1.3f * 0.7f
        return floatArrayOf(cal.width / 7f, header, (cal.height - header) / 2)
    }

    /** Cells run from Sunday; today sits in the first row at its weekday (the second row on Sunday). */
    private fun day(cal: CalendarView, x: Float, y: Float): LocalDate {
        val (w, top, h) = grid(cal)
        // The cell index is row × 7 + column. On a Wednesday (value 3), cell 5 maps to today + 2,
        // and on a Sunday (value 7) today lands at index 7, the first cell of the second row.
        val i = ((y - top) / h).toInt() * 7 + (x / w).toInt()
        return today.plusDays((i - today.dayOfWeek.value).toLong())
    }

    private fun tap(cal: CalendarView, d: LocalDate) {
        drawn(cal)
        val (w, top, h) = grid(cal)
        // Inverts day(): on a Wednesday, tomorrow gives index 4, which is column 4 of the first
        // row, and the press lands at the centre of that cell.
        val i = today.dayOfWeek.value + (d.toEpochDay() - today.toEpochDay()).toInt()
        val x = (i % 7 + 0.5f) * w
        val y = top + (i / 7 + 0.5f) * h
        press(cal, x, y)
    }

    private fun press(cal: CalendarView, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Down and up at the same point 50 ms apart, sharing one downTime, reach the view as a
        // single tap.
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Picks station [i] of the line in the popup of [field]. */
    private fun pick(buy: BuyTicketActivity, field: Int, i: Int) {
        buy.findViewById<View>(field).performClick()
        // The station list opens in a popup whose content is a RecyclerView, and row i of that
        // list is clicked.
        row(shadowOf(app).latestPopupWindow.contentView as RecyclerView, i).performClick()
    }

    private fun pay(buy: BuyTicketActivity): PayDialog {
        buy.findViewById<View>(R.id.createOrder).performClick()
        // The cast fails whenever the click was refused, because the latest dialog is then not a
        // PayDialog.
        return ShadowDialog.getLatestDialog() as PayDialog
    }

    /** Takes the coupon of [style] in CouponListActivity, hands its result back and reads the coupon field. */
    private fun coupon(buy: BuyTicketActivity, style: Int): String {
        // The coupon screen is opened with the current city's code set to 110000; the safe call
        // does nothing when no city is set.
        HydrogenBus.city?.cityCode = "110000"
        buy.findViewById<View>(R.id.selectCoupon).performClick()
        val request = shadowOf(buy).nextStartedActivityForResult
        val list = Robolectric.buildActivity(CouponListActivity::class.java, request.intent).setup().get()
        advance(1500)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the list holds exactly two coupons before picking one by style.
        waitUntil("coupons") { list.datas.size == 2 }
        row(rv, (rv.adapter as CouponAdapter).data.indexOfFirst { it.useStyle == style }).performClick()
        // The two activities are not linked here, so the list's result code and intent are passed
        // to the buy screen by hand under the original request code.
        shadowOf(buy).callOnActivityResult(request.requestCode, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        return buy.text(R.id.selectCoupon)
    }

    private fun success(done: BuyTicketSuccessActivity) =
        listOf(R.id.lineInfo, R.id.ticketType, R.id.ticketNUM, R.id.ticketMoney).map { done.text(it) }
}

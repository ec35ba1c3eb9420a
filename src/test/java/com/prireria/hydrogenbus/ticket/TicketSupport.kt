package com.prireria.hydrogenbus.ticket

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.prireria.hydrogenbus.api.BusLineApi
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.Pay
import com.prireria.hydrogenbus.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Shared by the ticket tests: orders through the app's own API, WeChat's part, list rows. */
internal val api: TicketApi get() = RetrofitFactory.getRetrofit().create(TicketApi::class.java)

internal val today: LocalDate get() = LocalDate.now()

/** The days [shift] runs, from the server's calendar. */
internal fun runningDays(shift: Int) = api.getCalendar(hashMapOf("shiftId" to "$shift")).blockingFirst().content
    .filter { it.operateFlag == "1" }.map { LocalDate.parse(it.date) }

/** Orders [days] of [shift] end to end, to pay by Alipay, with the coupon of [couponStyle] if given. */
internal fun order(shift: Int, days: List<LocalDate>, couponStyle: Int? = null): Pay {
    val line = RetrofitFactory.getRetrofit().create(BusLineApi::class.java)
        .lineStation(hashMapOf("shiftId" to "$shift")).blockingFirst().content
    val tickets = JSONArray(days.map {
        JSONObject().put("ticketDateStr", "$it").put("onStationId", line.startStationId).put("offStationId", line.endStationId)
    })
    val items = JSONArray().put(JSONObject().put("paymentType", "2").put("money", 0))
    if (couponStyle != null) {
        val coupon = api.queryCouponCanUse(hashMapOf()).blockingFirst().content.records.first { it.useStyle == couponStyle }
        items.put(JSONObject().put("paymentType", "100").put("sourceId", coupon.couponNo))
    }
    return api.createOrder(hashMapOf("shiftId" to "$shift", "tickets" to tickets, "paymentItems" to items)).blockingFirst()
}

/** Plays WeChat's part: its answer to a payment comes back through WXPayEntryActivity. */
internal fun weChatAnswers(code: Int, msg: String?) {
    Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        .onResp(PayResp().apply { errCode = code; errStr = msg })
    shadowOf(Looper.getMainLooper()).idle()
}

/** Sets the billing stand-in's answer (it answers unpaid unless a test says otherwise). */
internal fun billingPays(paid: Boolean) =
    PayTask::class.java.getDeclaredField("paid").run { isAccessible = true; set(null, paid) }

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

internal fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The class of the screen the app started last, taken off the queue. */
internal fun started(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

/*
 * Drives the charter form on the third home tab under Robolectric, using the same widgets a user
 * touches, and checks both the validation toasts and the form the server records. setUp logs in,
 * grants location, starts MainActivity and waits until the pager has three tabs and the fragment
 * holds three car types, so each test begins on a ready form. The helpers edit, pick, choose,
 * select and swipeAwayFirst all act on views inside frag.view. pick and choose also finish the
 * screen or dialog they open, so the result lands back on the form. The steps list serves both
 * tests: the first runs it as setup, the second as a check of validation order.
 */
package com.prireria.hydrogenbus.business

import android.Manifest
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.row
import com.prireria.hydrogenbus.AppTestSupport.login
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.AppTestSupport.server
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.BasePagerAdapter
import com.prireria.hydrogenbus.fragment.BusinessBusFragment
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.ui.line.PoiSearchActivity
import com.prireria.hydrogenbus.ui.ticket.BusinessOrderSuccessActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CharterOrderTest {
    /**
     * Built in setUp. pick uses it as the activity that receives PoiSearchActivity's result.
     */
    private lateinit var main: MainActivity
    /**
     * The fragment behind pager item 2. Every helper searches its view, so it must stay attached
     * for the whole test.
     */
    private lateinit var frag: BusinessBusFragment

    @Before
    fun setUp() {
        AppTestSupport.reset()
        login()
        // Granted before MainActivity is built, so any permission check made during setup already
        // sees them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        // Tabs arrive from the server asynchronously, so the count is polled until it reaches 3
        // before item 2 is used.
        waitUntil("tabs") { pager.adapter?.count == 3 }
        pager.currentItem = 2
        // The cast fails at once if the third page is not a BusinessBusFragment.
        frag = (pager.adapter as BasePagerAdapter).getItem(2) as BusinessBusFragment
        // select(R.id.carType, 1) later needs this list filled.
        waitUntil("enums") { frag.carTypes.size == 3 }
    }

    /** Each step fills one more field; the toast is what submitting then says. */
    private val steps = listOf<Pair<() -> Unit, String>>(
        {} to "请输入联系电话",
        { edit(R.id.phone, "13912345678") } to "请输入客户公司",
        { edit(R.id.customerCompany, "氢能科技") } to "请输入客户姓名",
        { edit(R.id.customerName, "张三") } to "请输入乘车人数",
        { edit(R.id.passengerNum, "12") } to "请选择出发地",
        { pick(R.id.startAddress, "天安门") } to "请选择目的地",
        { pick(R.id.endAddress, "颐和园") } to "请选择出发时间",
        { choose(R.id.startDate, LocalDate.now().plusDays(3), 9) } to "请选择返程时间")

    @Test
    fun charterOrderSendsEveryFieldAndOpensTheSuccessScreen() {
        // After this, every required field up to the departure time is filled.
        steps.forEach { it.first() }
        edit(R.id.remark, "带行李")
        pick(R.id.centerPoint, "故宫")
        // Picking the centre point twice adds two midway rows. swipeAwayFirst then removes 故宫, so
        // only 北京站 is left for midwayList.
        pick(R.id.centerPoint, "北京站")
        swipeAwayFirst()
        // A return one day after departure at 18:00 passes the check that departure is not later
        // than return.
        choose(R.id.endDate, LocalDate.now().plusDays(4), 18)
        // Rows count from 0. The assertions below expect car type row 1 to be sent as vehicleType
        // "2" and use row 2 as purpose "3".
        select(R.id.carType, 1)
        select(R.id.use, 2)
        click(R.id.radioRight)
        // Drains intents already queued, so the wait below can only be satisfied by the screen
        // that submit starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        click(R.id.submit)
        waitUntil("order") { shadowOf(app).peekNextStartedActivity() != null }

        // The line reads "CHARTER", then one more token, then the JSON form. The two
        // substringAfter calls strip the prefix and that token, and last takes the newest submit.
        val line = server.log().last { it.startsWith("CHARTER ") }
        val form = Gson().fromJson(line.substringAfter("CHARTER ").substringAfter(" "), JsonObject::class.java)
        // choose sets minute 0, so hour 9 is formatted as "09:00".
        val go = "${LocalDate.now().plusDays(3)} 09:00"
        // All values compare as strings. startName is "天安门广场" rather than the keyword "天安门", so
        // the first search result's full name is what gets sent.
        mapOf("cityCode" to "110000", "phone" to "13912345678", "company" to "氢能科技", "userName" to "张三",
            "passagerNum" to "12", "remark" to "带行李", "vehicleType" to "2", "purpose" to "3", "goBackType" to "1",
            "startName" to "天安门广场", "startLat" to "39.90374", "endName" to "颐和园", "endLng" to "116.2755",
            "gooffTime" to go, "departTime" to "${LocalDate.now().plusDays(4)} 18:00")
            .forEach { (k, v) -> assertEquals(k, v, form[k].asString) }
        // midwayList is a JSON string inside the form and is compared as text, so key order and
        // number formatting must match exactly.
        assertEquals("""[{"midName":"北京站","midLng":"116.4271","midLat":"39.9028"}]""", form["midwayList"].asString)

        val done = next(BusinessOrderSuccessActivity::class.java).window.decorView
        // The success screen repeats the departure time, the destination, the passenger count with
        // the 人 suffix, and the phone.
        assertEquals(listOf(go, "颐和园", "12人", "13912345678"),
            listOf(R.id.startDateTV, R.id.endAddressTV, R.id.passengerNumTV, R.id.phoneTV).map { text(done, it) })
    }

    @Test
    fun checksRunInOrderAndAReturnBeforeDepartureIsRefused() {
        // Taken before any submit, so the check at the end only looks at requests made here.
        val logged = server.log().size
        // Each step fills one more field before submitting, so every toast must name the first
        // field still empty, which shows the checks run in that order. The added last step sets
        // the return date to day 2, before departure on day 3.
        for ((action, toast) in steps + ({ choose(R.id.endDate, LocalDate.now().plusDays(2), 9) } to "出发时间不能大于返程时间哦")) {
            action()
            click(R.id.submit)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // None of the refused submits reached the server.
        assertFalse(server.log().drop(logged).any { it.contains("business/create") })
        // The picker keeps dates within today and a year on.
        choose(R.id.endDate, LocalDate.now().plusYears(3), 9)
        // The first 10 characters of the field are the ISO date, clamped from three years on to
        // one year on.
        assertEquals(LocalDate.now().plusYears(1).toString(), text(frag.view!!, R.id.endDate).substring(0, 10))
    }

    /**
     * The !! on frag.view throws if the fragment has no view.
     */
    private fun click(id: Int) = frag.view!!.findViewById<View>(id).performClick()

    private fun edit(id: Int, value: String) = frag.view!!.findViewById<EditText>(id).setText(value)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Opens PoiSearchActivity from the field, searches the keyword and takes the first place. */
    private fun pick(id: Int, keyword: String) {
        click(id)
        // The recorded request is used twice: to build the search screen with the real intent, and
        // to route its result back.
        val started = shadowOf(main).nextStartedActivityForResult
        val poi = Robolectric.buildActivity(PoiSearchActivity::class.java, started.intent).setup().get()
        poi.findViewById<EditText>(R.id.search).setText(keyword)
        // Runs posted work so the search results fill the list before row 0 is read.
        advance(0)
        row(poi.findViewById(R.id.recyclerView), 0).performClick()
        // Hands the search screen's result code and intent to main, as the system would.
        shadowOf(main).receiveResult(started.intent, shadowOf(poi).resultCode, shadowOf(poi).resultIntent)
        advance(0)
    }

    /**
     * Opens the field's date-time dialog, sets the date and the hour with minute 0, then confirms.
     */
    private fun choose(id: Int, date: LocalDate, hour: Int) {
        click(id)
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // DatePicker months start at 0, so a LocalDate month of 3 becomes 2.
        find<DatePicker>(root).updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        find<TimePicker>(root).apply { this.hour = hour; minute = 0 }
        // single throws unless exactly one button in the dialog reads 确定.
        views(root).filterIsInstance<Button>().single { it.text == "确定" }.performClick()
    }

    private fun select(id: Int, row: Int) {
        click(id)
        // Clicks the row-th TextView of the popup in depth-first order, so a header TextView would
        // shift the index.
        views(shadowOf(app).latestPopupWindow.contentView).filterIsInstance<TextView>()[row].performClick()
    }

    /** Drags the row more than half the list's width to the left, as a finger would. */
    private fun swipeAwayFirst() {
        val rv = frag.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val row = row(rv, 0)
        // Touches happen at the row's vertical centre.
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // All events share down time t and come 100 ms apart. x falls from 0.9 to 0.1 of the
        // width, a drag of 80% of the list.
        listOf(MotionEvent.ACTION_DOWN to 0.9f, MotionEvent.ACTION_MOVE to 0.8f, MotionEvent.ACTION_MOVE to 0.4f,
            MotionEvent.ACTION_MOVE to 0.1f, MotionEvent.ACTION_UP to 0.1f).forEachIndexed { i, (action, x) ->
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100L, action, rv.width * x, y, 0))
        }
        // Gives the swipe animation and adapter removal time to finish before the count is read.
        advance(2000)
        assertEquals(1, rv.adapter!!.itemCount)
    }

    /**
     * The first view of type T in pre-order, and the root itself counts.
     */
    private inline fun <reified T : View> find(root: View): T = views(root).filterIsInstance<T>().first()

    /**
     * The root comes first, then each child's subtree in child order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}

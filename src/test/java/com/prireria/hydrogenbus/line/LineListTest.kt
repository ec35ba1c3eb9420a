/*
 * Tests the shuttle and ferry list tabs of MainActivity: row order and contents, clicks that open
 * the detail or buy screens, paging, refresh and the notice shown for an empty city. The
 * companion's startMain() grants location permissions, builds MainActivity and waits for the
 * pager's adapter. tab() then waits for the wanted fragment's view, advances past REFRESH_TIME and
 * waits for its first page. calendar() and text() are shared with the other line tests.
 */
package com.prireria.hydrogenbus.line

import android.Manifest
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.common.wangchong.commonutils.utils.SPUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.AppTestSupport.row
import com.prireria.hydrogenbus.AppTestSupport.server
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.LineStation
import com.prireria.hydrogenbus.fragment.CompanyFerryFragment
import com.prireria.hydrogenbus.fragment.CompanyFragment
import com.prireria.hydrogenbus.fragment.FerryFragment
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.ui.line.LineInfoActivity
import com.prireria.hydrogenbus.ui.ticket.BuyTicketActivity
import com.prireria.hydrogenbus.view.DefaultView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LineListTest {
    @Before
    fun setUp() = AppTestSupport.reset()

    @Test
    fun shuttleTabListsUsualShiftsFirstAndBuysFromARow() {
        AppTestSupport.login()
        // With a ticket held on shift 102, its row B2 is expected to lead the list with the usual
        // mark shown, ahead of B1 and B3.
        holdTicket(102)
        val frag = tab<CompanyFragment>(startMain())
        val rv = frag.view!!.findViewById<RecyclerView>(R.id.rv)
        assertEquals(listOf("B2", "B1", "B3"), (0..2).map { text(row(rv, it), R.id.lineName) })
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.usualy).visibility)
        assertEquals(View.INVISIBLE, row(rv, 1).findViewById<View>(R.id.usualy).visibility)
        assertEquals("8.00元", text(row(rv, 1), R.id.price))

        // A row click opens LineInfoActivity for that row's shift; row 1 is B1, which is shift
        // 101.
        row(rv, 1).performClick()
        val info = shadowOf(app).nextStartedActivity
        assertEquals(LineInfoActivity::class.java.name, info.component!!.className)
        assertEquals(101, info.getIntExtra(AppConsts.SHIFT_ID, 0))

        // The row's buy button goes to BuyTicketActivity instead, once the calendar has loaded,
        // and passes the shift inside a bundle extra.
        row(rv, 0).findViewById<View>(R.id.toBuy).performClick()
        waitUntil("buy screen") { shadowOf(app).peekNextStartedActivity() != null }
        val buy = next(BuyTicketActivity::class.java)
        val line = buy.intent.getBundleExtra(AppConsts.BUNDLE)!!.getSerializable(AppConsts.SHIFT_INFO) as LineStation
        assertEquals(102, line.content.id)
        assertEquals(calendar(102), HydrogenBus.tickets!!.map { it.date })
    }

    @Test
    fun ferryTabListsFerryLinesThatOpenTheirDetails() {
        val main = startMain()
        tab<CompanyFragment>(main)
        // A tab loads when it first shows, not before.
        assertTrue(main.supportFragmentManager.fragments.filterIsInstance<FerryFragment>().single().datas.isEmpty())
        // Moving the pager to page 1 shows the ferry tab, and only then does that tab load its
        // data.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val rv = tab<FerryFragment>(main).view!!.findViewById<RecyclerView>(R.id.rv)
        val first = row(rv, 0)
        assertEquals("F1", text(first, R.id.ferryLineName))
        assertEquals("运营时间07:00-10:00", text(first, R.id.ferryOperatorTime))
        assertEquals("间隔10分钟", text(first, R.id.ferrySpace))
        assertEquals("2.00元", text(first, R.id.ferryPrice))
        assertEquals(View.GONE, first.findViewById<View>(R.id.ferryUsualy).visibility)
        // Ferry rows open the detail screen with shift type 2 alongside their own id.
        row(rv, 1).performClick()
        val info = shadowOf(app).nextStartedActivity
        assertEquals(202, info.getIntExtra(AppConsts.SHIFT_ID, 0))
        assertEquals(2, info.getIntExtra(AppConsts.SHIFT_TYPE, 0))
    }

    @Test
    fun loadMoreAppendsUntilAShortPageAndRefreshReplaces() {
        // Twelve shuttle lines: a full first page, then a short second one.
        val data = Gson().fromJson(File("stubs/server-data.json").readText(), JsonObject::class.java)
        val lines = data.getAsJsonArray("lines")
        for (i in 1..9) lines.add(lines[0].asJsonObject.deepCopy().apply { addProperty("id", 300 + i) })
        val file = File.createTempFile("lines", ".json").apply { writeText(data.toString()); deleteOnExit() }
        // Setting this property and then calling server.reset() swaps in the edited data. The
        // finally block undoes both steps, so other tests keep the default data.
        System.setProperty("hydrogenbus.stub.data", file.path)
        try {
            server.reset()
            val frag = tab<CompanyFragment>(startMain())
            val rv = frag.view!!.findViewById<RecyclerView>(R.id.rv)
            // A page holds ten lines, so the first load stops at 10.
            assertEquals(10, frag.datas.size)
            rv.scrollToPosition(10)
            // Reaching row 10, the footer after the ten lines, starts loading the next page;
            // advancing by REFRESH_TIME lets that request go out.
            row(rv, 10)
            advance(AppConsts.REFRESH_TIME)
            waitUntil("second page") { frag.datas.size == 12 }
            rv.scrollToPosition(12)
            // The second page brought only two lines, fewer than ten, so the footer at position 12
            // shows the no-more-data text.
            assertEquals("没有更多数据了", (row(rv, 12) as TextView).text.toString())

            val swipe = frag.view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            swipe.isRefreshing = true
            // Setting isRefreshing on a SwipeRefreshLayout does not call its listener, so the test
            // reads the private mListener field and calls onRefresh itself.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            advance(AppConsts.REFRESH_TIME)
            waitUntil("refresh") { !swipe.isRefreshing }
            // Refresh replaces the list instead of appending to it: ten lines plus the footer
            // gives 11 items.
            assertEquals(10, frag.datas.size)
            assertEquals(11, rv.adapter!!.itemCount)
        } finally {
            System.clearProperty("hydrogenbus.stub.data")
            server.reset()
        }
    }

    @Test
    fun cityWithoutLinesShowsTheNotice() {
        // Saves a city code and name for which the list comes back empty; tab(empty = true) then
        // waits for the notice in place of data.
        SPUtil.getInstance(app).save(AppConsts.CITY_CODE, "310000")
        SPUtil.getInstance(app).save(AppConsts.CITY_NAME, "上海")
        val frag = tab<CompanyFragment>(startMain(), empty = true)
        val notice = frag.view!!.findViewById<DefaultView>(R.id.defaultView)
        assertEquals(View.VISIBLE, notice.visibility)
        // The notice text is read from the DefaultView's second child.
        assertEquals("目前暂无任何路线信息", (notice.getChildAt(1) as TextView).text.toString())
    }

    /**
     * Buys one ticket on the first calendar day whose operateFlag is "1", boarding at station 1021
     * and alighting at 1024, and requires ret 0 from the order call.
     */
    private fun holdTicket(shiftId: Int) {
        val day = RetrofitFactory.getRetrofit().create(TicketApi::class.java).getCalendar(hashMapOf("shiftId" to "$shiftId"))
                .blockingFirst().content.first { it.operateFlag == "1" }.date
        val pay = RetrofitFactory.getRetrofit().create(TicketApi::class.java).createOrder(hashMapOf<String, Any>("shiftId" to "$shiftId",
                "tickets" to """[{"ticketDateStr":"$day","onStationId":"1021","offStationId":"1024"}]""",
                "paymentItems" to """[{"paymentType":"2"}]""")).blockingFirst()
        assertEquals(0, pay.ret)
    }

    companion object {
        fun startMain(): MainActivity {
            // The permissions are granted before the activity is built, so setup runs with
            // location access already allowed.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitUntil("tabs") { main.findViewById<ViewPager>(R.id.viewPager).adapter != null }
            return main
        }

        /** The list fragment of type [T] once its first page, fetched after the refresh delay, is shown. */
        inline fun <reified T : CompanyFerryFragment> tab(main: MainActivity, empty: Boolean = false): T {
            // Waits until a fragment of type T exists and has a view, because the pager creates
            // its pages after the activity's setup.
            waitUntil("tab") { main.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.view != null }
            val frag = main.supportFragmentManager.fragments.filterIsInstance<T>().first()
            advance(AppConsts.REFRESH_TIME)
            // Because || binds looser than &&, an empty tab also ends the wait once its notice
            // view is visible, so a list that stays empty does not block the test.
            waitUntil("first page") { frag.datas.isNotEmpty() || empty && frag.noticeView!!.visibility == View.VISIBLE }
            return frag
        }

        /** The days of the shift's calendar, as the stand-in answers them. */
        fun calendar(shiftId: Int) = RetrofitFactory.getRetrofit().create(TicketApi::class.java)
                .getCalendar(hashMapOf("shiftId" to "$shiftId")).blockingFirst().content.map { it.date }

        /**
         * Throws if view holds no TextView with that id.
         */
        fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    }
}

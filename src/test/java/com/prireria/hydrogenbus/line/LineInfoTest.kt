/*
 * Drives the shift detail screens, LineInfoActivity and VehicleLocationActivity, under Robolectric
 * and checks what they show and how they react to clicks. Each test starts a screen through
 * open(), which passes a shift id and type in the intent and waits until the fragment in
 * R.id.content has a view. map() then reaches that fragment's BaiduMap, so the tests can inspect
 * its overlays and map status. AppTestSupport.reset() runs before every test, and expected ticket
 * days come from LineListTest's calendar helper.
 */
package com.prireria.hydrogenbus.line

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Polyline
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.row
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.AppTestSupport.withData
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.BusLineApi
import com.prireria.hydrogenbus.line.LineListTest.Companion.calendar
import com.prireria.hydrogenbus.line.LineListTest.Companion.text
import com.prireria.hydrogenbus.ui.line.LineInfoActivity
import com.prireria.hydrogenbus.ui.line.LineMapFragment
import com.prireria.hydrogenbus.ui.ticket.BuyTicketActivity
import com.prireria.hydrogenbus.ui.ticket.VehicleLocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LineInfoTest {
    @Before
    fun setUp() = AppTestSupport.reset()

    @Test
    fun lineDetailsShowStationsRouteAndMarkersThenBook() {
        // The single marker without extraInfo is expected to sit at this position, and it is
        // checked below as latitude 40.0.
        HydrogenBus.mCurrentLat = 40.0
        HydrogenBus.mCurrentLng = 116.4
        val info = open(LineInfoActivity::class.java, 101, 1).get()
        assertEquals("天通苑北--中关村", text(info.window.decorView, R.id.startEndStation))
        assertEquals("发车时间07:30", text(info.window.decorView, R.id.startTime))
        assertEquals("08:20", text(info.window.decorView, R.id.endTime))
        assertEquals("¥8.0 立即预定", text(info.window.decorView, R.id.createOrder))
        val rv = info.findViewById<RecyclerView>(R.id.recyclerView)
        // There is one row per station of shift 101, five in all; row 2 is checked by its name and
        // its time.
        assertEquals(5, rv.adapter!!.itemCount)
        assertEquals("立水桥", text(row(rv, 2), R.id.stationName))
        assertEquals("07:45", text(row(rv, 2), R.id.time))
        // The arrow toggles the station list: the first click hides it and the second click shows
        // it again.
        info.findViewById<View>(R.id.lineDownArr).performClick()
        assertEquals(View.GONE, rv.visibility)
        info.findViewById<View>(R.id.lineDownArr).performClick()
        assertEquals(View.VISIBLE, rv.visibility)

        val map = map(info)
        // The route polyline is added only after the fragment's view exists, so the test waits for
        // it instead of reading the overlays at once.
        waitUntil("route") { map.overlays.any { it is Polyline } }
        val route = map.overlays.filterIsInstance<Polyline>().single().points
        assertEquals(8, route.size)
        assertEquals(39.984, route.last().latitude, 1e-9)
        // The map centre is the midpoint of the first and last station; for latitude this is
        // (40.0835 + 39.984) / 2 = 40.03375.
        assertEquals((40.0835 + 39.984) / 2, map.mapStatus.target.latitude, 1e-9)
        assertEquals((116.4128 + 116.316) / 2, map.mapStatus.target.longitude, 1e-9)
        // Station markers carry extraInfo; the only marker without it is the position marker,
        // which is placed from mCurrentLat.
        val stations = map.overlays.filterIsInstance<Marker>().filter { it.extraInfo != null }
        assertEquals(5, stations.size)
        assertEquals(40.0, map.overlays.filterIsInstance<Marker>().single { it.extraInfo == null }.position.latitude, 1e-9)

        // Clicking a station row centres the map on that station at zoom 17, and there must still
        // be exactly one position marker afterwards.
        row(rv, 2).performClick()
        assertEquals(40.0414, map.mapStatus.target.latitude, 1e-9)
        assertEquals(17f, map.mapStatus.zoom)
        assertEquals(1, map.overlays.filterIsInstance<Marker>().count { it.extraInfo == null })
        // Clicking a station marker shows a toast with that station's name; stations[1] is the
        // second station of the line.
        map.performMarkerClick(stations[1])
        assertEquals("天通苑", ShadowToast.getTextOfLatestToast())

        info.findViewById<View>(R.id.createOrder).performClick()
        // HydrogenBus.tickets is filled before BuyTicketActivity starts, so its presence signals
        // that the next started activity can be taken. Its dates must match the shift's calendar
        // in the same order.
        waitUntil("buy screen") { HydrogenBus.tickets != null }
        next(BuyTicketActivity::class.java)
        assertEquals(calendar(101), HydrogenBus.tickets!!.map { it.date })
    }

    @Test
    fun ferryDetailsShowTheirHoursAndAnUnknownShiftIsRefused() {
        // Type FERRY_LINE makes the same activity show operating hours in place of a departure
        // time.
        val ferry = open(LineInfoActivity::class.java, 201, AppConsts.FERRY_LINE).get()
        assertEquals("07:00--10:00", text(ferry.window.decorView, R.id.startTime))
        assertEquals("¥2.0 立即预定", text(ferry.window.decorView, R.id.createOrder))
        // Shift 999 is not in the data, and no shift type is passed, so the screen must answer
        // with the refusal toast.
        Robolectric.buildActivity(LineInfoActivity::class.java,
                Intent(app, LineInfoActivity::class.java).putExtra(AppConsts.SHIFT_ID, 999)).setup()
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "班次不存在" }
    }

    @Test
    fun aLineWithNoDrivingRouteShowsItsStationsWithoutOne() = withData({
        // Cuts the first line's point list down to its first point, which leaves no driving route
        // that could be drawn.
        getAsJsonArray("lines")[0].asJsonObject.getAsJsonArray("points").run { while (size() > 1) remove(1) }
    }) {
        val map = map(open(LineInfoActivity::class.java, 101, 1).get())
        waitUntil("stations") { map.overlays.filterIsInstance<Marker>().count { it.extraInfo != null } == 5 }
        // advance(0) gives queued work a chance to run, so a late polyline would appear before the
        // check.
        AppTestSupport.advance(0)
        assertTrue(map.overlays.none { it is Polyline })
    }

    @Test
    fun busLocationShowsTheShiftAndRenewsTheCarMarkerEveryFiveSeconds() {
        val controller = open(VehicleLocationActivity::class.java, 101, 1)
        val bus = controller.get()
        assertEquals("天通苑北--中关村", text(bus.window.decorView, R.id.startEndStation))
        assertEquals("B1", text(bus.window.decorView, R.id.shiftCode))
        assertEquals("王师傅", text(bus.window.decorView, R.id.driver))
        val map = map(bus)
        // Car markers are told apart from station markers by their icon resource.
        fun cars() = map.overlays.filterIsInstance<Marker>().filter { it.icon.resourceId == R.mipmap.car }
        // MyTimeTask ticks on a real timer: the first query comes 5 s after the map shows.
        waitUntil("first position") { cars().isNotEmpty() }
        val first = cars().single()
        // A renewed position replaces the car marker with a new object instead of moving the old
        // one, and only one car marker remains.
        waitUntil("next position") { cars().let { it.size == 1 && it[0] !== first } }
        // Asks the server directly for shift 101's location, then compares it with the marker's
        // position within 1e-3 degrees.
        val now = RetrofitFactory.getRetrofit().create(BusLineApi::class.java)
                .findLocation(hashMapOf("shiftId" to "101")).blockingFirst().content.single()
        assertEquals(now.lat, cars().single().position.latitude, 1e-3)
        assertEquals(now.lng, cars().single().position.longitude, 1e-3)
        // Tearing the activity down must leave the map with no overlays at all.
        controller.pause().stop().destroy()
        assertTrue(map.overlays.isEmpty())
    }

    /**
     * Starts cls with SHIFT_ID and SHIFT_TYPE extras, runs setup(), and returns only once the
     * R.id.content fragment has its view, which map() depends on. The controller is returned so a
     * test can pause, stop and destroy the activity later.
     */
    private fun <T : FragmentActivity> open(cls: Class<T>, shiftId: Int, type: Int): ActivityController<T> {
        val intent = Intent(app, cls).putExtra(AppConsts.SHIFT_ID, shiftId).putExtra(AppConsts.SHIFT_TYPE, type)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        waitUntil("details") { controller.get().supportFragmentManager.findFragmentById(R.id.content)?.view != null }
        return controller
    }

    /**
     * Throws if the R.id.content fragment is not a LineMapFragment or if its map is still null.
     */
    private fun map(activity: FragmentActivity): BaiduMap =
            (activity.supportFragmentManager.findFragmentById(R.id.content) as LineMapFragment).mBaiduMap!!
}

/*
 * Tests the place-to-place line search on the shuttle tab, and the PoiSearchActivity place picker
 * with its search history. pick() clicks an address field, types a keyword into the picker it
 * opened, waits until the list switches to PoiSearchAdapter, and takes the first place. It then
 * hands the picker's result back to MainActivity by hand. History entries are written beforehand
 * through SearchHistoryDao, and the picker shows them through HistorySearchAdapter until a search
 * replaces that adapter.
 */
package com.prireria.hydrogenbus.line

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.row
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.HistorySearchAdapter
import com.prireria.hydrogenbus.adapter.PoiSearchAdapter
import com.prireria.hydrogenbus.bean.Location
import com.prireria.hydrogenbus.db.SearchHistoryDao
import com.prireria.hydrogenbus.fragment.CompanyFragment
import com.prireria.hydrogenbus.line.LineListTest.Companion.startMain
import com.prireria.hydrogenbus.line.LineListTest.Companion.tab
import com.prireria.hydrogenbus.line.LineListTest.Companion.text
import com.prireria.hydrogenbus.ui.line.PoiSearchActivity
import com.prireria.hydrogenbus.ui.line.SearchResultActivity
import com.prireria.hydrogenbus.view.NoticeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LineSearchTest {
    @Before
    fun setUp() = AppTestSupport.reset()

    @Test
    fun searchBetweenTwoPickedPlacesListsNearestStationsAndWalks() {
        val main = startMain()
        val v = tab<CompanyFragment>(main).view!!
        // Searching without a start is refused with a toast; searching with a start but no end is
        // refused with a different toast.
        v.findViewById<View>(R.id.search).performClick()
        assertEquals("请输入起点", ShadowToast.getTextOfLatestToast())
        pick(main, v.findViewById(R.id.startAddress), "国家体育场")
        v.findViewById<View>(R.id.search).performClick()
        assertEquals("请输入终点", ShadowToast.getTextOfLatestToast())
        pick(main, v.findViewById(R.id.endAddress), "中关村")

        // With both places set, search opens SearchResultActivity. Its one result names the shift,
        // the nearest stations and the walking distances, given in kilometres at the start and in
        // metres at the end.
        v.findViewById<View>(R.id.search).performClick()
        waitUntil("results") { shadowOf(app).peekNextStartedActivity() != null }
        val rv = next(SearchResultActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, rv.adapter!!.itemCount)
        val r = row(rv, 0)
        assertEquals("B1天通苑北--中关村", text(r, R.id.name))
        assertEquals("国家体育场", text(r, R.id.searchStartAddress))
        assertEquals("奥林匹克公园", text(r, R.id.startStation))
        assertEquals("距上车点步行 1.1公里", text(r, R.id.startDistance))
        assertEquals("中关村", text(r, R.id.endStation))
        assertEquals("距目的地步行 111米", text(r, R.id.endDistance))
        // The result row opens the detail screen for shift 101 as a shuttle, type 1.
        r.performClick()
        val info = shadowOf(app).nextStartedActivity
        assertEquals(101, info.getIntExtra(AppConsts.SHIFT_ID, 0))
        assertEquals(1, info.getIntExtra(AppConsts.SHIFT_TYPE, 0))
    }

    @Test
    fun placeSearchShowsNewestHistoryAndSavesThePick() {
        HydrogenBus.city!!.cityName = "北京"
        val dao = SearchHistoryDao(app)
        // Six history entries are stored in the order 1 to 6.
        for (i in 1..6) dao.add(Location("地点$i", "地址$i", 39.9, 116.4))
        val poi = Robolectric.buildActivity(PoiSearchActivity::class.java).setup().get()
        val rv = poi.findViewById<RecyclerView>(R.id.recyclerView)
        // The list begins with the position row, followed by history with the newest first. The
        // count of 7 is the position row, five history rows and the clear footer, so the oldest of
        // the six entries is not shown.
        assertEquals(listOf("我的位置", "地点6", "地点5", "地点4", "地点3", "地点2"), (0..5).map { text(row(rv, it), R.id.name) })
        assertEquals(7, rv.adapter!!.itemCount)

        poi.findViewById<EditText>(R.id.search).setText("故宫")
        // Typing replaces the history adapter with PoiSearchAdapter once places come back.
        waitUntil("places") { rv.adapter is PoiSearchAdapter }
        assertEquals(1, rv.adapter!!.itemCount)
        row(rv, 0).performClick()
        // A pick returns result code 1 with address, latitude and longitude extras, finishes the
        // picker, and becomes the first history entry.
        assertEquals(1, shadowOf(poi).resultCode)
        val data = shadowOf(poi).resultIntent
        assertEquals("故宫博物院", data.getStringExtra(AppConsts.SEARCH_ADDRESS))
        assertEquals(39.916345, data.getDoubleExtra(AppConsts.SEARCH_LAT, 0.0), 1e-9)
        assertEquals(116.397155, data.getDoubleExtra(AppConsts.SEARCH_LNG, 0.0), 1e-9)
        assertTrue(poi.isFinishing)
        assertEquals("故宫博物院", dao.all[0].name)
    }

    @Test
    fun cancelBringsHistoryBackAndTheFooterClearsItOnlyWhenConfirmed() {
        HydrogenBus.city!!.cityName = "北京"
        // The position row must hand back this current address and latitude at the end of the
        // test.
        HydrogenBus.mCurrentAddress = "北京市东城区正义路"
        HydrogenBus.mCurrentLat = 39.905
        val dao = SearchHistoryDao(app)
        dao.add(Location("外滩", "上海市黄浦区", 31.24, 121.49))
        val poi = Robolectric.buildActivity(PoiSearchActivity::class.java).setup().get()
        val rv = poi.findViewById<RecyclerView>(R.id.recyclerView)
        val search = poi.findViewById<EditText>(R.id.search)
        search.setText("北京")
        waitUntil("places") { rv.adapter is PoiSearchAdapter }
        // Cancel empties the search box and brings history back: the position row, the single
        // entry and the clear footer make 3 items.
        poi.findViewById<View>(R.id.cancel).performClick()
        assertEquals("", search.text.toString())
        assertTrue(rv.adapter is HistorySearchAdapter)
        assertEquals(3, rv.adapter!!.itemCount)

        (row(rv, 2) as ViewGroup).getChildAt(0).performClick()
        // Clicking the footer asks for confirmation in a NoticeDialog; cancelling keeps the entry,
        // and confirming deletes it, leaving only the position row.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.noticeCancel).performClick()
        assertEquals(1, dao.all.size)
        (row(rv, 2) as ViewGroup).getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as NoticeDialog).okBtn.performClick()
        assertEquals(0, dao.all.size)
        assertEquals(1, rv.adapter!!.itemCount)

        (row(rv, 0) as ViewGroup).getChildAt(0).performClick()
        // The position row returns HydrogenBus's current address and latitude.
        assertEquals("北京市东城区正义路", shadowOf(poi).resultIntent.getStringExtra(AppConsts.SEARCH_ADDRESS))
        assertEquals(39.905, shadowOf(poi).resultIntent.getDoubleExtra(AppConsts.SEARCH_LAT, 0.0), 1e-9)
    }

    /** Picks the first place found for [keyword] on the screen [field] opens, handing the result back. */
    private fun pick(main: Activity, field: View, keyword: String) {
        field.performClick()
        // The request intent is peeked here before next() takes it, because receiveResult has to
        // be given that same request.
        val request = shadowOf(app).peekNextStartedActivity()
        val poi = next(PoiSearchActivity::class.java)
        val rv = poi.findViewById<RecyclerView>(R.id.recyclerView)
        poi.findViewById<EditText>(R.id.search).setText(keyword)
        waitUntil("places") { rv.adapter is PoiSearchAdapter }
        row(rv, 0).performClick()
        // Robolectric does not send setResult back to the caller on its own, so the picker's code
        // and intent are delivered to main here; the field must then show the keyword.
        shadowOf(main).receiveResult(request, shadowOf(poi).resultCode, shadowOf(poi).resultIntent)
        assertEquals(keyword, (field as android.widget.TextView).text.toString())
    }
}

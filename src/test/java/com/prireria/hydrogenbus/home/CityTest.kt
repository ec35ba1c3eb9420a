/*
 * Checks that the city on the home screen follows a pick in SelectCityActivity. A saved city name
 * selects 北京 and its shuttle tab loads three lines. Tapping the title opens the picker for a
 * result, and choosing 上海 sends that result back to MainActivity. shuttle looks up the live
 * CompanyFragment, so after the switch the test waits for a different instance than the one kept
 * for 北京, which shows the tabs were rebuilt.
 */
package com.prireria.hydrogenbus.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.common.wangchong.commonutils.utils.SPUtil
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.row
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.fragment.CompanyFragment
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.ui.home.SelectCityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CityTest {
    @Before
    fun setUp() = AppTestSupport.reset()

    /**
     * Returns null both when no attached CompanyFragment exists yet and when more than one does.
     */
    private fun shuttle(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<CompanyFragment>().singleOrNull { !it.isDetached }

    @Test
    fun pickedCityReturnsToHomeWhoseTitleAndTabsFollowIt() {
        SPUtil.getInstance(app).save(AppConsts.CITY_NAME, "北京")
        // The city list loads in the background and must exist before MainActivity starts.
        waitUntil("cities") { HydrogenBus.mCitys != null }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("tabs") { shuttle(main) != null }
        // Lets delayed work run before the line count is polled.
        advance(1500)
        waitUntil("北京 lines") { shuttle(main)!!.datas.size == 3 }
        val beijing = shuttle(main)
        main.findViewById<TextView>(R.id.title).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(AppConsts.SELECT_CITY, pick.requestCode)
        val select = Robolectric.buildActivity(SelectCityActivity::class.java, pick.intent).setup().get()
        assertEquals("北京", select.findViewById<TextView>(R.id.currentCity).text)
        val rows = select.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("北京", "上海"), (0..1).map { row(rows, it).findViewById<TextView>(R.id.name).text })
        row(rows, 1).performClick()
        assertTrue(select.isFinishing)
        // The picker returns SELECT_CITY as its result code, the same value as the request code.
        assertEquals(AppConsts.SELECT_CITY, shadowOf(select).resultCode)
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("上海", main.findViewById<TextView>(R.id.title).text)
        // An identity check: equal contents in a new fragment still count as new.
        waitUntil("new tabs") { shuttle(main)?.let { it !== beijing } == true }
        advance(1500)
        // With no lines for 上海, the notice view is shown and the list stays empty.
        waitUntil("上海 has no lines") { shuttle(main)!!.noticeView!!.visibility == View.VISIBLE }
        assertEquals(0, shuttle(main)!!.datas.size)
    }
}

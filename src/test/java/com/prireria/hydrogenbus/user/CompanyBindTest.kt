/*
 * Tests the company service-code binding screen as a fresh user. submit() types a code, clears
 * earlier toasts, taps submit and returns the first toast shown. A known code binds and closes the
 * screen. An empty code is refused on the device, an unknown code is refused by the server, and in
 * both cases the screen stays open.
 */
package com.prireria.hydrogenbus.user

import android.widget.Button
import android.widget.EditText
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.login
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.ui.mine.CompanyInfoBInderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CompanyBindTest {
    private lateinit var binder: CompanyInfoBInderActivity

    @Before
    fun setUp() {
        AppTestSupport.reset()
        // This user has its own phone number, and the screen is built anew for each test.
        login("13900000071")
        binder = Robolectric.buildActivity(CompanyInfoBInderActivity::class.java).setup().get()
    }

    private fun submit(code: String): String? {
        binder.findViewById<EditText>(R.id.serviceCode).setText(code)
        // Resetting the toasts lets the wait see only this submission's answer.
        ShadowToast.reset()
        binder.findViewById<Button>(R.id.submit).performClick()
        waitUntil("answer") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun validCodeIsBoundAndCloses() {
        assertEquals("绑定成功", submit("HB2025"))
        assertTrue(binder.isFinishing)
    }

    @Test
    fun emptyOrUnknownCodeIsToldAndStays() {
        assertEquals("其输入企业服务码", submit(""))
        assertEquals("企业服务码无效", submit("XX0000"))
        assertFalse(binder.isFinishing)
    }
}

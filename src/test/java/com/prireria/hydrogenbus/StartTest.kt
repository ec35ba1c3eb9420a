package com.prireria.hydrogenbus

import android.view.View
import com.common.wangchong.commonutils.utils.SPUtil
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.ui.GuideActivity
import com.prireria.hydrogenbus.ui.SplashActivity
import com.prireria.hydrogenbus.ui.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = AppTestSupport.reset()

    @Test
    fun firstStartShowsTheSplashImageThenTheGuide() {
        assertTrue(app is HydrogenBus)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splashImg).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.next).visibility)
        advance(1900)
        assertNull(shadowOf(app).peekNextStartedActivity())
        advance(100)
        next(GuideActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun laterStartOpensTheHomeScreen() {
        SPUtil.getInstance(app).save(AppConsts.IS_FIRST_IN, false)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        advance(2000)
        next(MainActivity::class.java)
    }
}

/*
 * Tests the ticket-check screen reached from the home banner. It shows the vehicle, driver and
 * route, animates the ticket while it is valid, and links to the vehicle's location. After a
 * refund made on the server, the screen's next check swaps in a still image and disables the link.
 * Once the screen is destroyed, no further checkTicket requests appear in the server log.
 */
package com.prireria.hydrogenbus.ticket

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.clearStarted
import com.prireria.hydrogenbus.AppTestSupport.login
import com.prireria.hydrogenbus.AppTestSupport.server
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.ui.ticket.CheckTicketActivity
import com.prireria.hydrogenbus.ui.ticket.VehicleLocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckTicketTest {
    @Before
    fun setUp() {
        AppTestSupport.reset()
        login()
    }

    @Test
    fun ticketCheckFromTheHomeBannerAsksEveryFiveSecondsUntilClosed() {
        // The style-1 coupon covers one day's fare, so today's ticket is paid and the home banner
        // has a ride to show.
        order(202, listOf(today), couponStyle = 1)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val banner = home.findViewById<View>(R.id.ticket)
        waitUntil("ticket banner") { banner.visibility == View.VISIBLE }
        clearStarted()
        banner.performClick()
        // The check screen is built from the intent that the banner click started.
        val screen = Robolectric.buildActivity(CheckTicketActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val check = screen.get()
        assertEquals(listOf("F2", "孙师傅", "13800000202", "望京站", "望京SOHO"),
            listOf(R.id.license, R.id.driver, R.id.driverPhone, R.id.start, R.id.end).map { check.text(it) })
        val image = check.findViewById<ImageView>(R.id.ticket)
        val location = check.findViewById<View>(R.id.location)
        // A GIF marks a valid ticket, and only then is the location link clickable.
        waitUntil("moving ticket") { image.drawable is GifDrawable }
        assertTrue(location.isClickable)
        location.performClick()
        val vehicle = shadowOf(app).nextStartedActivity
        assertEquals(VehicleLocationActivity::class.java.name, vehicle.component!!.className)
        assertEquals(202, vehicle.getIntExtra(AppConsts.SHIFT_ID, 0))
        // The refund goes straight to the server, so only the screen's own periodic check can
        // notice it.
        api.refundTicket(hashMapOf("ticketId" to check.ticketId)).blockingFirst()
        waitUntil("expired ticket") { image.drawable is BitmapDrawable }
        assertFalse(location.isClickable)
        // Destroying the screen must stop its polling. The count taken here is compared after
        // waiting longer than one five-second period and draining the main looper.
        screen.pause().stop().destroy()
        val checks = server.log().count { "checkTicket" in it }
        Thread.sleep(5500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(checks, server.log().count { "checkTicket" in it })
    }
}

package com.prireria.hydrogenbus

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.common.wangchong.commonutils.base.BaseApplication
import com.common.wangchong.commonutils.utils.LocationManager
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prireria.hydrogenbus.api.UserApi
import com.prireria.hydrogenbus.bean.UserInfo
import com.prireria.hydrogenbus.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Shared by the job tests: the backend stand-in (started in-process by TestHydrogenBus), a clean
 * state for each test, the main looper stepped until a condition holds, the screens the app
 * starts, and list rows.
 */
object AppTestSupport {
    val server: StubServer get() = StubServer.shared()

    val app get() = RuntimeEnvironment.getApplication()

    /** Forgets the stand-in's state and the app's process-wide fields left by an earlier test. */
    fun reset() {
        server.reset()
        HydrogenBus.userInfo = null
        HydrogenBus.tickets = null
        HydrogenBus.servicePhone = ""
        BaseApplication.userToken = ""
        // the app-wide location singleton would keep an earlier test's application and screens
        val location = LocationManager.getInstance()
        LocationManager::class.java.getDeclaredField("client").apply { isAccessible = true }.set(location, null)
        (LocationManager::class.java.getDeclaredField("callBacks").apply { isAccessible = true }.get(location) as MutableList<*>).clear()
    }

    /** Steps the main looper until [cond] holds, while the app's requests run on their threads. */
    fun waitUntil(what: String, cond: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        for (i in 0..500) {
            looper.idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Moves the main looper's clock on, running the messages that fall due. */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The last SMS code the stand-in "sent" to [phone], read from its log. */
    fun smsCode(phone: String): String =
        server.log().last { it.startsWith("SMS $phone ") }.substringAfterLast(' ')

    /** Signs in through the app's own API and cookie handling, as LoginActivity does. */
    fun login(phone: String = "13800000001"): UserInfo.ContentBean {
        val api = RetrofitFactory.getRetrofit().create(UserApi::class.java)
        api.sendVerify(hashMapOf("phone" to phone)).blockingFirst()
        val user = api.login(hashMapOf("phone" to phone, "smsCode" to smsCode(phone))).blockingFirst()
        HydrogenBus.userInfo = user.content
        return user.content
    }

    /** Forgets the screens started so far. */
    fun clearStarted() {
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    /** Lays [rv] out phone-wide and tall enough for its rows, and answers the view of adapter position [i]. */
    fun row(rv: RecyclerView, i: Int): View {
        layOut(rv, 480, 4000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Measures and lays [view] out at exactly [width] x [height] px. */
    fun layOut(view: View, width: Int, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }

    /** Builds the activity the app started last, checking it is a [cls]. */
    fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs [block] with the stand-in seeded from a copy of its data file changed by [edit]. */
    fun withData(edit: JsonObject.() -> Unit, block: () -> Unit) {
        val key = "hydrogenbus.stub.data"
        val old = System.getProperty(key)
        val data = Gson().fromJson(File(old ?: "stubs/server-data.json").readText(), JsonObject::class.java).apply(edit)
        val file = File.createTempFile("server-data", ".json").apply { writeText(data.toString()); deleteOnExit() }
        System.setProperty(key, file.path)
        try {
            server.reset()
            block()
        } finally {
            if (old == null) System.clearProperty(key) else System.setProperty(key, old)
            server.reset()
        }
    }
}

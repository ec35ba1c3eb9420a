/*
 * main runs one JUnit class with JUnitCore and exits with status 1 on any failure, else 0. Run's
 * single test moves from screen to screen by building the class named in the intent the previous
 * activity started, with that same intent. Its waits pair main looper steps with real sleeps, so
 * work done off the main thread can finish before the next step.
 */
package com.prireria.hydrogenbus

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import com.prireria.hydrogenbus.ui.SplashActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts the app as Android would, under Robolectric (application TestHydrogenBus, which starts the
 * backend stand-in in-process): SplashActivity, then the guide, then the home screen, stepping the
 * main looper. Prints each screen reached and saves its screenshot to target/. The README's start
 * command runs it; it is not part of the test run.
 */
object AppLauncher {
    private const val PHONE = "w360dp-h640dp-xxhdpi"
    /**
     * True only when os.arch names a 64-bit x86 machine; it picks the runner class and decides
     * whether reached draws screenshots.
     */
    private val nativeGraphics = System.getProperty("os.arch") in setOf("amd64", "x86_64")

    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        if (!nativeGraphics) {
            println("This machine cannot run Robolectric's native graphics (x86_64 only here): screens are listed without screenshots.")
        }
        val result = JUnitCore.runClasses(if (nativeGraphics) NativeRun::class.java else PlainRun::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    open class Run {
        private val looper get() = shadowOf(Looper.getMainLooper())

        @Test
        fun launch() {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            reached("splash", splash)
            // Moves the main looper's clock on by two seconds, so the messages the splash screen
            // posted with a delay up to then are run.
            looper.idleFor(Duration.ofMillis(2000))
            val guide = startNext()
            reached("guide", guide)
            // Clicks the first child of the guide's pager; startNext then builds whatever activity
            // that click started.
            guide.findViewById<ViewPager>(R.id.viewpager).getChildAt(0).performClick()
            val home = startNext()
            val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
            // 0..500 gives up to 501 rounds of idling plus a 20 ms sleep, about ten seconds; on
            // timeout the walk simply goes on.
            for (i in 0..500) {
                looper.idle()
                if (tabs.tabCount > 0 && HydrogenBus.servicePhone.isNotEmpty()) break
                Thread.sleep(20)
            }
            looper.idleFor(Duration.ofMillis(AppConsts.REFRESH_TIME))
            for (i in 0..500) {
                looper.idle()
                // A missing list or adapter counts as zero items; more than one item ends the
                // wait.
                if ((home.findViewById<RecyclerView>(R.id.rv)?.adapter?.itemCount ?: 0) > 1) break
                Thread.sleep(20)
            }
            reached("home", home)
            println("home tabs: " + (0 until tabs.tabCount).joinToString { tabs.getTabAt(it)!!.text.toString() })
        }

        private fun startNext(): Activity {
            // The oldest recorded activity start not yet read; with none it is null and the next
            // line fails.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            return Robolectric.buildActivity(cls, intent).setup().get()
        }

        private fun reached(name: String, activity: Activity) {
            // About one second of idling in 20 ms steps lets the screen settle before it is named
            // and drawn.
            for (i in 0..50) {
                looper.idle()
                Thread.sleep(20)
            }
            println("reached $name: ${activity.javaClass.simpleName}")
            if (!nativeGraphics) return
            val view = activity.window.decorView
            // The decor view must be laid out by now; a zero width or height makes createBitmap
            // throw.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, and mkdirs creates target when it is
            // missing.
            val file = File("target/launcher-$name.png")
            file.parentFile.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: $file")
        }
    }

    @RunWith(RobolectricTestRunner::class)
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class NativeRun : Run()

    @RunWith(RobolectricTestRunner::class)
    @Config(qualifiers = PHONE)
    class PlainRun : Run()
}

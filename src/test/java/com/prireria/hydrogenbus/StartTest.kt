/*
 * Robolectric tests of the app's start flow: the splash screen with its image or cached video,
 * when it moves on to the guide or the home screen, and the guide pages with their dots. Each test
 * starts from AppTestSupport.reset, and the main looper clock is moved by hand so the splash
 * timing can be checked step by step.
 */
package com.prireria.hydrogenbus

import android.Manifest
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.VideoView
import android.support.v4.view.ViewPager
import com.common.wangchong.commonutils.utils.DigestUtils
import com.common.wangchong.commonutils.utils.SPUtil
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.ui.GuideActivity
import com.prireria.hydrogenbus.ui.SplashActivity
import com.prireria.hydrogenbus.ui.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Read through the getter on each use, so it goes to the current test's application.
     */
    private val sp get() = SPUtil.getInstance(app)

    @Before
    fun setUp() = AppTestSupport.reset()

    @Test
    fun firstStartShowsTheSplashImageThenTheGuide() {
        assertTrue(app is HydrogenBus)
        sp.save(AppConsts.VIDEO, "http://old.example/v.mp4")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splashImg).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.next).visibility)
        // start/query answers no video: the saved one is forgotten
        waitUntil("video cleared") { sp.read(AppConsts.VIDEO, "x") == "" }
        // Nothing starts at 1900 ms and the guide starts at 2000 ms, pinning the splash's wait to
        // two seconds.
        advance(1900)
        assertNull(shadowOf(app).peekNextStartedActivity())
        advance(100)
        next(GuideActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun laterStartOpensTheHomeScreen() {
        // With the first-start flag false, the same two-second wait leads to the home screen
        // instead.
        sp.save(AppConsts.IS_FIRST_IN, false)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        advance(2000)
        next(MainActivity::class.java)
    }

    @Test
    fun cachedVideoPlaysWithACountdownUntilItEndsOrIsSkipped() {
        val url = "http://video.example/start.mp4"
        sp.save(AppConsts.VIDEO, url)
        // The cached video is expected under the MD5 of its address plus .mp4, in the external
        // files folder or else the internal one.
        val file = File(app.getExternalFilesDir(null) ?: app.filesDir, DigestUtils.getMD5(url) + ".mp4")
        file.writeBytes(ByteArray(64))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val video = shadowOf(splash.findViewById<VideoView>(R.id.video))
        val skip = splash.findViewById<Button>(R.id.next)
        assertEquals(file.absolutePath, video.videoPath)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.splashImg).visibility)
        assertEquals(View.VISIBLE, skip.visibility)
        // The shadow media player needs media info, here a 3500 ms duration, before prepare
        // succeeds; the prepared callback is then fired by hand.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(3500, 0))
        val player = MediaPlayer().apply { setDataSource(file.absolutePath); prepare() }
        video.onPreparedListener.onPrepared(player)
        // With a 3500 ms video the skip button counts 3, then 2.
        waitUntil("3 跳过") { skip.text == "3 跳过" }
        waitUntil("2 跳过") { skip.text == "2 跳过" }
        // Five more seconds on the main clock start nothing; the splash waits for the video's
        // completion.
        advance(5000)
        assertNull(shadowOf(app).peekNextStartedActivity())
        video.onCompletionListener.onCompletion(player)
        next(GuideActivity::class.java)

        // A later start with the same cached video is cut short by the button, which opens home at
        // once and finishes the splash.
        sp.save(AppConsts.IS_FIRST_IN, false)
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        again.findViewById<Button>(R.id.next).performClick()
        next(MainActivity::class.java)
        assertTrue(again.isFinishing)
    }

    @Test
    fun guidePagesShowTheirDotAndATapOpensHomeForGood() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.viewpager)
        val dots = guide.findViewById<LinearLayout>(R.id.dots_parent)
        // Indexes of the dots whose drawable came from the checked resource; exactly one should
        // match the current page.
        fun on() = (0 until dots.childCount).filter {
            shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId == R.mipmap.guide_check_on
        }
        assertEquals(3, pager.adapter!!.count)
        assertEquals(listOf(0), on())
        pager.currentItem = 2
        assertEquals(listOf(2), on())
        assertNull(shadowOf(app).peekNextStartedActivity())
        // A tap on a page view ends the guide, and the first-start flag is saved as false so later
        // starts go home.
        pager.getChildAt(pager.childCount - 1).performClick()
        next(MainActivity::class.java)
        assertTrue(guide.isFinishing)
        assertFalse(sp.read(AppConsts.IS_FIRST_IN, true))
    }
}

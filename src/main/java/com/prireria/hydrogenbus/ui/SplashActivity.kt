/*
 * Shows a splash screen before routing to the guide or the main screen. When storage access is
 * held and a stored URL matches a cached file, that video plays. Otherwise a splash image shows
 * for two seconds. While the video plays, a timer task posts message 1 to handler, which counts
 * down seconds on the skip button. Video completion, the skip button and the image delay all end
 * in startApp, which routes by IS_FIRST_IN and finishes. A background request meanwhile fetches
 * the video URL from the server.
 */
package com.prireria.hydrogenbus.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.UserApi
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.view.CustomVideoView
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.utils.DigestUtils
import com.common.wangchong.commonutils.utils.MyTimeTask
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.common.wangchong.commonutils.utils.SPUtil
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.TimerTask

class SplashActivity : BaseActivity(), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private val TAG = "SplashActivity"
    /**
     * Stays null until the video is prepared, so stopTimer does nothing in image mode.
     */
    private var task: MyTimeTask? = null
    private val TIMER = 1000L
    /**
     * Seconds left on the skip button. It is set in onPrepared and lowered once per handler
     * message.
     */
    var showTime = 0
    var dataFile: File? = null

    @SuppressLint("HandlerLeak")
    var handler = object : Handler() {
        // This runs on the main thread, so it can change the button text, while timeTask only
        // posts message 1. For example, showTime 15 shows "15 跳过" and then becomes 14.
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                findViewById<Button>(R.id.next).text = "$showTime 跳过"
                showTime--
            }
        }
    }

    @SuppressLint("HandlerLeak")
    var timeTask = object : TimerTask() {
        override fun run() {
            handler.sendEmptyMessage(1)
        }
    }

    /**
     * Stops the countdown before leaving, so no further messages update the button.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        stopTimer()
        startApp()
    }

    override fun onPrepared(mp: MediaPlayer?) {
        // Integer division truncates the duration, so 15500 ms gives 15 seconds.
        showTime = mp!!.duration / 1000//取视频总时长
        mp.start()
        mp.isLooping = false
        setTimer()
    }

    override fun initView() {
        queryVedio()
        // Skipping leaves at once without stopping the timer; onDestroy stops it.
        findViewById<Button>(R.id.next).setOnClickListener {
            startApp()
        }
    }

    private fun setTimer() {
        task = MyTimeTask(TIMER, timeTask)
        task?.start()
    }


    private fun stopTimer() {
        task?.stop()
    }

    override fun initData() {
        // The default "" means no URL has been saved yet, and that case leads to the image branch.
        val appVideoPath = SPUtil.getInstance(this).read(AppConsts.VIDEO, "")
        if (AndPermission.hasPermissions(this, *arrayOf(Permission.Group.STORAGE))) {
            if (TextUtils.isEmpty(appVideoPath) == false) {
                // The name is the MD5 of the stored URL plus .mp4, so one URL always maps to one
                // cached file. filesDir is used when getExternalFilesDir returns null.
                dataFile = File(getExternalFilesDir(null)
                        ?: filesDir, DigestUtils.getMD5(appVideoPath) + ".mp4")
                if (dataFile?.exists() == true) {
                    findViewById<CustomVideoView>(R.id.video).setVideoPath(dataFile?.absolutePath)
                } else {
                    setDefaultVideo()
                }
            } else {
                setSplashImage()
            }
        } else {
            setDefaultVideo()
        }

        findViewById<CustomVideoView>(R.id.video).start()
        findViewById<CustomVideoView>(R.id.video).setOnPreparedListener(this)
        findViewById<CustomVideoView>(R.id.video).setOnCompletionListener(this)


    }
    /*
    *  显示一张启动图片
    * */
    private fun setSplashImage() {
        findViewById<Button>(R.id.next).visibility = View.GONE
        findViewById<ImageView>(R.id.splashImg).visibility = View.VISIBLE
        // Image mode has no countdown, so the skip button is hidden and the app leaves after 2000
        // ms. The run goes through handler, so destroy drops it.
        handler.postDelayed({
            startApp()
        }, 2000)
    }

    /**
     * No bundled video is played; this falls back to the splash image.
     */
    private fun setDefaultVideo() {
        setSplashImage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash);

    }

    private fun startApp() {
        // The default true means that on first run, with nothing saved yet, the user goes to the
        // guide.
        if (SPUtil.getInstance(this).read<Boolean>(AppConsts.IS_FIRST_IN, true)) {
            startActivity(Intent(this, GuideActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // Removes the splash screen, so Back from the next screen does not return here.
        finish()
    }

    private fun queryVedio() {
        // The request runs on the IO scheduler and delivers on the main thread, and AutoDispose
        // ties it to the activity's lifecycle. The error consumer is empty, so a failed request is
        // ignored and the splash goes on.
        RetrofitFactory.getRetrofit().create(UserApi::class.java)
                .queryVedio(getHashMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(this.bindAutoDispose())
                .subscribe(Consumer { t ->
                    if (t.ret == 0) {
                        // Only a response with ret 0 updates the URL, and the value is kept in
                        // HydrogenBus for the current run.
                        HydrogenBus.videoUrl = t.content.url
                        if (TextUtils.isEmpty(t.content.url)) {
                            SPUtil.getInstance(this).save(AppConsts.VIDEO, t.content.url)
                        }
                    }
                }, Consumer { })
    }

    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
        // Drops pending countdown messages and the two-second image callback, so startApp cannot
        // run after destroy.
        handler.removeCallbacksAndMessages(null)
    }


}

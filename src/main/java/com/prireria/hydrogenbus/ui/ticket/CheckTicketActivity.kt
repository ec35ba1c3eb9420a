/*
 * Shows the details of one ticket passed in through the intent and keeps asking the server whether
 * it is still valid. initData reads the ticket, fills the views and starts a MyTimeTask built from
 * timeTask. Each run of timeTask posts message 1 to handler, which calls queryTicket on the main
 * thread, and each reply switches the ticket image and whether the location link can be clicked.
 * ticketId must be set before the timer starts, and onDestroy stops the timer and drops any queued
 * messages.
 */
package com.prireria.hydrogenbus.ui.ticket

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.CheckTicket
import com.prireria.hydrogenbus.bean.UserTicket
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.util.ViewUtil
import com.bumptech.glide.Glide
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.MyTimeTask
import com.common.wangchong.commonutils.utils.RetrofitFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.TimerTask

/**
 * Shows a ticket and periodically queries whether it is still valid.
 */
class CheckTicketActivity : BaseActivity() {
    /**
     * Created in setTimer and stopped in onDestroy; it stays null until initData has run, so
     * stopTimer does nothing before then.
     */
    private var task: MyTimeTask? = null
    private val TIMER = 5000L
    var ticketId: String = ""
    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    queryTicket()
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    var timeTask: TimerTask = object : TimerTask() {
        // Runs on the timer's thread and only posts a message there, leaving the request and the
        // view updates to handler.
        override fun run() {
            handler.sendEmptyMessage(1)
        }
    }

    override fun initView() {
        initToolBar(findViewById(R.id.toolbar), true, "车票")
    }

    override fun initData() {
        // Expects a bundle holding a RecordsBean under TICKET_INFO; a missing bundle or a value of
        // another type makes this line throw.
        val bundle = intent.getBundleExtra(AppConsts.BUNDLE)
        val info = bundle.getSerializable(AppConsts.TICKET_INFO) as UserTicket.ContentBean.RecordsBean
        ticketId = info.id
        setTicketView(info)
        // Started only after ticketId is assigned, so the first query already carries the ticket's
        // id.
        setTimer()
    }

    private fun setTicketView(info: UserTicket.ContentBean.RecordsBean) {

        val license = findViewById<TextView>(R.id.license)
        license.text = info.shiftCode
        val driver = findViewById<TextView>(R.id.driver)
        driver.text = info.driverName
        val driverPhone = findViewById<TextView>(R.id.driverPhone)
        driverPhone.text = info.driverPhone
        val start = findViewById<TextView>(R.id.start)
        start.text = info.onStationName
        val end = findViewById<TextView>(R.id.end)
        end.text = info.offStationName

        // Setting a click listener also makes the view clickable, so the location link works until
        // the first reply from queryTicket sets its clickable state.
        findViewById<TextView>(R.id.location).setOnClickListener {
            val intent = Intent(this, VehicleLocationActivity::class.java)
            intent.putExtra(AppConsts.SHIFT_ID, info.shiftId)
            intent.putExtra(AppConsts.SHIFT_TYPE, info.type)
            startActivity(intent)
        }
        findViewById<Button>(R.id.toOrder).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }
        driverPhone.setOnClickListener {
            ViewUtil.showCallPhone(this, "您确定拨打司机电话吗？", info.driverPhone)
        }

    }

    private fun setTimer() {
        task = MyTimeTask(TIMER, timeTask)
        task?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_ticket)
    }

    /**
     * Called only through handler when message 1 arrives, once for each tick of the timer.
     */
    private fun queryTicket() {
        val map = getHashMap()
        map["ticketId"] = ticketId
        // Sends ticketId in the request map and observes the reply on the main thread so Glide and
        // the views can be touched directly; network and server errors go to HandlerHttpError and
        // leave the view as the last good reply set it.
        RetrofitFactory
            .getRetrofit().create(TicketApi::class.java)
            .checkTicket(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose<CheckTicket>())
            .subscribe(Consumer { checkTicket ->
                if (checkTicket.content.status == 0) {
                    // Status 0 means the ticket is still valid, so the animated image is shown and
                    // the location link stays usable; any other status shows the expired image and
                    // disables the link.
                    Glide.with(this@CheckTicketActivity)
                        .asGif()
                        .load(R.mipmap.ticket_gif)
                        .into(findViewById<ImageView>(R.id.ticket))
                    var location = findViewById<TextView>(R.id.location)
                    location.isClickable = true
                } else {
                    Glide.with(this@CheckTicketActivity)
                        .asBitmap()
                        .load(R.mipmap.ticket_out_time)
                        .into(findViewById<ImageView>(R.id.ticket))
                    var location = findViewById<TextView>(R.id.location)
                    location.isClickable = false
                }
            }, Consumer { throwable ->
                HandlerHttpError.handlerNetError(throwable)
            })
    }

    private fun stopTimer() {
        task?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is stopped first so no new message is posted, then the queue is cleared.
        stopTimer()
        // Removes a message 1 that is already queued, so queryTicket does not run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}

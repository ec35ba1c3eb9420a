/*
 * Shows the result of a successful ticket payment. The route text comes from the on-station and
 * off-station extras. Ticket type, count and amount come from a Pay.ContentBean that is serialized
 * inside a Bundle extra. Two buttons lead on to MainActivity or to MyTicketActivity.
 */
package com.prireria.hydrogenbus.ui.ticket

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.bean.Pay
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.ui.mine.MyTicketActivity
import com.common.wangchong.commonutils.base.BaseActivity

class BuyTicketSuccessActivity : BaseActivity() {
    override fun initView() {
        initToolBar(findViewById(R.id.toolbar),true,"支付成功")
    }

    override fun initData() {
        val onStation = intent.getStringExtra(AppConsts.ON_STATION)
        val offStation = intent.getStringExtra(AppConsts.OFF_STATION)
        findViewById<TextView>(R.id.lineInfo).text = onStation +"--"+offStation

        // The bean is nested under PAY_INFO inside the Bundle stored as BUNDLE, which matches how
        // the ticket is passed to CheckTicketActivity.
        val ticketInfo = intent.getBundleExtra(AppConsts.BUNDLE).getSerializable(AppConsts.PAY_INFO) as Pay.ContentBean
        if (ticketInfo !=null){
            // Only FERRY_LINE gets the ferry label, and every other ticket type is shown as a
            // regular shuttle.
            if (ticketInfo.getTicketType() == AppConsts.FERRY_LINE){
                findViewById<TextView>(R.id.ticketType).text = "摆渡车"
            }else{
                findViewById<TextView>(R.id.ticketType).text = "班车"
            }
            findViewById<TextView>(R.id.ticketNUM).text = ticketInfo.getTicketNum().toString()

            // When no payment was needed, the amount is shown as zero and payInfo is never read.
            if (ticketInfo.needPay == AppConsts.NO_NEAD_PAY){
                findViewById<TextView>(R.id.ticketMoney).text = "0元"
            }else{
                // totalFee is divided by 100.0, so a totalFee of 1250 is shown as 12.5 with the
                // currency suffix.
                findViewById<TextView>(R.id.ticketMoney).text = (ticketInfo.payInfo .totalFee/100.0).toString() + "元"
            }

        }
        findViewById<TextView>(R.id.orderTicket).setOnClickListener {
            val intent = Intent(this@BuyTicketSuccessActivity,MainActivity::class.java)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.checkTickets).setOnClickListener {
            val intent = Intent(this@BuyTicketSuccessActivity,MyTicketActivity::class.java)
            startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_ticket_success)
    }
}

/*
 * Shows the customer service number and offers two ways out: a button back to the main screen, and
 * a tap on the number that asks before calling it. The label and the call both read
 * HydrogenBus.servicePhone, so they always show and dial the same number.
 */
package com.prireria.hydrogenbus.ui.ticket

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.util.ViewUtil
import com.common.wangchong.commonutils.base.BaseActivity

class RefuseActivity : BaseActivity() {
    override fun initView() {
        initToolBar(findViewById(R.id.toolbar), true, "申请退款")
        val phone = findViewById<TextView>(R.id.phone)
        phone.text = HydrogenBus.servicePhone
    }

    override fun initData() {
        findViewById<Button>(R.id.next).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            // Finishes after opening MainActivity so pressing back does not return to this screen.
            finish()
        }
        findViewById<TextView>(R.id.phone).setOnClickListener {
            ViewUtil.showCallPhone(this@RefuseActivity, "您确定拨打客服电话吗？", HydrogenBus.servicePhone)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refuse)
    }
}

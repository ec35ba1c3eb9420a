/*
 * Shows the details of a submitted business charter booking, read from string extras on the
 * launching intent, and lets the user call the service phone. When the end address equals a fixed
 * label string, the app's stored current address is shown instead. Tapping the service number
 * opens a confirmation dialog, and its OK button hands the call off to ViewUtil.showCallPhone.
 */
package com.prireria.hydrogenbus.ui.ticket

import android.os.Bundle
import android.widget.TextView
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.util.ViewUtil
import com.prireria.hydrogenbus.view.NoticeDialog
import com.common.wangchong.commonutils.base.BaseActivity

class BusinessOrderSuccessActivity : BaseActivity() {
    override fun initView() {
        initToolBar(findViewById(R.id.toolbar),true,"商务包车")
    }

    override fun initData() {
        // All five values are plain string extras, and each one is shown exactly as it was sent.
        val startDate = intent.getStringExtra("startDate")
        val startAddress = intent.getStringExtra("startAddress")
        val endAddress = intent.getStringExtra("endAddress")
        val passengerNum = intent.getStringExtra("passengerNum")
        val phone = intent.getStringExtra("phone")
        findViewById<TextView>(R.id.startDateTV).text = startDate
        findViewById<TextView>(R.id.startAddressTV).text = startAddress
        if (endAddress == "我的位置"){
            findViewById<TextView>(R.id.endAddressTV).text = HydrogenBus.mCurrentAddress
        }else{
            findViewById<TextView>(R.id.endAddressTV).text = endAddress
        }
        // The count is passed as a string, so the unit is appended as text and no arithmetic is
        // done on it.
        findViewById<TextView>(R.id.passengerNumTV).text = "$passengerNum"+"人"
        findViewById<TextView>(R.id.phoneTV).text = phone
        findViewById<TextView>(R.id.servicePhone).text = "服务电话："+ HydrogenBus.servicePhone
        findViewById<TextView>(R.id.servicePhone).setOnClickListener {
            val dialog = NoticeDialog(this@BusinessOrderSuccessActivity, R.style.Dialog_Transparent)
            dialog.setMessage("您确定拨打客服电话吗？")
            dialog.show()
            dialog.getOkBtn().setOnClickListener {
                ViewUtil.showCallPhone(this@BusinessOrderSuccessActivity, "您确定拨打客服电话吗？",HydrogenBus.servicePhone)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_order_success)
    }
}

/*
 * Loads the stations and driver details for one shift and shows them together with a map of the
 * line. initData reads the shift id and type from the intent and calls getData. A successful reply
 * fills the text views through setView and places a LineMapFragment in the content area, while a
 * reply with a non-zero ret only shows its message. The shift type decides which time fields
 * setView fills.
 */
package com.prireria.hydrogenbus.ui.ticket

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.BusLineApi
import com.prireria.hydrogenbus.bean.LineStation
import com.prireria.hydrogenbus.ui.line.LineMapFragment
import com.prireria.hydrogenbus.util.ViewUtil
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class VehicleLocationActivity : BaseActivity() {
    /**
     * Defaults to 0 when the intent carries no SHIFT_ID, and that 0 is then sent as the shift id.
     */
    var id:Int = 0
    /**
     * Set only after a successful reply; null until then.
     */
    var lineInfo: LineStation? = null
    var lineType:Int = 0
    override fun initView() {
        initToolBar(findViewById(R.id.toolbar), true, "车辆位置")
    }

    override fun initData() {
        id = intent.getIntExtra(AppConsts.SHIFT_ID, 0)
        lineType = intent.getIntExtra(AppConsts.SHIFT_TYPE, 0)
        getData(id)
    }
    private fun getData(id: Int){
        var map = getHashMap()
        map["shiftId"] = id.toString()
        RetrofitFactory
            .getRetrofit().create(BusLineApi::class.java)
            .lineStation(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose<LineStation>())
            .subscribe(Consumer { line->
                if (line.ret == 0){
                    // ret 0 means success: the text views are filled before the map fragment is
                    // swapped in.
                    setView(line)
                    lineInfo = line
                    // replace removes any earlier map fragment in R.id.content;
                    // commitAllowingStateLoss lets the commit go through even if the reply arrives
                    // after the activity's state was saved.
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.content, LineMapFragment.newInstance(line, true))
                        .commitAllowingStateLoss()
                }else{
                    // Any non-zero ret shows the server's msg and leaves the views and the map
                    // unchanged.
                    Toast.makeText(this, line.msg, Toast.LENGTH_SHORT).show()
                }
            }, Consumer { throwable ->
                HandlerHttpError.handlerNetError(throwable)
            })

    }

    private fun setView(line: LineStation){
        val startEndStation  = findViewById<TextView>(R.id.startEndStation)
        // Joins the names with "--", so stations "A" and "B" show as "A--B".
        startEndStation.text = StringBuilder(line.content.startStationName).append("--").append(line.content.endStationName)
        // Ferry lines show a start--end time range in startTime and leave endTime untouched; other
        // lines put the departure label and shiftTime in startTime and the arrival text in
        // endTime.
        if (lineType == AppConsts.FERRY_LINE){
            val startTime = findViewById<TextView>(R.id.startTime)
            startTime.text = StringBuilder(line.content.startTime).append("--").append(line.content.endTime)
        }else{
            val startTime = findViewById<TextView>(R.id.startTime)
            startTime.text = StringBuilder("发车时间").append(line.content.shiftTime)
            val endTime = findViewById<TextView>(R.id.endTime)
            endTime.text = line.content.arriveTimeStr

        }
        val shiftCode = findViewById<TextView>(R.id.shiftCode)
        shiftCode.text = line.content.shiftCode
        val driver = findViewById<TextView>(R.id.driver)
        driver.text = line.content.driverName
        val driverPhone = findViewById<TextView>(R.id.driverPhone)
        driverPhone.text = line.content.driverPhone
        // The listener is set again on each successful reply and dials the phone number from that
        // reply.
        driverPhone.setOnClickListener {
            ViewUtil.showCallPhone(this@VehicleLocationActivity, "您确定拨打司机电话吗？", line.content.driverPhone)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_location)

    }
}

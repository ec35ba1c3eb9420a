/*
 * Loads a shift's stations using the id passed in the Intent and fills in the header text, a
 * collapsible station list and a map fragment. The booking button then fetches the ticket calendar
 * and opens BuyTicketActivity. initData reads the extras and calls getData; a successful reply
 * goes to setView and is kept in lineInfo, which the booking step later forwards. Both requests
 * subscribe on the io scheduler, deliver on the main thread and pass through bindAutoDispose.
 */
package com.prireria.hydrogenbus.ui.line

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.LineInfoAdapter
import com.prireria.hydrogenbus.api.BusLineApi
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.LineStation
import com.prireria.hydrogenbus.ui.ticket.BuyTicketActivity
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.common.wangchong.commonutils.utils.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LineInfoActivity : BaseActivity(){


    companion object {
        /**
         * Also used as the RxBus tag under which tapped stations are posted.
         */
        val TAG = "LineInfoActivity"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line_info)
    }

    var id = 0
    var lineInfo:LineStation? = null
    /**
     * Compared with AppConsts.FERRY_LINE in setView to pick how the times are shown.
     */
    var shiftType = 0
    override fun initView() {
        initToolBar(findViewById<Toolbar>(R.id.toolbar), true, "线路详情")
        neadLoading()
    }

    override fun initData() {
        // Missing extras fall back to 0, which is then sent as the shiftId.
        id = intent.getIntExtra(AppConsts.SHIFT_ID, 0)
        shiftType = intent.getIntExtra(AppConsts.SHIFT_TYPE,0)
        getData(id)

        // lineVisable starts true, so the first tap hides the station list and switches the arrow
        // to the down icon.
        findViewById<ImageView>(R.id.lineDownArr).setOnClickListener {
            lineVisable = !lineVisable
            if (lineVisable){
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.lineDownArr).setImageResource(R.mipmap.up)
            }else{
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                findViewById<ImageView>(R.id.lineDownArr).setImageResource(R.mipmap.down)
            }
        }
    }

    private fun getData(id: Int) {
        val map = getHashMap()
        map["shiftId"] = id.toString()
        val busLineApi = RetrofitFactory.getRetrofit().create(BusLineApi::class.java)
        busLineApi.lineStation(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({
                    // ret 0 means success; any other value only shows the server's msg.
                    if (it.ret == 0){
                        setView(it)
                        // lineInfo is set only on success; the booking button is wired in setView
                        // just before this line, so lineInfo is already filled by the time a tap
                        // can read it.
                        lineInfo = it
                        //显示地图
                        supportFragmentManager.beginTransaction().replace(R.id.content,LineMapFragment.newInstance(it,false)).commitAllowingStateLoss()
                    }else{
                        Toast.makeText(this,it.msg,Toast.LENGTH_SHORT).show()
                    }
                },{
                    HandlerHttpError.handlerNetError(it)
                })
    }

    private fun setView(lineStation: LineStation) {
        findViewById<TextView>(R.id.startEndStation).text = StringBuilder(lineStation.content.startStationName).append("--").append(lineStation.content.endStationName)
        // Ferry lines show a "start--end" time range; other lines show the departure time and put
        // arriveTimeStr in the separate endTime view.
        if (shiftType == AppConsts.FERRY_LINE){
            findViewById<TextView>(R.id.startTime).text = StringBuilder(lineStation.content.startTime).append("--").append(lineStation.content.endTime)
        }else{
            findViewById<TextView>(R.id.startTime).text = StringBuilder("发车时间").append(lineStation.content.shiftTime)
            findViewById<TextView>(R.id.endTime).text = lineStation.content.arriveTimeStr
        }
        // price is divided by 100.0, so 1250 shows "¥12.5 立即预定" and 1200 shows "¥12.0".
        findViewById<Button>(R.id.createOrder).text = "¥${lineStation.content.price/100.0} 立即预定"

        val adapter = LineInfoAdapter(R.layout.item_line_info, lineStation.content.stations)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        // Posts the tapped station object itself, not its index.
        adapter.setOnItemClickListener { adapter, view, position ->
            RxBus.getInstance().post(TAG,lineStation.content.stations[position])
        }
        // Books with content.id from the reply, not the id read from the Intent.
        findViewById<Button>(R.id.createOrder).setOnClickListener {
            //跳转购票界面
           getCalendarTicket(lineStation.content.id)
        }
    }

    //获取车票

    @SuppressLint("CheckResult")
    private fun getCalendarTicket(id:Int) {
        // The dialog is stopped in both the success and the error callbacks, so it never stays on
        // after the request ends.
        loadingDialog.startAnim()
        val map = getHashMap()
        map["shiftId"] = id.toString()
        RetrofitFactory.getRetrofit().create(TicketApi::class.java).getCalendar(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({
                    loadingDialog.stopAnim()
                    if (it.ret == 0){
                       // The tickets travel through the shared HydrogenBus field, while the line
                       // info and shiftType go in the Intent.
                       HydrogenBus.tickets = it.content
                        val intent = Intent(this, BuyTicketActivity::class.java)
                        val bundle = Bundle()
                        // lineInfo is put into an inner Bundle stored under AppConsts.BUNDLE, so
                        // the receiver must unwrap it from that key.
                        bundle.putSerializable(AppConsts.SHIFT_INFO,lineInfo)
                        intent.putExtra(AppConsts.BUNDLE,bundle)
                        intent.putExtra(AppConsts.SHIFT_TYPE,shiftType)
                        startActivity(intent)
                    }else{
                        Toast.makeText(this,it.msg,Toast.LENGTH_SHORT).show()
                    }
                },{
                    loadingDialog.stopAnim()

                    HandlerHttpError.handlerNetError(it)
                })
    }
    /**
     * Declared last but initialised at construction, before any tap can flip it.
     */
    var lineVisable = true
}

/*
 * Lets a rider pick travel dates on a calendar, boarding and alighting stations and an optional
 * coupon for one bus shift, then creates an order and pays for it. initView collects the operable
 * tickets and the full or bought state from HydrogenBus.tickets, and registers a receiver for
 * WeChat pay results. initData reads the shift from the launching intent and wires every control.
 * Calendar changes and coupon results both recompute mOrderMoney, which createOrder sends with the
 * chosen dates and station ids. WeChat broadcasts, the Alipay helper and orders needing no payment
 * all report under API_COOKIE_PAY, and success opens BuyTicketSuccessActivity with the server's
 * pay content.
 */
package com.prireria.hydrogenbus.ui.ticket

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.Coupon
import com.prireria.hydrogenbus.bean.LineStation
import com.prireria.hydrogenbus.bean.Pay
import com.prireria.hydrogenbus.bean.TicketInfo
import com.prireria.hydrogenbus.ui.mine.CouponListActivity
import com.prireria.hydrogenbus.util.ApiResult
import com.prireria.hydrogenbus.util.ApiResultCallBack
import com.prireria.hydrogenbus.util.BasicApiResult
import com.prireria.hydrogenbus.util.PayHelper
import com.prireria.hydrogenbus.view.AddressPopWindow
import com.prireria.hydrogenbus.view.CalendarView
import com.prireria.hydrogenbus.view.PayDialog
import com.prireria.hydrogenbus.wxapi.WXPayHelper
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.tencent.mm.opensdk.modelpay.PayResp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

//购买车票界面
class BuyTicketActivity : BaseActivity(), ApiResultCallBack {
    /**
     * Cookie that tags payment results for onSuccess and onFailure; the WeChat receiver, the
     * Alipay helper and the no-payment path all pass this same value.
     */
    private val API_COOKIE_PAY = 2
    /**
     * Receives the WeChat pay response as a broadcast; it is registered in initView and removed in
     * onDestroy.
     */
    private val wxPayResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val resp: PayResp = PayResp()
            // Rebuilds the PayResp from the bundle stored under AppConsts.WXPAY_RESP in the
            // broadcast intent.
            resp.fromBundle(intent.getBundleExtra(AppConsts.WXPAY_RESP))
            val result = BasicApiResult()
            // Collapses the WeChat error code to two values: 0 stays 0 and any other code, for
            // example -2, becomes 1, keeping the WeChat error text as the message.
            result.setError(if (resp.errCode == 0) 0 else 1, resp.errStr)
            if (result.isSuccess)
                onSuccess(result, API_COOKIE_PAY)
            else
                onFailure(result.mResultCode, result.errorDescription, API_COOKIE_PAY)
        }
    }

    /**
     * Only payment results act here and other cookies are ignored; ret is never read, which lets
     * createOrder pass null when no payment is needed.
     */
    override fun onSuccess(ret: ApiResult?, cookie: Int) {
        if (cookie == API_COOKIE_PAY) {
            Toast.makeText(this,"支付成功", Toast.LENGTH_SHORT).show()
            val intent = Intent(this, BuyTicketSuccessActivity::class.java)
            val bundle = Bundle()
            // payContent must already hold the order content from createOrder, since the success
            // screen receives it.
            bundle.putSerializable(AppConsts.PAY_INFO, payContent)
            intent.putExtra(AppConsts.BUNDLE, bundle)
            // Station names are read back from the labels that setStartStation and setEndStation
            // wrote.
            intent.putExtra(AppConsts.ON_STATION, findViewById<TextView>(R.id.onStation).text.toString())
            intent.putExtra(AppConsts.OFF_STATION, findViewById<TextView>(R.id.offStation).text.toString())
            startActivity(intent)
            finish()
        }
    }

    override fun onFailure(errCode: Int, msg: String?, cookie: Int) {
        // This shows the message for every cookie; a WeChat answer may come without one.
        Toast.makeText(this, msg ?: "支付失败", Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_ticket)
    }

    /**
     * hasFull and operateTickets are filled here and read in initData and the calendar listener,
     * so they reflect HydrogenBus.tickets as it is when this runs.
     */
    override fun initView() {
        initToolBar(findViewById(R.id.toolbar), true, "购买车票")
        calenarView = findViewById(R.id.calenarView)
        // HydrogenBus.tickets must be non-null or the !! throws; a single full or bought ticket is
        // enough to set hasFull.
        HydrogenBus.tickets!!.forEach {
            if (it.operateFlag == "1")
                operateTickets.add(it)
            if (it.isFull == "1" || it.bought == "1")
                hasFull = true
        }
        val filter = IntentFilter(AppConsts.ACTION_WXPAYRESULT)
        // From Android 13 a runtime receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(wxPayResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else
            registerReceiver(wxPayResultReceiver, filter)
        // Shows today's date using the device's default locale and time zone.
        val df = SimpleDateFormat("yyyy-MM-dd")
        val date = Date()
        val todayDate = df.format(date)
        findViewById<TextView>(R.id.dateTV).text = todayDate
    }

    override fun initData() {
        // The intent must carry a bundle holding a LineStation under AppConsts.SHIFT_INFO; a
        // missing bundle or another type fails here.
        val bundle = intent.getBundleExtra(AppConsts.BUNDLE)
        val lineInfo = bundle.getSerializable(AppConsts.SHIFT_INFO) as LineStation
        shiftType = intent.getIntExtra(AppConsts.SHIFT_TYPE, 0)
        // Kept for createOrder, which sends it as shiftId.
        id = lineInfo.content.id
        findViewById<TextView>(R.id.startEndStation).text = StringBuilder(lineInfo.content.startStationName)
            .append("--")
            .append(lineInfo.content.endStationName)
        // Ferry lines show a start-to-end time range; every other shift type shows a single
        // departure time.
        if (shiftType == AppConsts.FERRY_LINE) {
            findViewById<TextView>(R.id.startTime).text = StringBuilder(lineInfo.content.startTime)
                .append("--")
                .append(lineInfo.content.endTime)
        }
        else
            findViewById<TextView>(R.id.startTime).text = StringBuilder("发车时间 ")
                .append(lineInfo.content.shiftTime)

        // If any ticket is full or already bought, select-all is disabled and dates can only be
        // picked one by one.
        findViewById<CheckBox>(R.id.checkbox).isEnabled = !hasFull
        // Only the user's own tap selects or clears all; the calendar listener just shows the state.
        findViewById<CheckBox>(R.id.checkbox).setOnClickListener {
            if ((it as CheckBox).isChecked) {
                calenarView?.selectedAllTickets()
            } else
                calenarView?.cancelAllTickets()
        }
        // Fires on each calendar selection change with the selected tickets' total and list; the
        // price is recomputed from scratch against the current coupon.
        calenarView?.setOnselectedTicketsChangeListener { amount, tickets ->
            selectedTickets = tickets
            mTicketsMoney = amount
            // A useStyle 1 coupon removes one ticket's share: 3 tickets totalling 3000 give 3000 /
            // 3 * 2 = 2000, and integer division drops the remainder first, so 1000 over 3 gives
            // 333 * 2 = 666. Other coupons subtract their amount but never go below 0: 3000 - 500
            // = 2500, while 3000 - 4000 gives 0.
            mOrderMoney = if (mCoupon != null && mCoupon?.useStyle == 1 && tickets.size != 0)
                mTicketsMoney / tickets.size * (tickets.size - 1)
            else if (mCoupon != null && mCoupon?.useStyle == 1 && tickets.size == 0)
                0
            else if (mCoupon != null) {
                if (mTicketsMoney  - mCoupon!!.amount > 0)
                    mTicketsMoney - mCoupon!!.amount
                else
                    0
            }
            else
                mTicketsMoney
            // Checked exactly when the selection count equals the number of operable tickets, e.g.
            // 4 of 4.
            findViewById<CheckBox>(R.id.checkbox).isChecked = tickets.size == operateTickets.size
            setOrderText(mOrderMoney)
        }
        findViewById<Button>(R.id.createOrder).setOnClickListener {
            // Compares stop numbers; equal numbers pass this check.
            if (onStatonNo > offStatonNo) {
                Toast.makeText(this, "上车站点不能在下车站点后", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The pay dialog opens only with at least one ticket; each payment button closes it
            // through createOrder.
            if (selectedTickets.isNotEmpty()) {
                val payDialog = PayDialog(this@BuyTicketActivity, R.style.Dialog_Transparent)
                payDialog.weixin.setOnClickListener {
                    // Without a supported WeChat app only a hint is shown and the dialog stays
                    // open.
                    if (!WXPayHelper.isWXAppInstalledAndSupported(this)) {
                        Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show()
                    }
                    else
                        createOrder(AppConsts.WEI_XIN_PAY, payDialog)
                }
                payDialog.zhifubao.setOnClickListener {
                    createOrder(AppConsts.ZHI_FU_BAO_PAY, payDialog)
                }
                payDialog.show()
            }
            else {
                Toast.makeText(this, "请选择车票", Toast.LENGTH_SHORT).show()
            }
        }
        // Defaults to the line's first and last station, so the stations list must not be empty.
        setStartStation(lineInfo.content.startStationId.toString(), lineInfo.content.startStationName, lineInfo.content.stations.get(0).stationNo)
        setEndStation(lineInfo.content.endStationId.toString(), lineInfo.content.endStationName, lineInfo.content.stations.get(lineInfo.content.stations.size - 1).stationNo)
        findViewById<TextView>(R.id.onStation).setOnClickListener {
            // A new popup is built on each tap, with true for the boarding picker and false for
            // the alighting one.
            val addressPopWindow = AddressPopWindow(this, lineInfo.content.stations, true)
            addressPopWindow.showAsDropDown(findViewById<TextView>(R.id.onStation))
            addressPopWindow.setOnonStationSelected {
                setStartStation(it.stationId.toString(), it.stationName, it.stationNo)
            }
        }
        findViewById<TextView>(R.id.offStation).setOnClickListener {
            val addressPopWindow = AddressPopWindow(this, lineInfo.content.stations, false)
            addressPopWindow.showAsDropDown(findViewById<TextView>(R.id.offStation))
            addressPopWindow.setOnoffStationSelected {
                setEndStation(it.stationId.toString(), it.stationName, it.stationNo)
            }
        }
        findViewById<TextView>(R.id.selectCoupon).setOnClickListener {
            // A coupon can only be chosen after tickets, since its discount depends on the
            // selected count and total.
            if (selectedTickets.size == 0){
                Toast.makeText(this, "请先选择车票", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent(this, CouponListActivity::class.java)
            intent.putExtra(AppConsts.IS_FROM_MINE, false)
            // Request code 1 is matched in onActivityResult together with result code 1.
            startActivityForResult(intent, 1)
        }
    }

    var id: Int = 0
    var shiftType = 0;//线路类型
    /**
     * Coupon chosen in CouponListActivity; null means no discount.
     */
    var mCoupon: Coupon.Content.Record? = null
    /**
     * Amount to pay in hundredths, divided by 100 for display, after any coupon; createOrder sends
     * it as is.
     */
    var mOrderMoney: Long = 0
    /**
     * Undiscounted total of the selected tickets, as last reported by the calendar.
     */
    var mTicketsMoney: Long = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Anything but request 1 with result 1 and non-null data leaves the coupon and price
        // unchanged.
        if (data != null) {
            if (requestCode == 1 && resultCode == 1){
                val bundle = data.getBundleExtra(AppConsts.BUNDLE)
                // The bundle must hold a Coupon.Content.Record under AppConsts.COUPON_INFO, or the
                // cast fails.
                mCoupon =
                    bundle.getSerializable(AppConsts.COUPON_INFO) as Coupon.Content.Record
                // Applies the calendar listener's price rules to the current selection and
                // relabels the coupon field: useStyle 1 shows 次券, any other coupon its amount,
                // e.g. 500 as -5.00元.
                mOrderMoney = if (mCoupon != null && mCoupon?.useStyle == 1 && selectedTickets.size != 0) {
                    findViewById<TextView>(R.id.selectCoupon).text = "次券"
                    mTicketsMoney / selectedTickets.size * (selectedTickets.size - 1)
                }
                else if (mCoupon != null && mCoupon?.useStyle == 1 && selectedTickets.size == 0) {
                    findViewById<TextView>(R.id.selectCoupon).text = "次券"
                    0
                }
                else {
                    findViewById<TextView>(R.id.selectCoupon).text = StringBuilder("-").append(DecimalFormat("0.00").format(mCoupon!!.amount / 100.0)).append("元")
                    if (mTicketsMoney  - mCoupon!!.amount > 0)
                        mTicketsMoney - mCoupon!!.amount
                    else
                        0
                }
                setOrderText(mOrderMoney)
            }
        }
    }

    //设置立即预定按钮文
    private fun setOrderText(money: Long) {
        // Stores the amount as well as showing it, keeping mOrderMoney and the button in step;
        // 2500 shows as ¥25.00元  立即预定.
        mOrderMoney = money
        findViewById<Button>(R.id.createOrder).text = StringBuilder("¥")
            .append(DecimalFormat("0.00").format(money / 100.0))
            .append("元  ")
            .append("立即预定")
    }

    /**
     * The ids are copied into every ticket by createOrder; the stop numbers only check travel
     * direction.
     */
    var onStationId: String = ""
    var offStationId: String = ""
    var onStatonNo = 0
    var offStatonNo = 0
    fun setEndStation(id: String, name: String, no: Int) {
        findViewById<TextView>(R.id.offStation).text = name
        offStationId = id
        offStatonNo = no
    }

    fun setStartStation(id: String, name: String, no: Int) {
        findViewById<TextView>(R.id.onStation).text = name
        onStationId = id
        onStatonNo = no
    }

    /**
     * Set in initView; the checkbox and the selection listener reach it through safe calls.
     */
    var calenarView: CalendarView? = null
    var hasFull = false
    /**
     * Replaced whole by the calendar listener; read for the order, the coupon rules and the
     * pay-dialog guard.
     */
    var selectedTickets: List<TicketInfo.ContentBean> = ArrayList()
    /**
     * Tickets with operateFlag "1"; its size is the count at which select-all shows checked.
     */
    var operateTickets: MutableList<TicketInfo.ContentBean> = ArrayList()

    /**
     * Order content from the last successful createOrder, passed on to the success screen.
     */
    var payContent: Pay.ContentBean? = null

    //创建订单
    @SuppressLint("CheckResult")
    fun createOrder(payType: String, payDialog: PayDialog) {
        // The dialog closes as soon as a payment method is picked, before the request is sent.
        payDialog.dismiss()
        val tickets = JSONArray()
        val params = HashMap<String, Any>()
        params["sourceFlag"] = AppConsts.APP_SOURCE
        params["shiftId"] = id.toString()
        // One entry per selected date, each with the same boarding and alighting station ids.
        for (ticket in selectedTickets) {
            val ticketObj = JSONObject()
            ticketObj.put("ticketDateStr", ticket.date)
            ticketObj.put("onStationId", onStationId)
            ticketObj.put("offStationId", offStationId)
            tickets.put(ticketObj)
        }
        params["tickets"] = tickets
        val paymentItems = JSONArray()
        val paymentItem = JSONObject()
        // The main payment line carries the chosen method and the discounted amount.
        paymentItem.put("paymentType", payType)
        paymentItem.put("money", mOrderMoney)
        paymentItems.put(paymentItem)
        // With a coupon, a second payment line is added with type 100, the coupon number and its
        // useStyle as text.
        if (mCoupon != null){
            val couponItem = JSONObject()
            couponItem.put("paymentType", "100")
            couponItem.put("money", mOrderMoney)
            couponItem.put("sourceId", mCoupon?.couponNo)
            couponItem.put("sourceProperty", mCoupon?.useStyle.toString())
            paymentItems.put(couponItem)
        }
        params["paymentItems"] = paymentItems
        val ticketApi = RetrofitFactory.getRetrofit().create(TicketApi::class.java)
        // The request runs on the IO scheduler and its result is handled on the main thread;
        // bindAutoDispose from the base activity handles disposal.
        ticketApi.createOrder(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(
                { pay ->
                    if (pay.ret == 0) {
                        payContent = pay.content
                        val payInfo: Pay.ContentBean.PayInfo? = payContent?.payInfo
                        //无需支付时直接视为支付成功
                        if (pay.content.needPay == AppConsts.NO_NEAD_PAY)
                            onSuccess(null, API_COOKIE_PAY)
                        else
                            if (pay.content.payInfo.channelType == AppConsts.WEI_XIN_PAY) {
                                WXPayHelper().pay(
                                    payInfo?.serialNumber,
                                    payInfo?.sign,
                                    payInfo?.noise,
                                    payInfo?.timesTamp
                                )
                            } else if (pay.content.payInfo.channelType == AppConsts.ZHI_FU_BAO_PAY) {
                                // The helper gets this activity as its callback and the payment
                                // cookie, so its result can reach onSuccess or onFailure.
                                PayHelper().pay(this, this, API_COOKIE_PAY, payInfo?.afterSignReq)
                            }
                    } else {
                        // A non-zero ret shows the server's message and leaves the screen as it
                        // was.
                        Toast.makeText(this, pay.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            ) { throwable -> HandlerHttpError.handlerNetError(throwable) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView, so the receiver does not outlive the activity.
        unregisterReceiver(wxPayResultReceiver)
    }
}

/*
 * Shows the user's unpaid tickets and lets them pay one again. The base list fragment loads pages
 * into datas and calls setAdapter, which binds the adapter, sets the load-more state and installs
 * a click handler that opens a payment dialog. Picking a channel calls toRePay, which asks the
 * server for signed payment data and hands it to the WeChat or Alipay helper. Alipay reports back
 * through the ApiResultCallBack methods directly, while a WeChat result arrives as a broadcast
 * that the receiver turns into the same onSuccess or onFailure calls. On success the fragment
 * opens the success screen and reloads the list from page one.
 */
package com.prireria.hydrogenbus.ui.mine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.BePayAdapter
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.Pay
import com.prireria.hydrogenbus.bean.UserTicket
import com.prireria.hydrogenbus.ui.ticket.BuyTicketSuccessActivity
import com.prireria.hydrogenbus.util.ApiResult
import com.prireria.hydrogenbus.util.ApiResultCallBack
import com.prireria.hydrogenbus.util.BasicApiResult
import com.prireria.hydrogenbus.util.PayHelper
import com.prireria.hydrogenbus.util.ViewUtil
import com.prireria.hydrogenbus.view.PayDialog
import com.prireria.hydrogenbus.wxapi.WXPayHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.tencent.mm.opensdk.modelpay.PayResp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers


class BePayTicketFragmentTicket : BaseTicketListFragment() , ApiResultCallBack {

    var mAdapter: BePayAdapter? = null
    /**
     * Set on every item child click, before the view id is checked, so onSuccess can read the
     * station names of the ticket being paid.
     */
    var ticketData: UserTicket.ContentBean.RecordsBean? = null
    var payDialog: PayDialog? = null
    /**
     * Holds the content of the last accepted repay response; onSuccess passes it to the success
     * screen.
     */
    var payContent: Pay.ContentBean? = null

    /**
     * Also tells the adapter that loading more failed, so its load-more footer stops waiting.
     */
    override fun setLoadFailed(e: Throwable?) {
        super.setLoadFailed(e)
        mAdapter?.loadMoreFail()
    }

    override fun initView(view: View?) {
        super.initView(view)
        status = AppConsts.TICKET_STATUS_BE_PAY
        mAdapter = BePayAdapter(R.layout.item_to_ride, datas)
        recyclerView?.adapter = mAdapter
        // Registered here and unregistered in onDestroy. On API 33 and above,
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        val filter = IntentFilter(AppConsts.ACTION_WXPAYRESULT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(wxPayResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity?.registerReceiver(wxPayResultReceiver, filter)
        }
    }

    override fun setAdapter(mDatas: MutableList<UserTicket.ContentBean.RecordsBean>) {
        // A new adapter is built when none exists or a pull-to-refresh is running, so a refreshed
        // first page replaces the old list. Otherwise the existing adapter is only notified of the
        // appended rows.
        if (mAdapter == null || swipeRefreshLayout?.isRefreshing!!) {
            mAdapter = BePayAdapter(R.layout.item_to_ride, datas)
            recyclerView?.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
        mAdapter?.setOnLoadMoreListener({ getData() }, recyclerView)
        // A page with fewer rows than PAGE_SIZE is treated as the last one and ends load-more. A
        // full page leaves load-more open for the next page.
        if (mDatas.size < AppConsts.PAGE_SIZE) {
            mAdapter?.loadMoreEnd()
        } else {
            mAdapter?.loadMoreComplete()
        }
        // Reassigned on every setAdapter call, so the handler always reads the current datas list.
        mAdapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, i ->
            ticketData = datas[i]
            when (view.id) {
                R.id.checkTicket -> {
                    payDialog = PayDialog(activity!!, R.style.Dialog_Transparent)
                    payDialog?.weixin?.setOnClickListener {
                        // WeChat is used only when its app is installed and supported. Otherwise a
                        // toast asks the user to install it and the dialog stays open.
                        if (WXPayHelper.isWXAppInstalledAndSupported(activity!!)) {
                            toRePay(datas[i].id, AppConsts.WEI_XIN_PAY)
                            payDialog?.dismiss()
                        } else {
                            Toast.makeText(requireActivity(), "请先安装微信", Toast.LENGTH_SHORT).show()
                        }
                    }
                    payDialog?.zhifubao?.setOnClickListener {
                        //支付宝付款
                        toRePay(datas[i].id, AppConsts.ZHI_FU_BAO_PAY)
                        payDialog?.dismiss()
                    }
                    payDialog?.show()
                }
            }
        }
    }

    override fun setHasNoTicketView(size: Int) {
        ViewUtil.setNoDatasView(noticeView!!, pageNo, size, R.mipmap.no_tickets, "您还没有任何的车票信息")
    }

    private val wxPayResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every ticket tab listens; the answer belongs to the tab on screen, where it was paid.
            if (!userVisibleHint) return
            val resp = PayResp()
            resp.fromBundle(intent.getBundleExtra(AppConsts.WXPAY_RESP))
            val result = BasicApiResult()
            // A WeChat errCode of 0 becomes result code 0, which counts as success. Any other code
            // becomes 1, with WeChat's errStr as the description.
            result.setError(if (resp.errCode == 0) 0 else 1, resp.errStr)
            if (result.isSuccess) {
                onSuccess(result, API_COOKIE_PAY)
            } else {
                onFailure(result.mResultCode, result.errorDescription, API_COOKIE_PAY)
            }
        }
    }

    /**
     * The receiver above reads this value only when a broadcast arrives, after construction has
     * finished, so declaring it later still yields 2.
     */
    private val API_COOKIE_PAY = 2

    /**
     * The id is required because of the non-null assertion. The request runs on the io scheduler
     * and its result is handled on the main thread. bindAutoDispose ties the subscription to this
     * fragment's lifecycle.
     */
    fun toRePay(id: String?, payType: String?) {
        val map = hashMapOf<String, String?>()
        map["ticketId"] = id!!
        map["paymentType"] = payType
        (RetrofitFactory.getRetrofit().create(TicketApi::class.java).repay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose()))
                .subscribe(Consumer {
                    // ret 0 means the server accepted the repay. payContent is stored before
                    // payment starts so onSuccess has it. The helper is chosen from the
                    // channelType in the response, not from the payType that was requested. If the
                    // channelType matches neither constant, nothing is launched.
                    if (it.ret == 0) {
                        payContent = it.content
                        val payInfo = payContent?.payInfo
                        if (it.content.payInfo.channelType == AppConsts.WEI_XIN_PAY) {
                            WXPayHelper().pay(
                                    payInfo?.serialNumber,
                                    payInfo?.sign, payInfo?.noise, payInfo?.timesTamp)
                        } else if (it.content.payInfo.channelType == AppConsts.ZHI_FU_BAO_PAY) {
                            // PayHelper reports its result to this fragment's onSuccess or
                            // onFailure with API_COOKIE_PAY.
                            PayHelper().pay(activity, this@BePayTicketFragmentTicket, API_COOKIE_PAY, payInfo?.afterSignReq)
                        }
                    } else {
                        Toast.makeText(requireActivity(), it.msg, Toast.LENGTH_SHORT).show()
                    }
                }, Consumer {
                    HandlerHttpError.handlerNetError(it)
                })
    }

    override fun onSuccess(ret: ApiResult?, cookie: Int) {
        // Only results tagged with the pay cookie are handled here; any other cookie is ignored.
        if (cookie == API_COOKIE_PAY) {
            //支付成功
            Toast.makeText(requireActivity(), "支付成功", Toast.LENGTH_SHORT).show()
            val intent = Intent(activity, BuyTicketSuccessActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable(AppConsts.PAY_INFO, payContent)
            intent.putExtra(AppConsts.BUNDLE, bundle)
            intent.putExtra(AppConsts.ON_STATION, ticketData?.onStationName)
            intent.putExtra(AppConsts.OFF_STATION, ticketData?.offStationName)
            startActivity(intent)
            // Setting refreshing to true before getData makes setAdapter rebuild the adapter.
            // Resetting pageNo to 1 makes the reload start from the first page, which drops the
            // ticket that was just paid.
            swipeRefreshLayout?.isRefreshing = true
            pageNo = 1
            getData()
            payDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(wxPayResultReceiver)
    }

    override fun onFailure(errCode: Int, msg: String?, cookie: Int) {
        // The error code and cookie are ignored. The message is shown, or a default failure text
        // is used when it is null.
        Toast.makeText(requireActivity(), msg ?: "支付失败", Toast.LENGTH_SHORT).show()
    }

    companion object {

        @JvmStatic
        fun newInstance(): BePayTicketFragmentTicket {
            return BePayTicketFragmentTicket()
        }
    }
}

/*
 * Lists tickets through the paging in BaseTicketListFragment and handles three row actions: a
 * confirmed refund request, re-payment when a row's status is 10, and opening CheckTicketActivity
 * when it is 20. Re-payment calls the repay endpoint, keeps the returned Pay content, and passes
 * it to WXPayHelper or PayHelper depending on the channel the server reports. WeChat results come
 * back as a broadcast caught by wxPayResultReceiver, while PayHelper calls this fragment back
 * directly with API_COOKIE_PAY. Both routes end in onSuccess or onFailure, and a successful
 * payment reloads from page 1. The receiver is registered in initView and unregistered in
 * onDestroy.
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
import com.prireria.hydrogenbus.adapter.AllTicketAdapter
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.Pay
import com.prireria.hydrogenbus.bean.UserTicket
import com.prireria.hydrogenbus.ui.ticket.BuyTicketSuccessActivity
import com.prireria.hydrogenbus.ui.ticket.CheckTicketActivity
import com.prireria.hydrogenbus.ui.ticket.RefuseActivity
import com.prireria.hydrogenbus.util.ApiResult
import com.prireria.hydrogenbus.util.ApiResultCallBack
import com.prireria.hydrogenbus.util.BasicApiResult
import com.prireria.hydrogenbus.util.PayHelper
import com.prireria.hydrogenbus.util.ViewUtil
import com.prireria.hydrogenbus.view.NoticeDialog
import com.prireria.hydrogenbus.view.PayDialog
import com.prireria.hydrogenbus.wxapi.WXPayHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.tencent.mm.opensdk.modelpay.PayResp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import kotlin.jvm.JvmStatic

class AllTicketFragmentTicket : BaseTicketListFragment(), ApiResultCallBack {
    /**
     * Built fresh on each checkTicket click for a status-10 row and kept here so onSuccess can
     * dismiss it after payment.
     */
    var payDialog: PayDialog?=null
    var mAdapter: AllTicketAdapter?=null
    /**
     * Cookie passed to PayHelper and used by the broadcast path; onSuccess reacts only to this
     * value.
     */
    private val API_COOKIE_PAY = 2
    /**
     * Set by toRePay when repay returns ret 0, before any payment starts; onSuccess forwards it to
     * the success screen.
     */
    var payContent: Pay.ContentBean?=null
    /**
     * Row from the most recent checkTicket click; onSuccess reads its station names.
     */
    var ticketData:UserTicket.ContentBean.RecordsBean?= null
    /**
     * Opens the success screen with the pay info and station names, then reloads page 1.
     */
    override fun onSuccess(ret: ApiResult?, cookie: Int) {
        when (cookie) {
            API_COOKIE_PAY -> {
                Toast.makeText(requireActivity(), "支付成功", Toast.LENGTH_SHORT).show()
                val intent = Intent(activity, BuyTicketSuccessActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable(AppConsts.PAY_INFO, payContent)
                intent.putExtra(AppConsts.BUNDLE, bundle)
                intent.putExtra(AppConsts.ON_STATION,ticketData?.onStationName)
                intent.putExtra(AppConsts.OFF_STATION,ticketData?.offStationName)
                startActivity(intent)
                // Turning the refresh indicator on before getData makes setAdapter build a new
                // adapter instead of notifying the old one, so the reloaded page replaces the old
                // rows.
                swipeRefreshLayout?.setRefreshing(true)
                pageNo = 1
                getData()
                payDialog?.dismiss()
            }
        }
    }

    /**
     * Shows the server message or a fallback text; the cookie is not checked.
     */
    override fun onFailure(errCode: Int, msg: String?, cookie: Int) {
        Toast.makeText(requireActivity(), msg ?: "支付失败", Toast.LENGTH_SHORT).show()
    }

    private val wxPayResultReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every ticket tab listens; the answer belongs to the tab on screen, where it was paid.
            if (!userVisibleHint) return
            // Rebuilds the WeChat response from the bundle that the broadcast carries.
            val resp = PayResp()
            resp.fromBundle(intent.getBundleExtra(AppConsts.WXPAY_RESP))
            val result = BasicApiResult()
            // errCode 0 becomes result code 0 and any other code becomes 1, so a non-zero response
            // ends in onFailure with code 1 and the SDK's errStr.
            if (resp.errCode == 0) {
                result.setError(0, resp.errStr)
            } else {
                // 支付失败
                result.setError(1, resp.errStr)
            }
            if (result.isSuccess) {
                // 支付成功
                onSuccess(result, API_COOKIE_PAY)
            } else {
                // 支付失败
                onFailure(result.mResultCode, result.errorDescription, API_COOKIE_PAY)
            }
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Set before any loading so requests carry this status value.
        status = "0"
        mAdapter = AllTicketAdapter(R.layout.item_to_ride, datas)
        recyclerView?.adapter = mAdapter
        val filter = IntentFilter(AppConsts.ACTION_WXPAYRESULT)
        activity?.let {
            // RECEIVER_NOT_EXPORTED exists only from API 33, so older devices use the two-argument
            // register call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.registerReceiver(wxPayResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                it.registerReceiver(wxPayResultReceiver, filter)
            }
        }
    }

    /**
     * Called with each loaded page; mDatas is that page, while the adapter is bound to the whole
     * datas list.
     */
    override fun setAdapter(mDatas: MutableList<UserTicket.ContentBean.RecordsBean>) {
        // A new adapter is created when none exists or when a refresh is reloading page 1;
        // appended pages only trigger notifyDataSetChanged.
        if (mAdapter == null || swipeRefreshLayout?.isRefreshing!!) {
            mAdapter = AllTicketAdapter(R.layout.item_to_ride, datas)
            recyclerView?.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
        // Load-more calls getData again; the base class moves pageNo forward.
        mAdapter?.setOnLoadMoreListener({ getData() }, recyclerView)
        // A short page ends paging: for example, with a page size of 10, a page of 7 rows calls
        // loadMoreEnd, while 10 rows call loadMoreComplete and allow another load.
        if (mDatas.size < AppConsts.PAGE_SIZE) {
            mAdapter?.loadMoreEnd()
        } else {
            mAdapter?.loadMoreComplete()
        }
        // i is the clicked position and indexes datas directly.
        mAdapter?.setOnItemChildClickListener { _: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int ->
            when (view!!.id) {
                R.id.applyRefund-> {
                    // Refund runs only after the dialog's OK button is pressed.
                    val dialog=NoticeDialog(activity!!, R.style.Dialog_Transparent)
                    dialog.setMessage("您确定申请退款?")
                    dialog.show()
                    dialog.okBtn.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View) {
                            refuseTicket(datas[i].id)
                            dialog.dismiss()
                        }
                    })
                }
                R.id.checkTicket -> {
                    ticketData=datas[i]
                    // Only statuses 10 and 20 act; any other status ignores the click.
                    if (datas[i].status==10){
                        payDialog=PayDialog(activity!!,R.style.Dialog_Transparent)
                        payDialog?.weixin?.setOnClickListener {
                            // WeChat is offered only when the app is installed and supported;
                            // otherwise a toast is shown and the dialog stays open.
                            if (WXPayHelper.isWXAppInstalledAndSupported(activity!!)) {
                                toRePay(datas[i].id,AppConsts.WEI_XIN_PAY)
                                payDialog?.dismiss()
                            } else {
                                Toast.makeText(requireActivity(), "请先安装微信", Toast.LENGTH_SHORT).show()
                            }
                        }
                        payDialog?.zhifubao?.setOnClickListener {
                            toRePay(datas[i].id,AppConsts.ZHI_FU_BAO_PAY)
                            payDialog?.dismiss()
                        }
                        payDialog?.show()
                    }else if (datas[i].status==20){
                        val intent = Intent(activity, CheckTicketActivity::class.java)
                        val bundle = Bundle()
                        bundle.putSerializable(AppConsts.TICKET_INFO,datas[i])
                        intent.putExtra(AppConsts.BUNDLE, bundle)
                        startActivity(intent)

                    }
                }
            }

        }
    }

    override fun setHasNoTicketView(size: Int) {
        // ViewUtil decides on the empty view from both the page number and the row count.
        ViewUtil.setNoDatasView(this.noticeView!!, pageNo, size, R.mipmap.no_tickets, "您还没有任何的车票信息")
    }

    override fun setLoadFailed(e: Throwable?) {
        super.setLoadFailed(e)
        // Also marks the adapter's load-more as failed, on top of the base handling.
        mAdapter?.loadMoreFail()
    }

    /**
     * Posts ticketId; ret 0 reloads page 1 and opens RefuseActivity, any other ret shows the
     * server message, and network errors go to HandlerHttpError.
     */
    private fun refuseTicket(id:String){
        val map= HashMap<String, String?>()
        map["ticketId"]=id
        RetrofitFactory.getRetrofit().create(TicketApi::class.java)
                .refundTicket(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(Consumer {
                    if (it.ret == 0) {
                        swipeRefreshLayout?.setRefreshing(true)
                        pageNo = 1
                        getData()
                        startActivity(Intent(mContext, RefuseActivity::class.java))
                    }else{
                        Toast.makeText(requireActivity(), it.msg!!, Toast.LENGTH_SHORT).show()
                    }
                }, Consumer {
                    HandlerHttpError.handlerNetError(it)
                })
    }

    /**
     * Requests a new payment order for the ticket with the chosen channel, then starts payment
     * with whatever the server returns.
     */
    private fun toRePay(id:String?,payType:String){
        val map=HashMap<String,String?>()
        map["ticketId"]=id!!
        map["paymentType"]=payType
        RetrofitFactory.getRetrofit().create(TicketApi::class.java)
                .repay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(Consumer {
                    if (it.ret==0){
                        this.payContent=it.content
                        // The branch follows the channel in the response, not the payType that was
                        // requested.
                        if (it.content.payInfo.channelType==AppConsts.WEI_XIN_PAY){
                            // No callback is passed here; the result arrives later through
                            // wxPayResultReceiver.
                            WXPayHelper().pay(payContent?.payInfo?.serialNumber, payContent?.payInfo?.sign,
                                    payContent?.payInfo?.noise, payContent?.payInfo?.timesTamp)

                        }else if (it.content.payInfo.channelType==AppConsts.ZHI_FU_BAO_PAY){
                            // PayHelper reports back to this fragment's onSuccess or onFailure
                            // with API_COOKIE_PAY.
                            PayHelper().pay(activity, this, API_COOKIE_PAY, payContent?.payInfo?.afterSignReq)
                        }
                    }else{
                        Toast.makeText(requireActivity(), it.msg!!, Toast.LENGTH_SHORT).show()
                    }
                },Consumer {
                    HandlerHttpError.handlerNetError(it)
                })

    }
    companion object {
        /**
         * @return A new instance of fragment AllTicketFragmentTicket.
         */
        @JvmStatic
        fun newInstance(): AllTicketFragmentTicket {
            // Takes no arguments; state is set up in initView.
            return AllTicketFragmentTicket()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initView; if the activity is already gone, nothing is
        // unregistered.
        activity?.unregisterReceiver(wxPayResultReceiver)
    }
}

/*
 * Lists the user's tickets that are still waiting to be ridden, as a paged list with a load-more
 * footer. The paging state (datas, pageNo, getData, swipeRefreshLayout) lives in
 * BaseTicketListFragment, and this class overrides its hooks to bind each page to a ToRideAdapter
 * built over that shared datas list. Each row can ask for a refund after a confirmation dialog, or
 * open its ticket in CheckTicketActivity. A successful refund sets the refreshing flag and resets
 * pageNo to 1 before reloading, so the next setAdapter call rebuilds the adapter instead of only
 * notifying it.
 */
package com.prireria.hydrogenbus.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.ToRideAdapter
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.UserTicket
import com.prireria.hydrogenbus.ui.ticket.CheckTicketActivity
import com.prireria.hydrogenbus.ui.ticket.RefuseActivity
import com.prireria.hydrogenbus.util.ViewUtil
import com.prireria.hydrogenbus.view.NoticeDialog
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ToRideTicketFragmentTicket : BaseTicketListFragment() {

    var mAdapter: ToRideAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance(): ToRideTicketFragmentTicket {
            return ToRideTicketFragmentTicket()
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        // The status is set here so the base fragment's loads request only to-ride tickets.
        status = AppConsts.TICKET_STATUS_TO_RIDE
        mAdapter = ToRideAdapter(R.layout.item_to_ride,datas)
        recyclerView?.adapter = mAdapter
    }

    override fun setHasNoTicketView(size: Int) {
        ViewUtil.setNoDatasView(noticeView!!, pageNo, size, R.mipmap.no_tickets, "您还没有任何的车票信息")
    }

     override fun setAdapter(mDatas: MutableList<UserTicket.ContentBean.RecordsBean>) {
        // The adapter is only notified during load-more; a pull-to-refresh or a reload after a
        // refund creates a fresh adapter over the same datas list.
        if(mAdapter != null && !swipeRefreshLayout!!.isRefreshing){
            mAdapter?.notifyDataSetChanged()
        }else{
            mAdapter = ToRideAdapter(R.layout.item_to_ride,this.datas)
            recyclerView?.adapter = mAdapter
        }
        // The listener is registered again on every page delivery, so the newest adapter always
        // has one.
        mAdapter?.setOnLoadMoreListener({ getData() }, recyclerView)
        // A page shorter than PAGE_SIZE means no more pages. If PAGE_SIZE were 10, a page of 7
        // ends loading and a page of 10 keeps the footer ready.
        if (mDatas.size < AppConsts.PAGE_SIZE) {
            mAdapter?.loadMoreEnd()
        } else {
            mAdapter?.loadMoreComplete()
        }
         // The index i is used directly on datas, which is the list the adapter shows.
         mAdapter?.setOnItemChildClickListener { adapter, view, i ->
             if (view.id == R.id.applyRefund){
                 val dialog = NoticeDialog(activity!!, R.style.Dialog_Transparent)
                 dialog.setMessage("您确定申请退款?")
                 dialog.show()
                 dialog.okBtn.setOnClickListener {
                     refuseTicket(datas.get(i).id)
                     dialog.dismiss()
                 }
             }else if (view.id == R.id.checkTicket){
                 val intent = Intent(activity,CheckTicketActivity::class.java)
                 val bundle = Bundle()
                 // The ticket travels as a Serializable wrapped in its own Bundle under the BUNDLE
                 // key.
                 bundle.putSerializable(AppConsts.TICKET_INFO,datas.get(i))
                 intent.putExtra(AppConsts.BUNDLE,bundle)
                 startActivity(intent)
             }
         }

    }

    private fun refuseTicket(id: String) {
        val map = HashMap<String,String>()
        map.put("ticketId",id)
        RetrofitFactory.getRetrofit()
            .create(TicketApi::class.java)
            .refundTicket(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(Consumer {
                if (it.ret ==0){
                    // The refreshing flag must be set before getData so setAdapter replaces the
                    // adapter rather than appending to it.
                    swipeRefreshLayout?.isRefreshing = true
                    pageNo = 1
                    getData()
                    startActivity(Intent(mContext,RefuseActivity::class.java))
                }else{
                    // Any ret other than 0 counts as a refusal, and the server's msg is shown as
                    // is.
                    Toast.makeText(requireActivity(),it.msg,Toast.LENGTH_SHORT).show()
                }
            }, Consumer {
                HandlerHttpError.handlerNetError(it)
            })
    }

    override fun setLoadFailed(e: Throwable?) {
        super.setLoadFailed(e)
        // The footer is switched to its failed state, which lets the user retry loading more.
        mAdapter?.loadMoreFail()
    }




}

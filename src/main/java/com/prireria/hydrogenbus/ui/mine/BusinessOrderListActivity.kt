/*
 * Shows the user's business charter orders as a paged, pull-to-refresh list. fetchData requests
 * the page numbered pageNo and, on success, either replaces or extends datas, then hands the new
 * page to setAdapter. setAdapter rebuilds or refreshes the adapter and decides whether more pages
 * may follow. Network errors go through setLoadFailed, which resets the refresh indicator,
 * load-more state and loading animation.
 */
package com.prireria.hydrogenbus.ui.mine

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.Toast

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.BusinessOrderAdapter
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.BusinessOrder
import com.prireria.hydrogenbus.ui.home.BaseListActivity
import com.prireria.hydrogenbus.util.ViewUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class BusinessOrderListActivity : BaseListActivity() {

    var mAdapter: BusinessOrderAdapter? = null
    /**
     * Backing list shared with the adapter; appended pages must land in this same list object for
     * notifyDataSetChanged to show them.
     */
    var datas: MutableList<BusinessOrder.Content.OrderList> = mutableListOf()

    override fun initView() {
        super.initView()
        initToolBar(findViewById<Toolbar>(R.id.toolbar),true,"商务包车")
        neadLoading()
        loadingDialog?.startAnim()
    }

    private fun setAdapter(mDatas: List<BusinessOrder.Content.OrderList>) {
        // A new adapter is built on the first page or during a pull-to-refresh, because a refresh
        // reassigns datas to a new list that the old adapter does not hold.
        if(mAdapter==null|| findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            mAdapter = BusinessOrderAdapter(R.layout.item_business_order, datas)
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        }else{
            // Later pages were already added to the list the adapter holds, so a change
            // notification is enough.
            mAdapter?.notifyDataSetChanged()
        }

        mAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                getData()
            }
        },findViewById<RecyclerView>(R.id.recyclerView))
        // A page shorter than PAGE_SIZE is treated as the last one, so load-more is switched off;
        // a full page leaves it enabled for another request.
        if (mDatas.size < AppConsts.PAGE_SIZE) {
            mAdapter?.loadMoreEnd()
        } else {
            mAdapter?.loadMoreComplete()
        }
    }



    override fun fetchData() {
        val map = getHashMap()
        map["pageNum"] = pageNo.toString()
        map["pageSize"] = AppConsts.PAGE_SIZE.toString()

        RetrofitFactory.getRetrofit().create(TicketApi::class.java)
            .queryBusinessList(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(Consumer {
                if (it.ret == 0) {
                    ViewUtil.setNoDatasView(noticeView!!, pageNo,it.content.records.size, R.mipmap.no_orders,"您当前暂无订单哦，快去下单吧!")
                    // The page counter moves on only after a successful response, so a failed
                    // request asks for the same page again.
                    pageNo++
                    val records = it.content.records
                    // On refresh the old rows are dropped and the new page becomes the whole list;
                    // otherwise the page is appended to what is already shown.
                    if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                        datas.clear()
                        datas = records
                    } else {
                        datas.addAll(records)
                    }
                    setAdapter(records)
                } else {
                    Toast.makeText(this,it.msg,Toast.LENGTH_SHORT).show()
                    mAdapter?.loadMoreFail()
                }
                // The refresh flag is cleared only after setAdapter, which reads it to decide
                // whether to rebuild the adapter.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                loadingDialog?.stopAnim()
            }, Consumer { e: Throwable ->
                setLoadFailed(e)
            })
    }

    /**
     * Puts the list controls back into a usable state after a network error, so the user can pull
     * to refresh or retry load-more.
     */
    private fun setLoadFailed(e: Throwable) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        HandlerHttpError.handlerNetError(e)
        mAdapter?.loadMoreFail()
        loadingDialog?.stopAnim()
    }

}

/*
 * Lists coupons in a paged, pull-to-refresh list used in two modes, chosen by the IS_FROM_MINE
 * extra. With the flag set, it shows the user's own coupons and rows are not selectable. Without
 * it, it requests only coupons usable in the current city, and tapping a row returns that coupon
 * to the caller and closes. fetchData loads the page numbered pageNo and updates datas, then
 * setAdapter rebuilds or refreshes the adapter and sets the load-more state. Network errors go
 * through setLoadFailed.
 */
package com.prireria.hydrogenbus.ui.mine

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Toast

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.CouponAdapter
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.Coupon
import com.prireria.hydrogenbus.ui.home.BaseListActivity
import com.prireria.hydrogenbus.util.ViewUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CouponListActivity : BaseListActivity() {

    var mAdapter: CouponAdapter? = null
    /**
     * The adapter is built on this list, and appended pages must go into the same object to be
     * shown.
     */
    var datas: MutableList<Coupon.Content.Record> = mutableListOf()
    /**
     * Read once in initView. It decides both which endpoint fetchData calls and whether rows can
     * be picked.
     */
    var isFromMine = false

    override fun initView() {
        super.initView()
        initToolBar(findViewById<Toolbar>(R.id.toolbar), true, "优惠券")
        neadLoading()
        loadingDialog?.startAnim()
        isFromMine = intent.getBooleanExtra(AppConsts.IS_FROM_MINE, false)

    }

    private fun setAdapter(mDatas: List<Coupon.Content.Record>) {
        // A new adapter is needed on the first page and after a refresh, because the refresh
        // replaces datas with a new list.
        if (mAdapter == null || findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            mAdapter = CouponAdapter(R.layout.item_coupon, datas)
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }

        mAdapter?.setOnLoadMoreListener(object :BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                getData()
            }
        }, findViewById<RecyclerView>(R.id.recyclerView))

        // A page shorter than PAGE_SIZE ends load-more; a full page allows another request.
        if (mDatas.size < AppConsts.PAGE_SIZE) mAdapter?.loadMoreEnd() else mAdapter?.loadMoreComplete()

        // Rows can only be picked in selection mode.
        if (!isFromMine) {
            mAdapter?.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                    val intent = Intent()
                    val bundle = Bundle()
                    // The index is taken from datas, which is the same list the adapter displays,
                    // so it points at the coupon that was tapped.
                    bundle.putSerializable(AppConsts.COUPON_INFO, datas[i])
                    intent.putExtra(AppConsts.BUNDLE, bundle)
                    // The chosen coupon goes back as a serializable value in a bundle stored under
                    // BUNDLE, with result code 1.
                    setResult(1, intent)
                    finish()
                }
            })

        }

    }


    override fun fetchData() {
        val map = getHashMap()
        val city = HydrogenBus.city
        // The city code comes from the app-wide current city and can be null when no city is set.
        map["cityCode"] = city?.cityCode
        map["pageNum"] = pageNo.toString()
        map["pageSize"] = AppConsts.PAGE_SIZE.toString()

        val request = if (isFromMine)
            RetrofitFactory.getRetrofit().create(TicketApi::class.java)
                .queryCoupon(map)//我的优惠券列表
        else
            RetrofitFactory.getRetrofit().create(TicketApi::class.java)
                .queryCouponCanUse(map)//选择可用优惠券

        request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(Consumer {
                if (it.ret == 0) {
                    ViewUtil.setNoDatasView(noticeView!!, pageNo, it.content.records.size, R.mipmap.no_coupons,"您还没有优惠券哦")
                    // The page number advances only on success, so a failed page is requested
                    // again.
                    pageNo++

                    val records = it.content.records
                    // A refresh replaces all rows with the new page, while load-more appends it.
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
                // This is cleared after setAdapter has read the refresh state to decide whether to
                // rebuild the adapter.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                loadingDialog?.stopAnim()
            }, Consumer { e: Throwable ->
                setLoadFailed(e)
            })
    }

    /**
     * Resets the refresh indicator, load-more state and loading animation so that the list can be
     * retried after a network error.
     */
    private fun setLoadFailed(e: Throwable) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        HandlerHttpError.handlerNetError(e)
        mAdapter?.loadMoreFail()
        loadingDialog?.stopAnim()
    }
}

/*
 * Shows a paged ticket list. The first time it becomes visible it starts a loading animation and
 * schedules a fetch, and pull-to-refresh resets to page 1 and schedules the same fetch. fetchData
 * asks TicketApi on an IO thread, handles the reply on the main thread, and passes each page to
 * the subclass hooks setHasNoTicketView and setAdapter.
 */
package com.prireria.hydrogenbus.ui.mine

import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.UserTicket
import com.prireria.hydrogenbus.view.DefaultView
import com.common.wangchong.commonutils.base.BaseFragment
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class BaseTicketListFragment : BaseFragment() {

    var noticeView: DefaultView? = null
    var recyclerView: RecyclerView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * One-based page number sent as pageNum; it moves forward only after a reply with ret 0.
     */
    var pageNo = 1
    /**
     * Sent as the status filter unless it equals "0", which sends no filter.
     */
    var status: String = "20"
    var datas = mutableListOf<UserTicket.ContentBean.RecordsBean>()

    var isFirstToUesr = true


    override fun attachLayoutId() = layoutId()

    override fun initView(view: View?) {
        noticeView = view?.findViewById(R.id.defaultView)
        swipeRefreshLayout = view?.findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.setOnRefreshListener {
            pageNo = 1
            getData()
        }
        recyclerView = view?.findViewById(R.id.recyclerView)

    }

    override fun initData() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loads only on the first visible call; clearing isFirstToUesr stops later visibility
        // changes from reloading.
        if (isVisibleToUser && isFirstToUesr) {
            Handler().post {
                neadLoading()
                loadingDialog.startAnim()
            }
            getData()
            isFirstToUesr = false
        }

    }

    open fun getData() {
        // Both the first load and pull-to-refresh wait AppConsts.REFRESH_TIME before fetching.
        Handler().postDelayed({
            fetchData()
        }, AppConsts.REFRESH_TIME)
    }

    open fun fetchData() {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNo.toString()
        map["pageSize"] = AppConsts.PAGE_SIZE.toString()
        // "0" means all tickets, so no status filter is sent
        if ("0" != status) {
            map["status"] = status
        }
        RetrofitFactory.getRetrofit().create(TicketApi::class.java).queryTickets(map)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).`as`(bindAutoDispose())
            .subscribe({
                if (it.ret == 0) {
                    val size = it.content.records.size
                    setHasNoTicketView(size)
                    pageNo++
                    val mDatas = it.content.records
                    // A refresh still in progress means this reply is page 1 again, so datas is
                    // replaced by the new records. Otherwise they are appended, so two pages of 10
                    // give 20.
                    if (swipeRefreshLayout?.isRefreshing!!) {
                        datas.clear()
                        datas = mDatas
                    } else {
                        datas.addAll(mDatas)
                    }
                    // Gets only this page's records, not the whole datas list.
                    setAdapter(mDatas)
                } else {
                    Toast.makeText(requireActivity(), it.msg, Toast.LENGTH_SHORT).show()
                }
                // Runs after both ret 0 and the error toast, so the indicators always stop once a
                // reply arrives.
                loadingDialog.stopAnim()
                swipeRefreshLayout?.isRefreshing = false
            }, {
                setLoadFailed(it)
            })
    }

    protected open fun setAdapter(mDatas: MutableList<UserTicket.ContentBean.RecordsBean>) {

    }

    protected open fun layoutId(): Int {
        return R.layout.fragment_base_list
    }

    protected open fun setHasNoTicketView(size: Int) {

    }

    /**
     * The request failed, so it stops the same indicators as the success path and then hands the
     * error to HandlerHttpError.
     */
    open fun setLoadFailed(e: Throwable?) {
        loadingDialog.stopAnim()
        swipeRefreshLayout?.isRefreshing = false
        HandlerHttpError.handlerNetError(e)
    }


}

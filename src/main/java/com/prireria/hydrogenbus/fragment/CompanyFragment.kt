/*
 * Shows the company shuttle lines as a paged list and lets the user open a line's details or start
 * buying a ticket for it. Each page of rows arrives through setAdapter, which refreshes the
 * adapter and sets the load-more state from the page size. Tapping the buy button runs two
 * requests in a fixed order: the line stations first, then the calendar fares. The result of the
 * first is kept in lineInfo for the second. A ticket screen opens only when both requests return
 * ret 0.
 */
package com.prireria.hydrogenbus.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.CompanyBusLineAdapter
import com.prireria.hydrogenbus.api.BusLineApi
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.CompanyBusLine
import com.prireria.hydrogenbus.bean.LineStation
import com.prireria.hydrogenbus.ui.line.LineInfoActivity
import com.prireria.hydrogenbus.ui.ticket.BuyTicketActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory

import io.reactivex.functions.Consumer

import kotlin.jvm.JvmStatic

/**
 * Argument keys. The line type is stored as a string and parsed to an Int in onCreate.
 */
private const val LINE_TYPE = "line_type"
private const val ARG_PARAM2 = "param2"

/**
 * 企业班车线路列表
 */
class CompanyFragment : CompanyFerryFragment() {

    var mAdapter : CompanyBusLineAdapter? = null
    private var param2: String? = null
    /**
     * Set by the station request and read later when the purchase intent is built, so it holds the
     * station result of the latest successful buy tap.
     */
    var lineInfo: LineStation? = null
    /**
     * Shift of the row whose buy button was tapped last; the calendar request reuses it.
     */
    var shiftId = 0

    override fun initView(view: View?) {
        super.initView(view)
        // The adapter wraps the inherited datas list itself, so click positions can index datas
        // directly.
        mAdapter = CompanyBusLineAdapter(R.layout.item_company_line, datas)
        recyclerView?.adapter = mAdapter
        neadLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The line_type argument must hold a decimal integer string, such as "2", or parsing
            // fails.
            lineType = it.getString(LINE_TYPE)!!.toInt()
            param2 = it.getString(ARG_PARAM2)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param lineType Line type.
         * @param param2 Parameter 2.
         * @return A new instance of fragment CompanyFragment.
         */
        @JvmStatic
        fun newInstance(lineType: String, param2: String) =
                CompanyFragment().apply {
                    arguments = Bundle().apply {
                        putString(LINE_TYPE, lineType)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    override fun setAdapter(mDatas: List<CompanyBusLine.ContentBean.RecommendShiftsBean>) {
        // A pull-to-refresh or a first call gets a fresh adapter on datas. A load-more call only
        // notifies the existing adapter, because the new rows are already in datas.
        if (mAdapter == null || swipeRefreshLayout?.isRefreshing!!) {
            mAdapter = CompanyBusLineAdapter(R.layout.item_company_line, datas)
            recyclerView?.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
        // This calls the inherited no-argument getData for the next page, not the private
        // getData(Int) below.
        mAdapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { getData() }, recyclerView)
        // A page shorter than AppConsts.PAGE_SIZE is taken as the last one, so load-more stops. A
        // full page leaves it open for another request.
        if (mDatas.size < AppConsts.PAGE_SIZE) {
            mAdapter?.loadMoreEnd()
        } else {
            mAdapter?.loadMoreComplete()
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            // 点击进入线路详情
            val bean = datas[position]
            val intent = Intent(activity, LineInfoActivity::class.java)
            intent.putExtra(AppConsts.SHIFT_ID, bean.id)
            intent.putExtra(AppConsts.SHIFT_TYPE, lineType)
            startActivity(intent)
        }
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.toBuy -> {
                    // 立即购买
                    loadingDialog.startAnim()
                    // Kept in a field so getCalendarTicket asks for the same shift after the
                    // station request returns.
                    shiftId = datas[position].id
                    getData(shiftId)
                }
            }
        }
    }

    override val searchLineType: Int
        get() = lineType

    override fun setLoadFailed(e: Throwable?) {
        super.setLoadFailed(e)
        mAdapter?.loadMoreFail()
    }

    /**
     * First step of buying: fetches the stations of the given shift. Only a ret of 0 moves on to
     * the fare request, and the loading animation keeps running until that request ends.
     */
    private fun getData(id: Int) {
        val map = hashMap
        map["shiftId"] = id.toString()
        val retrofit = RetrofitFactory.getRetrofit()
        val api = retrofit.create(BusLineApi::class.java)
        api.lineStation(map)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(Consumer { lineStation: LineStation? ->
                    if (lineStation?.ret == 0) {
                        // Must be set before getCalendarTicket, whose success handler puts
                        // lineInfo into the BuyTicketActivity intent.
                        this.lineInfo = lineStation
                        getCalendarTicket(shiftId)
                    } else {
                        // A non-zero ret ends the flow here, so the animation is stopped and the
                        // server message is shown.
                        loadingDialog.stopAnim()
                        Toast.makeText(requireActivity(), lineStation!!.msg, Toast.LENGTH_SHORT).show()
                    }
                }, Consumer<Throwable> { throwable: Throwable? ->
                    loadingDialog.stopAnim()
                    HandlerHttpError.handlerNetError(throwable)
                })
    }

    /**
     * 查询班次日历票价
     */
    private fun getCalendarTicket(id : Int) {
        val map = hashMap
        map["shiftId"] = id.toString()
        val retrofit = RetrofitFactory.getRetrofit()
        val api = retrofit.create(TicketApi::class.java)
        api.getCalendar(map)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(Consumer {
                // Stopped first, so both outcomes of this last request clear the loading
                // animation.
                loadingDialog.stopAnim()
                if (it.ret == 0) {
                    // 设置票价
                    HydrogenBus.tickets = it.content
                    // 进入购买页面
                    val intent = Intent(activity, BuyTicketActivity::class.java)
                    // The station result travels as a Serializable inside a nested bundle under
                    // AppConsts.BUNDLE, and the fares travel through HydrogenBus.tickets.
                    val bundle = Bundle()
                    bundle.putSerializable(AppConsts.SHIFT_INFO, this.lineInfo)
                    intent.putExtra(AppConsts.BUNDLE, bundle)
                    intent.putExtra(AppConsts.SHIFT_TYPE, lineType)
                    startActivity(intent)
                } else {
                    Toast.makeText(requireActivity(), it.msg, Toast.LENGTH_SHORT).show()
                }
            }, Consumer {
                // Network errors in either step stop the animation and go to HandlerHttpError.
                loadingDialog.stopAnim()
                HandlerHttpError.handlerNetError(it)
            })
    }
}

/*
 * Shows a screen where the user picks start and end points to search shuttle shifts, and below it
 * a paged list of online shifts for the current city. Place-picker results come back through
 * onActivityResult and fill the coordinate fields that searchLine sends. A successful search opens
 * the results screen with the response and both endpoints. The list loads, after a delay, the
 * first time the fragment becomes visible and on each pull-to-refresh; it puts history shifts,
 * flagged as usual, ahead of recommended ones and hands the page to setAdapter. pageNo is shared
 * by the refresh listener, fetchData and the empty-view check.
 */
package com.prireria.hydrogenbus.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.BusLineApi
import com.prireria.hydrogenbus.bean.CompanyBusLine
import com.prireria.hydrogenbus.bean.SearchShift
import com.prireria.hydrogenbus.ui.line.PoiSearchActivity
import com.prireria.hydrogenbus.ui.line.SearchResultActivity
import com.prireria.hydrogenbus.util.ViewUtil
import com.prireria.hydrogenbus.view.DefaultView
import com.common.wangchong.commonutils.base.BaseFragment
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.find
import org.jetbrains.anko.textColor

/**
 * Open so subclasses can supply setAdapter and searchLineType; the base versions do nothing and
 * return 0.
 */
open class CompanyFerryFragment  : BaseFragment(){

    var noticeView: DefaultView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    /**
     * Holds every loaded page: a refresh replaces it with the new page, and any other load appends
     * to it.
     */
    var datas: MutableList<CompanyBusLine.ContentBean.RecommendShiftsBean> = ArrayList() //班车列表

    /**
     * Starts at 1, is reset to 1 on pull-to-refresh and is incremented after each successful page,
     * so it always names the next page to request.
     */
    var pageNo = 1 //分页索引

    /**
     * 0.0 marks an endpoint that has not been picked yet; the search click checks only the
     * latitudes against it.
     */
    var startLat: Double = 0.0
    var startLon: Double = 0.0
    var endLat: Double = 0.0
    var endLon: Double = 0.0

    var startAddress: TextView? = null
    var endAddress: TextView? = null
    var lineType : Int = 0

    /**
     * Cleared after the first load triggered by visibility, so later visibility changes do not
     * reload.
     */
    var isFirstToUesr = true
    open val searchLineType : Int
        get() = 0

    override fun attachLayoutId(): Int? = R.layout.fragment_company

    override fun initData() {
    }

    override fun initView(view: View?) {
        noticeView = view?.find<DefaultView>(R.id.defaultView)
        swipeRefreshLayout = view?.find<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Resetting pageNo makes the request start again from the first page; the spinner is still
        // showing when the response arrives, which is how fetchData knows to replace rather than
        // append.
        swipeRefreshLayout?.setOnRefreshListener {
            pageNo = 1
            getData()
        }

        recyclerView = view?.find<RecyclerView>(R.id.rv)
        startAddress = view?.find<TextView>(R.id.startAddress)
        endAddress = view?.find<TextView>(R.id.endAddress)

        //查线
        view?.find<TextView>(R.id.search)?.setOnClickListener {
            // A point whose latitude is exactly 0.0 counts as unset, so the start point is checked
            // before the end point and the search runs only when both are set.
            if (startLat == 0.0){
                Toast.makeText(requireActivity(),"请输入起点",Toast.LENGTH_SHORT).show()
            }else if (endLat == 0.0){
                Toast.makeText(requireActivity(),"请输入终点",Toast.LENGTH_SHORT).show()
            }else{
                searchLine()
            }
        }

        //设置起点
        startAddress?.setOnClickListener {
            // The request code tells onActivityResult which address the picked place fills.
            startActivityForResult(Intent(activity, PoiSearchActivity::class.java), AppConsts.startAddress_result)
        }

        //设置终点
        endAddress?.setOnClickListener {
            startActivityForResult(Intent(activity, PoiSearchActivity::class.java), AppConsts.endAddress_result)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val address = data.getStringExtra(AppConsts.SEARCH_ADDRESS)
            val lat = data.getDoubleExtra(AppConsts.SEARCH_LAT,0.0)
            val lng = data.getDoubleExtra(AppConsts.SEARCH_LNG,0.0)

            // startAddress_result sets the start point and endAddress_result the end point; only
            // result code 1 from the picker is accepted.
            if (requestCode == AppConsts.startAddress_result && resultCode == 1){
                startAddress?.text = address
                startLat = lat
                startLon = lng
                // Switches the text to the normal colour once a point is chosen; the !! throws if
                // the fragment has no activity.
                startAddress?.textColor = activity?.resources?.getColor(R.color.text_333)!!
            }else if (requestCode == AppConsts.endAddress_result && resultCode == 1){
                endAddress?.text = address
                endLat = lat
                endLon = lng
                endAddress?.textColor = activity?.resources?.getColor(R.color.text_333)!!
            }
        }
    }

    /**
     * 线路
     */
    private fun searchLine() {
        val param = HashMap<String, String>()
        // The !! throws if no city has been set.
        param["cityCode"] = HydrogenBus.city?.cityCode!!
        param["lineType"] = lineType.toString()
        param["startLat"] = startLat.toString()
        param["startLon"] = startLon.toString()
        param["endLat"] = endLat.toString()
        param["endLon"] = endLon.toString()

        RetrofitFactory.getRetrofit().create(BusLineApi::class.java)
                .searchShift(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose<SearchShift>())
                .subscribe({ bus ->
                    if (bus.ret == 0) {
                        val intent = Intent(activity, SearchResultActivity::class.java)
                        val bundle = Bundle()
                        bundle.putSerializable(AppConsts.SEARCH_LINE, bus)

                        intent.putExtra(AppConsts.BUNDLE, bundle)
                        intent.putExtra("startLat", startLat)
                        intent.putExtra("startLon", startLon)
                        intent.putExtra("endLat", endLat)
                        intent.putExtra("endLon", endLon)
                        intent.putExtra("startAddress", startAddress?.text)
                        intent.putExtra("endAddress", endAddress?.text)
                        // Subclasses decide this value through their override of searchLineType.
                        intent.putExtra(AppConsts.SHIFT_TYPE, searchLineType)

                        startActivity(intent)
                    } else {
                        Toast.makeText(requireActivity(),bus.msg,Toast.LENGTH_SHORT).show()
                    }
                }) { throwable -> HandlerHttpError.handlerNetError(throwable) }

    }

    open fun setAdapter(mDatas: List<CompanyBusLine.ContentBean.RecommendShiftsBean>) {
    }

    open fun getData() {
        // Waits REFRESH_TIME milliseconds before fetching; the Handler posts to the Looper of the
        // thread that calls getData.
        Handler().postDelayed({
            fetchData()
        }, AppConsts.REFRESH_TIME)
    }

    /**
     * 公司引流线路
     */
    private fun fetchData(){

        val param = HashMap<String, String>()
        param["pageSize"] = AppConsts.PAGE_SIZE.toString()
        param["pageNum"] = pageNo.toString()
        param["cityCode"] = HydrogenBus.city?.cityCode!!
        param["lineType"] = lineType.toString()
        param["shiftStatus"] = AppConsts.ON_LINE.toString()

        RetrofitFactory.getRetrofit().create(BusLineApi::class.java)
                .shiftLine(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose<CompanyBusLine>())
                .subscribe({ bus ->
                    if (bus.ret == 0) {

                        // Counted before pageNo++, so ViewUtil gets the number of the page just
                        // requested together with its item count. For example, a first page with
                        // no history and no recommended shifts passes pageNo 1 and 0.
                        val hasNum = bus.content.historyShifts.size + bus.content.recommendShifts.size
                        hasNoLine(hasNum)

                        pageNo++

                        val mDatas = ArrayList<CompanyBusLine.ContentBean.RecommendShiftsBean>()

                        for (history in bus.content.historyShifts) {
                            // Only history shifts get this flag, and they go ahead of the
                            // recommended ones in the page.
                            history.isUsualy = true //是常用
                        }

                        mDatas.addAll(bus.content.historyShifts)

                        mDatas.addAll(bus.content.recommendShifts)

                        // The refresh state decides between replacing and appending. For example,
                        // a refresh returning 5 items makes datas those 5, and a following page of
                        // 5 brings it to 10.
                        if (swipeRefreshLayout!!.isRefreshing) {
                            datas.clear()
                            datas = mDatas
                        } else {
                            datas.addAll(mDatas)
                        }

                        // Only the page just fetched is passed, not the accumulated datas.
                        setAdapter(mDatas)

                    } else {
                        Toast.makeText(requireActivity(),bus.msg,Toast.LENGTH_SHORT).show()
                    }
                    // Runs after both success and a non-zero ret to stop the spinner; network
                    // errors go to setLoadFailed instead.
                    swipeRefreshLayout?.isRefreshing = false
                }) { throwable -> setLoadFailed(throwable) }

    }

    private fun hasNoLine(num: Int) {
        // The !! throws if initView has not found the default view.
        ViewUtil.setNoDatasView(noticeView!!, pageNo, num, R.mipmap.no_lines, "目前暂无任何路线信息")
    }

    open fun setLoadFailed(throwable: Throwable?) {
        swipeRefreshLayout?.isRefreshing = false
        HandlerHttpError.handlerNetError(throwable)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser){
            // Hosts that call setUserVisibleHint trigger the first load here, and only the first
            // time the fragment is shown.
            if (isFirstToUesr) {
                getData()
                isFirstToUesr = false
            }
        }
    }

}

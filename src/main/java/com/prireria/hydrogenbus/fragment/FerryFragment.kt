/*
 * Shows the ferry lines as a paged list, and tapping a row opens that line's detail screen. The
 * line type comes from the fragment arguments and is also returned as the search line type. Each
 * page passes through setAdapter, which rebuilds or notifies the adapter and sets the load-more
 * state.
 */
package com.prireria.hydrogenbus.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.FerryBusLineAdapter
import com.prireria.hydrogenbus.bean.CompanyBusLine
import com.prireria.hydrogenbus.ui.line.LineInfoActivity
import com.chad.library.adapter.base.BaseQuickAdapter

import kotlin.jvm.JvmStatic

/**
 * Argument keys. The line type is stored as a string and parsed in onCreate.
 */
private const val LINE_TYPE = "line_type"
private const val ARG_PARAM2 = "param2"

/**
 * 摆渡线路列表
 */
class FerryFragment : CompanyFerryFragment() {

    var mAdapter : FerryBusLineAdapter? = null
    private var param2: String? = null

    override fun initView(view: View?) {
        super.initView(view)
        mAdapter = FerryBusLineAdapter(R.layout.item_ferry_line, datas)
        recyclerView?.adapter = mAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The line_type argument must be a decimal integer string, or parsing fails.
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
         * @return A new instance of fragment FerryFragment.
         */
        @JvmStatic
        fun newInstance(lineType: String, param2: String) =
            FerryFragment().apply {
                arguments = Bundle().apply {
                    putString(LINE_TYPE, lineType)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun setAdapter(mDatas: List<CompanyBusLine.ContentBean.RecommendShiftsBean>) {
        // A refresh or the first page gets a new adapter on datas. A load-more page only notifies,
        // since datas already holds the added rows.
        if (mAdapter == null || swipeRefreshLayout?.isRefreshing!!) {
            mAdapter = FerryBusLineAdapter(R.layout.item_ferry_line, datas)
            recyclerView?.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
        // Reaching the end of the list calls the inherited getData for the next page.
        mAdapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { getData() }, recyclerView)
        // A page with fewer rows than AppConsts.PAGE_SIZE ends load-more, while a full page allows
        // another.
        if (mDatas.size < AppConsts.PAGE_SIZE) {
            mAdapter?.loadMoreEnd()
        } else {
            mAdapter?.loadMoreComplete()
        }
        // Only the row click is wired here. The position indexes datas, the same list the
        // adapter was built on.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            // 点击进入线路详情
            val bean = datas[position]
            val intent = Intent(activity, LineInfoActivity::class.java)
            intent.putExtra(AppConsts.SHIFT_ID, bean.id)
            intent.putExtra(AppConsts.SHIFT_TYPE, lineType)
            startActivity(intent)
        }
    }

    /**
     * After the inherited failure handling, the adapter's load-more is marked failed.
     */
    override fun setLoadFailed(e: Throwable?) {
        super.setLoadFailed(e)
        mAdapter?.loadMoreFail()
    }

    /**
     * Reports the line type from the arguments.
     */
    override val searchLineType: Int
        get() = lineType
}

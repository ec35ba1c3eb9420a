/*
 * Lists the shifts from a search result that is passed in the launching intent, and gives the
 * adapter the start and end points and the shift type. Tapping a row opens LineInfoActivity for
 * that shift and passes the same shift type along.
 */
package com.prireria.hydrogenbus.ui.line

import android.content.Intent
import android.os.Bundle

import com.baidu.mapapi.model.LatLng
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.SearchShiftAdapter
import com.prireria.hydrogenbus.bean.SearchShift
import com.common.wangchong.commonutils.base.BaseActivity
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
    }

    override fun initView() {
        initToolBar(toolbar, true, "查询结果")
    }

    override fun initData() {
        // Defaults to 0 when the caller did not set a shift type.
        val shiftType = intent.getIntExtra(AppConsts.SHIFT_TYPE, 0)
        //出发点
        val startLat = intent.getDoubleExtra("startLat", 0.0)
        // Coordinates that were not sent default to 0.0, so the adapter then receives the point
        // (0.0, 0.0).
        val startLon = intent.getDoubleExtra("startLon", 0.0)
        val endLat = intent.getDoubleExtra("endLat", 0.0)
        val endLon = intent.getDoubleExtra("endLon", 0.0)

        val startAddress = intent.getStringExtra("startAddress")
        val endAddress = intent.getStringExtra("endAddress")
        val bundleExtra = intent.getBundleExtra(AppConsts.BUNDLE)
        // The launching intent must carry this bundle with a SearchShift in it, or this line
        // throws.
        val searchShift = bundleExtra.getSerializable(AppConsts.SEARCH_LINE) as SearchShift
        val records = searchShift.content.records
        val startLatLng = LatLng(startLat, startLon)
        val endLatLng = LatLng(endLat, endLon)
        val adapter = SearchShiftAdapter(R.layout.item_search_result, records, startLatLng, endLatLng, startAddress, endAddress, shiftType)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, LineInfoActivity::class.java)
            // The id is read from the same records list the adapter shows, so the position maps to
            // the tapped row.
            intent.putExtra(AppConsts.SHIFT_ID, searchShift.content.records[position].id)
            intent.putExtra(AppConsts.SHIFT_TYPE, shiftType)
            startActivity(intent)
        }
    }
}

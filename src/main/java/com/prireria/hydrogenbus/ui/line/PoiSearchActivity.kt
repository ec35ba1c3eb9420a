/*
 * Lets the user pick a place and returns its name and coordinates to the calling screen. The place
 * can come from a keyword search within the current city, from the fixed current-location row or
 * from a saved history entry. Each text change starts a search whose results arrive later in
 * onGetPoiResult, which replaces the list's adapter; clearing the text puts the history adapter
 * back. searchString is shared by the text watcher, the cancel button and the result callback, so
 * a result that arrives after the box was cleared is dropped. poiSearch is created in initView and
 * released in onDestroy.
 */
package com.prireria.hydrogenbus.ui.line

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.WindowManager

import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.HistorySearchAdapter
import com.prireria.hydrogenbus.adapter.PoiSearchAdapter
import com.prireria.hydrogenbus.bean.Location
import com.prireria.hydrogenbus.db.SearchHistoryDao
import com.prireria.hydrogenbus.view.NoticeDialog
import com.common.wangchong.commonutils.base.BaseActivity
import kotlinx.android.synthetic.main.activity_poi_search.*
import kotlinx.android.synthetic.main.item_poi_search.view.*

class PoiSearchActivity : BaseActivity(), OnGetPoiSearchResultListener {

    // Stays null until initView runs, and the safe calls skip searching while it is null.
    private var poiSearch: PoiSearch? = null
    // Holds the latest result list so that a clicked position is looked up in the same list the
    // adapter shows.
    private var mData: List<PoiInfo> = ArrayList()

    private val mEditTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.isNotEmpty()) {
                // Every change that leaves text in the box starts a new search for the first page
                // in the current city. Results come back through onGetPoiResult, not from this
                // call.
                poiSearch?.searchInCity(PoiCitySearchOption()
                        .city(HydrogenBus.city?.cityName)
                        .keyword(s.toString())
                        .pageNum(0))
                // Recording the query lets onGetPoiResult check whether the box still holds text
                // when a result arrives.
                searchString = s.toString()
            } else {
                // Empty text brings back the history list, and a search still pending is not
                // shown. Clearing the box therefore always returns to history.
                searchString = ""
                showSearchHistorys()
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable) {
        }
    }
    // An empty value means the history list should stay on screen, and incoming results are then
    // ignored.
    var searchString: String = ""

    override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {
    }

    override fun onGetPoiDetailResult(result: PoiDetailResult?) {
    }

    override fun onGetPoiResult(result: PoiResult?) {
        // A null or failed result, or one that comes after the box was cleared, leaves the list on
        // screen unchanged.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && searchString.isNotEmpty()) {
            mData = result.allPoi
            val adapter = PoiSearchAdapter(R.layout.item_poi_search, mData)
            recyclerView.adapter = adapter
            // A clicked result is saved to search history before it is returned, so it is listed
            // in history the next time this screen opens.
            adapter.setOnItemClickListener { _, _, position ->
                val info = mData[position]
                val dao = SearchHistoryDao(this)
                val name = info.name
                val lat = info.location.latitude
                val lng = info.location.longitude
                dao.add(Location(name, info.address, lat, lng))
                backData(name, lat, lng)
            }

        }
    }

    // Sends the place back with result code 1 and closes this screen. The name may be null, for
    // example when the current address is not known.
    fun backData(name: String?, lat: Double, lng: Double) {
        val intent = Intent()
        intent.putExtra(AppConsts.SEARCH_ADDRESS, name)
        intent.putExtra(AppConsts.SEARCH_LAT, lat)
        intent.putExtra(AppConsts.SEARCH_LNG, lng)
        setResult(1, intent)
        finish()
    }

    override fun initView() {
        initToolBar(toolbar, true, "搜索")
        // The listener is registered before the text watcher is attached, so no search can start
        // without a receiver for its result.
        poiSearch = PoiSearch.newInstance()
        poiSearch?.setOnGetPoiSearchResultListener(this)
        search.addTextChangedListener(mEditTextWatcher)
    }

    override fun initData() {
        showSearchHistorys()
        cancel.setOnClickListener {
            // Clearing the text fires the watcher with empty text, and the watcher then restores
            // the history list.
            search.text.clear()
            searchString = ""

        }
    }


    // Rebuilds the history list from the database on every call. It always adds a current-location
    // header, and adds a delete footer only when history exists.
    fun showSearchHistorys() {
        val dao = SearchHistoryDao(this)
        val historys = dao.all
        val mAdapter = HistorySearchAdapter(R.layout.item_poi_search, historys)
        val view = LayoutInflater.from(this).inflate(R.layout.item_poi_search, null)
        view.leftImage.setImageResource(R.mipmap.my_location)
        view.name.text = "我的位置"
        view.address.text = HydrogenBus.mCurrentAddress
        view.setOnClickListener {
            // The header row returns the app-wide current address and coordinates rather than a
            // stored entry.
            backData(HydrogenBus.mCurrentAddress, HydrogenBus.mCurrentLat, HydrogenBus.mCurrentLng)
        }
        mAdapter.addHeaderView(view)
        recyclerView.adapter = mAdapter
        if (historys.size > 0) {
            val footView = LayoutInflater.from(this).inflate(R.layout.search_foot_view, null)
            mAdapter.addFooterView(footView)
            footView.setOnClickListener {
                val dialog = NoticeDialog(this, R.style.Dialog_Transparent)
                dialog.setMessage(R.string.delete_search_history)
                dialog.okBtn.setOnClickListener {
                    dao.delete()
                    // Clearing the in-memory list along with the database lets
                    // notifyDataSetChanged show an empty list without reloading.
                    historys.clear()
                    mAdapter.removeFooterView(footView)
                    mAdapter.notifyDataSetChanged()
                    dialog.dismiss()
                }
                dialog.show()
            }

        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val location = historys[position]
            val name = location.name
            val lat = location.lat
            val lng = location.lng
            backData(name, lat, lng)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poi_search)
        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the search object when the screen is destroyed.
        poiSearch?.destroy()
    }
}

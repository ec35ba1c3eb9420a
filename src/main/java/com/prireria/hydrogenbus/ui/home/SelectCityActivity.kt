/*
 * Shows the cities held in HydrogenBus.mCitys, with the saved current city name above the list.
 * Tapping a row copies that row's name and code into the shared HydrogenBus.city, then returns
 * AppConsts.SELECT_CITY as the result code. The caller therefore reads the choice from the shared
 * object, not from a result Intent.
 */
package com.prireria.hydrogenbus.ui.home

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.SelectCityAdapter
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.utils.SPUtil

class SelectCityActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_city)
    }

    override fun initData() {
    }

    override fun initView() {
        initToolBar(findViewById<Toolbar>(R.id.toolbar), true, "城市")
        val adapter = SelectCityAdapter(R.layout.item_select_city, HydrogenBus.mCitys)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter

        //当前城市显示
        val cityName: String = SPUtil.getInstance(this).read(AppConsts.CITY_NAME,"")
        findViewById<TextView>(R.id.currentCity).text = cityName


        adapter.setOnItemClickListener { adapter, view, position ->
            HydrogenBus.city?.cityName = HydrogenBus.mCitys?.get(position)?.cityName
            HydrogenBus.city?.cityCode = HydrogenBus.mCitys?.get(position)?.cityCode
            // No Intent data is attached, so only the result code tells the caller that a city was
            // picked.
            setResult(AppConsts.SELECT_CITY)
            finish()
        }
    }
}

package com.prireria.hydrogenbus.ui.home

import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.view.DefaultView
import com.common.wangchong.commonutils.base.BaseActivity

/**
 * 封装一些列表需要的方法
 */
abstract class BaseListActivity : BaseActivity() {

    var pageNo = 1
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_list)
    }

    var noticeView: DefaultView? = null
    override fun initView() {
        noticeView = findViewById(R.id.defaultView)

        getData()
    }

    override fun initData() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Pull-to-refresh always restarts from the first page before reloading.
            pageNo = 1
            getData()
        }
    }

    fun getData() {

        // The handler is bound to the main looper, so fetchData runs there after
        // AppConsts.REFRESH_TIME ms. Each call posts its own delayed run; destroy drops them.
        handler.postDelayed({
            fetchData()
        }, AppConsts.REFRESH_TIME)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    abstract fun fetchData()
}

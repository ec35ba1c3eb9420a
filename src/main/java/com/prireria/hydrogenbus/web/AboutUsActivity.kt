/*
 * Points the shared web screen at AppConsts.ABOUT_US_URL and gives its toolbar a fixed title.
 */
package com.prireria.hydrogenbus.web

import android.support.v7.widget.Toolbar
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R

class AboutUsActivity : BaseWebActivity() {
    override fun setURL() {
        super.url = AppConsts.ABOUT_US_URL
    }

    override fun initData() {
        initToolBar(findViewById<Toolbar>(R.id.toolbar), true, "关于我们")
    }
}

/*
 * Points the shared web screen at AppConsts.HELP_CENTER and gives its toolbar a fixed title. All
 * loading behaviour comes from the base class.
 */
package com.prireria.hydrogenbus.web

import android.support.v7.widget.Toolbar
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R

class HelpCenterActivity: BaseWebActivity() {
    override fun setURL() {
        super.url = AppConsts.HELP_CENTER
    }
    override fun initData() {
        initToolBar(findViewById<Toolbar>(R.id.toolbar), true, "帮助中心")

    }
}

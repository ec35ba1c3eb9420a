/*
 * Points the shared web screen at AppConsts.APP_ARGREEMENT and gives its toolbar a fixed title.
 * All loading behaviour comes from the base class.
 */
package com.prireria.hydrogenbus.web

import android.support.v7.widget.Toolbar
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R

class UserAgreementActivity:BaseWebActivity(){
    override fun setURL() {
        super.url = AppConsts.APP_ARGREEMENT
    }
    override fun initData() {
        initToolBar(findViewById<Toolbar>(R.id.toolbar), true, "用户协议")
    }
}

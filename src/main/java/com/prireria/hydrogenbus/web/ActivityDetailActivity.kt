/*
 * Takes both the page URL and the toolbar title from the launching Intent extras, so one screen
 * can show many different pages.
 */
package com.prireria.hydrogenbus.web

import android.support.v7.widget.Toolbar
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R

class ActivityDetailActivity:BaseWebActivity(){
    override fun setURL() {
        super.url = intent.getStringExtra(AppConsts.ACTIVITY_URl)
    }
    override fun initData() {
        initToolBar(findViewById<Toolbar>(R.id.toolbar), true, intent.getStringExtra(AppConsts.ACTIVITY_TITLE))
    }
}

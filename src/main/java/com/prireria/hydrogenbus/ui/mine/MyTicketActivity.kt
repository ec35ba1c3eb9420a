/*
 * Shows the user's tickets as three swipeable tabs. initData fills the tab titles, then
 * initFragments builds one fragment per title and hands both lists to a pager adapter that drives
 * the ViewPager and its TabLayout. A button opens MainActivity. The titles must be filled before
 * the fragments are built, because the fragment count comes from the title count.
 */
package com.prireria.hydrogenbus.ui.mine

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.BasePagerAdapter
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.common.wangchong.commonutils.base.BaseActivity

import kotlinx.android.synthetic.main.activity_my_ticket.*

class MyTicketActivity : BaseActivity() {

    private val titles = ArrayList<String>()
    // Stays null until initTabs runs; it is then passed to the adapter, which sees the fragments
    // in the same order as the titles.
    private var fragmentList : ArrayList<Fragment>? = null
    private var adapter : BasePagerAdapter? = null

    override fun initData() {
        titles.add("待乘车")
        titles.add("待支付")
        titles.add("所有车票")
        // Must come after the titles are added: initTabs loops over titles.size, so with no titles
        // the pager would get no pages.
        initFragments()


        toOrderTicket.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    private fun initFragments() {
        initTabs()
        adapter = BasePagerAdapter(supportFragmentManager,fragmentList,titles)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        // With only three pages, a limit of 15 keeps every page alive after it is created, so
        // switching tabs does not rebuild a fragment.
        viewPager.offscreenPageLimit = 15
        tabLayout.setTabMargin(50)
    }

    private fun initTabs() {
        fragmentList = ArrayList()
        for(i in 0 until titles.size) {
            // Each index picks a fixed fragment type. Any title beyond the third falls through to
            // the all-tickets fragment.
            val fragment = when(i) {
                0 -> {
                    ToRideTicketFragmentTicket.newInstance()
                }
                1 -> {
                    BePayTicketFragmentTicket.newInstance()

                }
                2 -> {
                    AllTicketFragmentTicket.newInstance()
                }

                else ->{
                    AllTicketFragmentTicket.newInstance()
                }

            }

            fragmentList?.add(fragment)
        }
    }

    override fun initView() {
        initToolBar(toolbar,true,"车票查看")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view references such as toolbar, viewPager and tabLayout look up views in
        // this layout, so it has to be set before they are used.
        setContentView(R.layout.activity_my_ticket)
    }
}

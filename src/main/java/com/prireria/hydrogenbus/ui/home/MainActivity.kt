/*
 * Runs the home screen: it restores the saved city, builds the toolbar and navigation drawer, and
 * asks the server for the city's tags, which become one ViewPager tab each. On the first location
 * fix, onLocationResult may switch the city and fetch the tags again. Every fix updates the
 * coordinates and address stored in HydrogenBus. City, user info and service phone live in
 * HydrogenBus statics that every screen method reads and writes. Two RxBus subjects send the user
 * to login or refresh the screen after login. Separate requests load user info, ads, a version
 * check, an optional video download and, on each resume, the latest ticket.
 */
package com.prireria.hydrogenbus.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.baidu.location.BDLocation
import com.prireria.hydrogenbus.AppConsts.Companion.ACTIVITY_TITLE
import com.prireria.hydrogenbus.AppConsts.Companion.ACTIVITY_URl
import com.prireria.hydrogenbus.AppConsts.Companion.BUNDLE
import com.prireria.hydrogenbus.AppConsts.Companion.CITY_CODE
import com.prireria.hydrogenbus.AppConsts.Companion.CITY_NAME
import com.prireria.hydrogenbus.AppConsts.Companion.IS_FROM_MINE
import com.prireria.hydrogenbus.AppConsts.Companion.LOGIN_OUT
import com.prireria.hydrogenbus.AppConsts.Companion.SELECT_CITY
import com.prireria.hydrogenbus.AppConsts.Companion.TICKET_INFO
import com.prireria.hydrogenbus.AppConsts.Companion.UPDATE_USER
import com.prireria.hydrogenbus.AppConsts.Companion.VIDEO
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.BasePagerAdapter
import com.prireria.hydrogenbus.adapter.UserNavAdapter
import com.prireria.hydrogenbus.api.CityApi
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.api.UserApi
import com.prireria.hydrogenbus.bean.Advertice
import com.prireria.hydrogenbus.bean.NearlyTicket
import com.prireria.hydrogenbus.bean.Tag
import com.prireria.hydrogenbus.bean.UserNav
import com.prireria.hydrogenbus.bean.UserTicket
import com.prireria.hydrogenbus.bean.Version
import com.prireria.hydrogenbus.fragment.BusinessBusFragment
import com.prireria.hydrogenbus.fragment.CompanyFragment
import com.prireria.hydrogenbus.fragment.FerryFragment
import com.prireria.hydrogenbus.ui.mine.BusinessOrderListActivity
import com.prireria.hydrogenbus.ui.mine.CompanyInfoBInderActivity
import com.prireria.hydrogenbus.ui.mine.CouponListActivity
import com.prireria.hydrogenbus.ui.mine.MyTicketActivity
import com.prireria.hydrogenbus.ui.mine.ShareActivity
import com.prireria.hydrogenbus.ui.ticket.CheckTicketActivity
import com.prireria.hydrogenbus.ui.user.LoginActivity
import com.prireria.hydrogenbus.ui.user.SettingUserActivity
import com.prireria.hydrogenbus.util.ViewUtil
import com.prireria.hydrogenbus.view.NoticeDialog
import com.prireria.hydrogenbus.web.AboutUsActivity
import com.prireria.hydrogenbus.web.HelpCenterActivity
import com.prireria.hydrogenbus.web.ActivityDetailActivity
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.base.BaseApplication
import com.common.wangchong.commonutils.base.BaseFragment
import com.common.wangchong.commonutils.utils.BrowserUpdateApp
import com.common.wangchong.commonutils.utils.CommonUtils
import com.common.wangchong.commonutils.utils.FileUtils
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.HandlerHttpError.TAG
import com.common.wangchong.commonutils.utils.LocationManager
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.common.wangchong.commonutils.utils.RxBus
import com.common.wangchong.commonutils.utils.SPUtil
import com.uber.autodispose.ObservableSubscribeProxy
import com.uuch.adlibrary.AdManager
import com.uuch.adlibrary.bean.AdInfo
import com.uuch.adlibrary.transformer.RotateDownPageTransformer
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.include
import org.jetbrains.anko.toast

/**
 * Receives location fixes through LocationManager.LocationCallBack. onDestroy stops those updates
 * and unregisters both RxBus subjects that initData registers.
 */
class MainActivity : BaseActivity(), LocationManager.LocationCallBack {


    private lateinit var adapter: BasePagerAdapter
    /**
     * Rebuilt from scratch by initTabs on every successful tag fetch. Index i must match
     * titles[i], because the pager adapter pairs them by position.
     */
    private var fragmentList: ArrayList<Fragment>? = null
    /**
     * Set only when the ad request returns ret 0 with a non-empty content list. The toolbar's
     * right button checks it before calling showAdvDialog.
     */
    var advRet: Advertice? = null
    /**
     * Drawer header inflated in initView. setUserView, initUserNav and the fetchTags callback all
     * look up views inside it.
     */
    var headView: View? = null
    var titleText: TextView? = null
    /**
     * Tab titles shown by the pager adapter. On a successful fetch they are rebuilt from mTags, in
     * the same order.
     */
    var titles  =ArrayList<String>()
    private var observable: Observable<Boolean>? = null
    private var observableLogin: Observable<Boolean>? = null
    /**
     * Only the first fix may change the city. Later fixes update just the coordinates and address.
     */
    var isFirstLocation = true
    var bitmap: Bitmap? = null
    /**
     * Replaced wholesale by the server's tag list. Its order decides both the tab order and which
     * fragment each tab gets.
     */
    var mTags = ArrayList<Tag.ContentBean.TagsBean>()

    /**
     * On the first fix only, picks a city from the located name. Every fix, the first included,
     * refreshes the current latitude, longitude and address.
     */
    override fun onLocationResult(loc: BDLocation) {
        val city = loc.city
        if (isFirstLocation) {
            isFirstLocation = false
            // Read before the city is chosen, so the comparison below can tell whether the choice
            // changed the city.
            val shownCode = HydrogenBus.city?.cityCode
            // With no city list or no located name, nothing can be matched, so the fallback city
            // is used.
            if (HydrogenBus.mCitys == null || city == null) {
                setDefaultCity()
            } else {
                for (bean in HydrogenBus.mCitys!!) {
                    // Substring match: a located name that carries a suffix still matches the
                    // shorter list name it starts with. The first match is saved to preferences,
                    // so initView restores it on the next launch, and break ends the search.
                    if (city.contains(bean!!.cityName!!)) {
                        HydrogenBus.city?.cityName = bean.cityName
                        HydrogenBus.city?.cityCode = bean.cityCode
                        SPUtil.getInstance(this@MainActivity).save(CITY_CODE, bean.cityCode)
                        SPUtil.getInstance(this@MainActivity).save(CITY_NAME, bean.cityName)
                        break
                    } else {
                        setDefaultCity()
                    }
                }
            }
            // After the loop, tags are fetched again when the chosen city is not the one shown.
            if (shownCode != HydrogenBus.city?.cityCode) {
                fetchTags()
            }
            // Redraws the toolbar so its title shows the city just chosen.
            initToolBar(toolbar, false, HydrogenBus.city ?.cityName)
        }

        HydrogenBus.mCurrentLat = loc.latitude
        HydrogenBus.mCurrentLng = loc.longitude
        // Falls back to an empty string when the located address is null.
        HydrogenBus.mCurrentAddress = loc.address.address ?: ""
    }

    /**
     * Writes only to HydrogenBus.city, never to preferences, so the saved city read by initView is
     * left as it was. It does nothing when HydrogenBus.city is null.
     */
    private fun setDefaultCity() {
        HydrogenBus.city?.cityName = "北京"
        HydrogenBus.city?.cityCode = "110000"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Keeps the soft keyboard from opening when the screen first appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

    }

    /**
     * Builds the pager from titles and from the fragments initTabs creates. It must run only after
     * titles has been refilled from mTags, so both lists line up index by index.
     */
    fun initFragments() {
        var count = titles.size
        // Up to four tabs share the width as fixed tabs. Five or more become scrollable.
        if (count > 4) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED)
        }
        initTabs()
        adapter = BasePagerAdapter(supportFragmentManager, fragmentList, titles)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        // Keeps up to 15 pages on each side alive, so the tag fragments are not destroyed and
        // recreated while the user swipes between tabs.
        viewPager.offscreenPageLimit = 15
        // Fewer tabs get wider margins. For example, 3 tabs get 50 and 6 get 15, while 7 or more,
        // and also 0 or 1, get 5.
        when (count) {
            2 -> tabLayout.setTabMargin(65)
            3 -> tabLayout.setTabMargin(50)
            4 -> tabLayout.setTabMargin(35)
            5 -> tabLayout.setTabMargin(25)
            6 -> tabLayout.setTabMargin(15)
            else -> tabLayout.setTabMargin(5)
        }
    }

    /**
     * Restores the saved city code and name, or the built-in defaults, so the toolbar shows a city
     * before any location fix arrives. Then it wires the drawer, the city picker and the ad
     * button.
     */
    override fun initView() {
        var code =SPUtil.getInstance(this@MainActivity).read(CITY_CODE,"110000")
        var name  = SPUtil.getInstance(this@MainActivity).read(CITY_NAME,"北京市")
        HydrogenBus.city?.cityCode = code
        HydrogenBus.city?.cityName = name
        initToolBar(toolbar, false,HydrogenBus.city ?.cityName)
        val leftNavImg = toolbar.find<ImageView>(R.id.leftNavImg)
        leftNavImg.visibility =View.VISIBLE
        // Inflates the drawer header into the navigation view. Later header updates check headView
        // for null before using it.
        headView = nav_view.include<View>(R.layout.nav_header_mine)
        val toggle = ActionBarDrawerToggle(this,
                drawer_layout, toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        // Brings the toggle's indicator in line with the drawer's current open or closed state.
        toggle.syncState()
        // The left toolbar image toggles the drawer: it closes the drawer if open and opens it
        // otherwise.
        leftNavImg.setOnClickListener {
            if (drawer_layout!!.isDrawerOpen(GravityCompat.START)) {
                drawer_layout.closeDrawer(GravityCompat.START)
            } else {
                drawer_layout.openDrawer(GravityCompat.START)
            }
        }
        titleText = toolbar.findViewById<TextView>(R.id.title)
        titleText?.setTextColor(resources.getColor(R.color.text_666))
        titleText?.textSize = 14f
        toolbar.find<ImageView>(R.id.downArr).visibility = View.VISIBLE
        // Opens the city picker. onActivityResult reacts only when the picker returns SELECT_CITY
        // as its result code.
        titleText?.setOnClickListener {
            val intent = Intent(this@MainActivity, SelectCityActivity::class.java)
            startActivityForResult(intent, SELECT_CITY)
        }
        val rightNav = toolbar.find<ImageView>(R.id.rightNav)
        rightNav.visibility = View.VISIBLE
        // Shows the ad dialog again only when getAdv has already stored a non-empty result. The
        // loading dialog is dismissed after 1000 ms whether or not the ads have appeared.
        rightNav.setOnClickListener {
            if (advRet != null) {
                if (loadingDialog != null) {
                    loadingDialog!!.show()
                }
                val handler = Handler()
                handler.postDelayed(Runnable { if (loadingDialog != null) loadingDialog!!.dismiss() }, 1000)
                showAdvDialog()
            } else {
                toast("暂无活动信息哦")
            }
        }
        neadLoading()
    }

    /**
     * Creates one fragment per tag, in mTags order, and passes the tag id as a string. Tag id 2
     * gets a FerryFragment, 3 a BusinessBusFragment, and any other id a CompanyFragment. For
     * example, tags [3, 9] give BusinessBus, then Company.
     */
    private fun initTabs() {
        fragmentList = ArrayList()
        for (bean in mTags) {
            var fragment: BaseFragment
            when (bean!!.tagId) {
                2 -> fragment = FerryFragment.newInstance(bean.tagId.toString(), "")
                3 -> fragment = BusinessBusFragment.newInstance(bean.tagId.toString(), "")
                else -> fragment = CompanyFragment.newInstance(bean.tagId.toString(), "")
            }
            fragmentList?.add(fragment)
        }
    }

    /**
     * Starts the first tag fetch and registers for RxBus events. It starts location if the
     * permission is held, or requests it otherwise. Then it fills the drawer and starts the user,
     * ad and version requests.
     */
    override fun initData() {
        fetchTags()
        bitmap = BitmapFactory.decodeResource(resources, R.mipmap.avatar)
        // A true event on the HTTP-error tag opens the login screen. A false event is ignored.
        observable = RxBus.getInstance().register(TAG)
        // A true login event reloads the tags and the drawer header for the newly logged-in user.
        observableLogin = RxBus.getInstance().register(LoginActivity.TAG)
        if (observable != null) {
            observable!!.subscribe(Consumer{
                if (it){
                    startActivity(Intent(this@MainActivity,LoginActivity::class.java))
                }
            } )
        }
        if (observableLogin!= null){
            observableLogin!!.subscribe(Consumer{
                if (it){
                    fetchTags()
                    setUserView()
                }
            })
        }
        //判断定位权限
        if (AndPermission.hasPermissions(this@MainActivity, Permission.Group.LOCATION)) {
            LocationManager.getInstance().startLocation(this)
        } else {
            requestLocationPermission(this)
        }
        initUserNav()
        getUserInfo()
        getAdv()
        checkVersion()
        // The video is downloaded only when storage permission is already granted. Nothing here
        // asks for that permission.
        if (AndPermission.hasPermissions(this@MainActivity, Permission.Group.STORAGE)) {
            downVideo()
        }

    }

    /**
     * Downloads only when the remote URL is non-empty, differs from the one saved under VIDEO, and
     * the device is on Wi-Fi. The work runs off the UI thread, and the previously saved value is
     * passed along with the new URL.
     */
    private fun downVideo() {
        var oldVideo =SPUtil.getInstance(this@MainActivity).read(VIDEO, "");
        if (!TextUtils.isEmpty(HydrogenBus.videoUrl) && (oldVideo != HydrogenBus.videoUrl)) {
            if (CommonUtils.isWifi(this)){
                doAsync {
                    FileUtils.downNewVideoRemoveOlder(BaseApplication.getInstance(), HydrogenBus.videoUrl,oldVideo)
                }
            }
        }
    }

    /**
     * On ret 0, stores the user in HydrogenBus and redraws the drawer header. Any other ret, and
     * any error, leaves the header as it was.
     */
    private fun getUserInfo() {
        RetrofitFactory.getRetrofit().create(UserApi::class.java)
                .getUserInfo(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(Consumer {
                    if (it.ret==0){
                        HydrogenBus.userInfo = it.content
                        setUserView()
                    }
                }, Consumer {
                })
    }

    /**
     * Asks for the current city's ads. A non-empty result is both stored for the toolbar button
     * and shown at once.
     */
    private fun getAdv() {
        var params = hashMap
        params["cityCode"] = HydrogenBus.city?.cityCode
        RetrofitFactory.getRetrofit().create(CityApi::class.java).queryAdv(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`<ObservableSubscribeProxy<Advertice>>(this.bindAutoDispose())
                .subscribe(Consumer {
                    if (it.ret == 0) {
                        if (it.content.size != 0) {
                            advRet = it
                            showAdvDialog()
                        }
                    }
                }, Consumer {
                    HandlerHttpError.handlerNetError(it)
                })

    }

    /**
     * Turns each ad in advRet into an AdInfo with its image, link and title. Callers reach this
     * method only after advRet has been set.
     */
    fun showAdvDialog() {
        val infoList = ArrayList<AdInfo>()
        for (bean in advRet!!.content) {
            val info = AdInfo()
            info.activityImg = bean.appShowUrl
            info.url = bean.clickUrl
            info.title = bean.title
            infoList.add(info)
        }
        val manager = AdManager(this@MainActivity, infoList)
        manager.setOverScreen(true)
                .setPageTransformer(RotateDownPageTransformer())
                .setPadding(45)
                .setWidthPerHeight(0.7f)
                .setOnImageClickListener { view, info ->
                    if (!TextUtils.isEmpty(info.url)) {
                        val intent = Intent(this@MainActivity, ActivityDetailActivity::class.java)
                        intent.putExtra(ACTIVITY_URl, info.url)
                        intent.putExtra(ACTIVITY_TITLE, info.title)
                        startActivity(intent)
                    }
                }
                .showAdDialog(-11)
    }

    /**
     * Updates the drawer header from HydrogenBus.userInfo. With no user it shows the logged-out
     * text and the default avatar. Otherwise it shows the phone number and the user's avatar.
     */
    private fun setUserView() {
        if (HydrogenBus.userInfo == null) {
            if (headView != null) {
                if (headView!!.findViewById<View>(R.id.phone) != null) {
                    var phone = headView!!.findViewById<TextView>(R.id.phone)
                    phone .setText("未登录")
                }
            }
            headView!!.findViewById<ImageView>(R.id.avatar).setImageResource(R.mipmap.avatar)
        } else {
            if (headView != null) {
                if (headView!!.findViewById<View>(R.id.phone) != null) {
                    var phone = headView!!.findViewById<TextView>(R.id.phone)
                    phone .setText(HydrogenBus.userInfo?.phone)
                }
            }
            if (TextUtils.isEmpty(HydrogenBus.userInfo?.imageUrl)) {
                headView!!.findViewById<ImageView>(R.id.avatar).setImageResource(R.mipmap.avatar)
            } else {
                // The avatar is fetched on a background thread with 5-second connect and read
                // timeouts. It is decoded only on HTTP 200 and set on the UI thread through
                // runOnUiThread.
                doAsync {
                    var url = URL(HydrogenBus.userInfo?.imageUrl)
                    var conn = url.openConnection() as HttpURLConnection
                    conn.connectTimeout = 5000
                    conn.readTimeout = 5000
                    conn.connect()
                    if (conn.responseCode == 200) {
                        var image = conn.inputStream
                        var bitmap = BitmapFactory.decodeStream(image)
                        runOnUiThread {
                            headView!!.findViewById<ImageView>(R.id.avatar).setImageBitmap(bitmap)
                        }
                    }
                    conn.disconnect()
                }
            }
        }
    }

    /**
     * Requests the tags for the current city code. On ret 0 it stores the tags and the service
     * phone, updates the header's version line, and rebuilds the titles and pager.
     */
    private fun fetchTags() {
        titles.add("班车")
        titles.add("摆渡车")
        titles.add("商务包车")
        var params = hashMap
        params["cityCode"] = HydrogenBus.city?.cityCode
        RetrofitFactory.getRetrofit().create(CityApi::class.java).initTags(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(Consumer {
                    if (it.ret == 0) {
                        mTags = it.content!!.tags
                        HydrogenBus.servicePhone = it.content!!.servicePhone
                        if (headView != null) {
                            if (headView!!.findViewById<View>(R.id.version) != null) {
                                // The header line shows the service phone and the installed app's
                                // version name.
                                headView!!.findViewById<TextView>(R.id.version).setText("客服电话 ${HydrogenBus.servicePhone}\n版本 V${CommonUtils.getBaseAppVersionName(this)}")
                            }
                        }
                        // Clearing first leaves titles with exactly one entry per tag. For
                        // example, three tags give three titles, which matches the three fragments
                        // initTabs will build.
                        titles!!.clear()
                        for (i in mTags.indices) {
                            titles.add(mTags[i].tagName)
                        }
                        initFragments()
                        if (headView != null) {
                            if (headView!!.findViewById<View>(R.id.version) != null) {
                                // Tapping the version line asks the user to confirm before calling
                                // the service phone.
                                headView!!.findViewById<TextView>(R.id.version).setOnClickListener(View.OnClickListener {
                                    ViewUtil.showCallPhone(this@MainActivity, "您确定拨打客服电话吗？", HydrogenBus.servicePhone)
                                })
                            }
                        }
                    }
                }, Consumer {
                    HandlerHttpError.handlerNetError(it)
                })
    }

    /**
     * Fills the drawer menu with seven entries. The click handler maps positions 0 to 6 to
     * screens, so the order of funs must match its when branches.
     */
    private fun initUserNav() {
        var funs = ArrayList<UserNav>()
        funs.add(UserNav(R.mipmap.tickets, "乘车车票", ""))
        funs.add(UserNav(R.mipmap.business_orders, "商务包车订单", ""))
        funs.add(UserNav(R.mipmap.binder_company, "绑定企业", ""))
        funs.add(UserNav(R.mipmap.user_coupon, "我的优惠券", ""))
        funs.add(UserNav(R.mipmap.share, "分享", ""))
        funs.add(UserNav(R.mipmap.about_us, "关于我们", ""))
        funs.add(UserNav(R.mipmap.help_center, "帮助中心", ""))
        var adapter = UserNavAdapter(R.layout.item_user_nav, funs)
        if (headView != null) {
            if (headView!!.findViewById<View>(R.id.recyclerView) != null) {
                var recyclerView = headView!!.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView .setAdapter(adapter)
            }
        }
        // Fills the header before the click handlers are attached, so the logged-in or logged-out
        // state shows right away.
        setUserView()
        adapter.setOnItemClickListener { adapter, view, position ->
            if (HydrogenBus.userInfo == null) {
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            } else {
                when (position) {
                    0 -> startActivity(Intent(this@MainActivity, MyTicketActivity::class.java))
                    1 -> startActivity(Intent(this@MainActivity, BusinessOrderListActivity::class.java))
                    2 -> startActivity(Intent(this@MainActivity,CompanyInfoBInderActivity::class.java))
                    3 ->{
                        val intent  = Intent(this@MainActivity,CouponListActivity::class.java)
                        intent.putExtra(IS_FROM_MINE,true)
                        startActivity(intent)
                    }
                    4-> startActivity(Intent(this@MainActivity,ShareActivity::class.java))
                    5 -> startActivity(Intent(this@MainActivity, AboutUsActivity::class.java))
                    6 -> startActivity(Intent(this@MainActivity, HelpCenterActivity::class.java))
                }
            }
        }
        if (headView != null) {
            if (headView!!.findViewById<View>(R.id.avatar) != null) {
                var avatar = headView!!.findViewById<ImageView>(R.id.avatar)
                // The avatar and the phone text both go through checkIsLogin, so they share the
                // same login-or-settings behavior.
                avatar .setOnClickListener { checkIsLogin() }
            }
        }
        if (headView != null) {
            if (headView!!.findViewById<View>(R.id.phone) != null) {
                var phone = headView!!.findViewById<TextView>(R.id.phone)
                phone .setOnClickListener { checkIsLogin() }
            }
        }
    }

    /**
     * Sends logged-out users to login. Logged-in users go to settings with request code LOGIN_OUT,
     * whose result codes onActivityResult handles.
     */
    private fun checkIsLogin() {
        if (HydrogenBus.userInfo == null) {
            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
        } else {
            startActivityForResult(Intent(this@MainActivity, SettingUserActivity::class.java), LOGIN_OUT)
        }
    }

    /**
     * When the activity is brought back with a new intent, an open drawer is closed so the main
     * content is visible.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (drawer_layout!!.isDrawerOpen(GravityCompat.START)) {
            drawer_layout!!.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * Each case needs both the request code and a matching result code. Settings returning
     * LOGIN_OUT redraws the header, and UPDATE_USER reloads the user. The city picker returning
     * SELECT_CITY shows whatever city HydrogenBus now holds and fetches that city's tags.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LOGIN_OUT && resultCode == LOGIN_OUT) {
            setUserView()
        }else if (requestCode== LOGIN_OUT && resultCode== UPDATE_USER){
            getUserInfo()
        }
        else if (requestCode == SELECT_CITY && resultCode == SELECT_CITY) {
            if (titleText != null) {
                titleText!!.text = HydrogenBus.city?.cityName
            }
            fetchTags()
        }
    }

    /**
     * Stops location updates and unregisters both subjects under the same tags used in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocationManager.getInstance().stopLocation(this)
        RxBus.getInstance().unregister(TAG, observable!!)
        RxBus.getInstance().unregister(LoginActivity.TAG,observableLogin!!)
    }

    /**
     * True during the two seconds after a first back press. A second back press in that window is
     * passed on to the default handling.
     */
    private var exit = false
    @SuppressLint("HandlerLeak")
    var handler: Handler = object: Handler() {
        override fun handleMessage(msg: Message) {
            // Message 1, sent 2000 ms after the first back press, resets the exit window.
            if (msg.what == 1) {
                exit = false
            }
        }
    }

    /**
     * Back first closes an open drawer. With the drawer closed, the first press shows a toast and
     * starts the timer. For example, presses at 0 s and 1.5 s exit the screen, while presses at 0
     * s and 2.5 s each show the toast.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawer_layout!!.isDrawerOpen(GravityCompat.START)) {
                drawer_layout!!.closeDrawer(GravityCompat.START)
                return true
            } else if (!exit) {
                exit = true
                handler.sendEmptyMessageDelayed(1, 2000)
                toast(R.string.app_exit)
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * When the permission is granted, location starts. When it is permanently denied, a dialog
     * offers the system settings screen, and on return the permission is checked again before
     * location starts. An ordinary denial does nothing.
     */
    private fun requestLocationPermission(activity: Activity) {
        AndPermission.with(BaseApplication.getInstance())
                .runtime()
                .permission(Permission.Group.LOCATION)
                .onGranted { LocationManager.getInstance().startLocation(this@MainActivity) }
                .onDenied { permissions ->
                    //已经永久拒绝了
                    if (AndPermission.hasAlwaysDeniedPermission(BaseApplication.getInstance(), permissions)) {
                        val dialog = AlertDialog.Builder(activity)
                                .setTitle("提示")
                                .setMessage("无法定位将影响应用功能使用")
                                .setCancelable(true)
                                .create()
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "设置") { dialog, which ->
                            AndPermission.with(BaseApplication.getInstance())
                                    .runtime()
                                    .setting()
                                    .onComeback {
                                        //从设置回来走这里
                                        //判断权限是不是刚才设置的权限
                                        if (AndPermission.hasPermissions(this@MainActivity, Permission.Group.LOCATION)) {
                                            //获得权限再初始化
                                            LocationManager.getInstance().startLocation(this@MainActivity)
                                        }
                                    }
                                    .start()
                        }
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消") { dialog, which -> }
                        dialog.show()

                    }
                }.start()
    }

    private fun checkVersion() {
        RetrofitFactory.getRetrofit().create<CityApi>(CityApi::class.java).checkVersion(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`<ObservableSubscribeProxy<Version>>(this.bindAutoDispose())
                .subscribe(Consumer {
                    // Versions are compared part by part, each part padded with zeros, so "1.10.0"
                    // counts as newer than "1.9.0".
                    val padded = { v: String -> v.split(".").joinToString(".") { part -> part.padStart(8, '0') } }
                    if (it.ret == 0 && padded(it.content.appVer) > padded(CommonUtils.getBaseAppVersionName(this))) {
                        // The update dialog appears only when the server's version is newer. Its
                        // confirm button opens the update link in a browser and then closes the
                        // dialog.
                        val dialog = NoticeDialog(this, R.style.Dialog_Transparent)
                        dialog.setTitle("版本更新")
                        dialog.setMessage(it.content.appMsg)
                        dialog.show()
                        dialog.okBtn.setOnClickListener { v ->
                            BrowserUpdateApp.openBrowserUpdate(it.content.url, this@MainActivity)
                            dialog.dismiss()
                        }
                    }
                }, Consumer {
                    HandlerHttpError.handlerNetError(it)
                })
    }

    /**
     * Checks the latest ticket every time the screen returns to the foreground, so the ticket
     * entry reflects bookings or changes made on other screens.
     */
    override fun onResume() {
        super.onResume()
        queryLastetTicket()
    }

    private fun queryLastetTicket() {
        RetrofitFactory.getRetrofit().create<TicketApi>(TicketApi::class.java).queryLatestTicket(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`<ObservableSubscribeProxy<NearlyTicket>>(this.bindAutoDispose())
                .subscribe(Consumer { ticketInfo ->
                    if (ticketInfo.ret == 0) {
                        // A ticket shows the entry and a null ticket hides it. A non-zero ret
                        // leaves the entry as it was and shows the server's message.
                        if (ticketInfo.content != null) {
                            findViewById<View>(R.id.ticket).visibility = View.VISIBLE
                            findViewById<View>(R.id.ticket).setOnClickListener(View.OnClickListener {
                                val intent = Intent(this@MainActivity, CheckTicketActivity::class.java)
                                // Copies the ticket fields into a RecordsBean, which the
                                // check-ticket screen receives as a serializable under TICKET_INFO
                                // inside the BUNDLE extra.
                                val bean = UserTicket.ContentBean.RecordsBean()
                                bean.id = ticketInfo.content.id
                                bean.shiftCode = ticketInfo.content.shiftCode
                                bean.shiftId = ticketInfo.content.shiftId
                                bean.driverName = ticketInfo.content.driverName
                                bean.driverPhone = ticketInfo.content.driverPhone
                                bean.onStationName = ticketInfo.content.onStationName
                                bean.offStationName = ticketInfo.content.offStationName
                                bean.type = ticketInfo.content.type
                                val bundle = Bundle()
                                bundle.putSerializable(TICKET_INFO, bean)
                                intent.putExtra(BUNDLE, bundle)
                                startActivity(intent)
                            })
                        } else {
                            findViewById<View>(R.id.ticket).visibility = View.GONE
                        }
                    } else {
                        toast(ticketInfo.msg)
                    }
                }, Consumer {
                })
    }
}

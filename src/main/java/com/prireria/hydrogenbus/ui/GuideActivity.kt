/*
 * Shows three full-screen guide images in a swipeable pager with page dots, and any tap on any of
 * them leaves for MainActivity. A tap also saves IS_FIRST_IN as false, so the next
 * SplashActivity.startApp goes to MainActivity instead of here. initView checks storage permission
 * on its own and asks only when it is missing. If the user has permanently denied it, a dialog
 * offers the system settings page.
 */
package com.prireria.hydrogenbus.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.bumptech.glide.Glide
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.base.BaseApplication
import com.common.wangchong.commonutils.utils.SPUtil
import com.common.wangchong.commonutils.utils.ViewPagerHelper
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

/*启动app 后开启引导页*/
class GuideActivity : BaseActivity() {

    /**
     * Holds the guide pages in display order. They are filled only in onCreate and then handed to
     * ViewPagerHelper as the pager's content.
     */
    private val imageViews = ArrayList<View>()

    override fun initView() {
        // Asks only when the storage group is not yet held, so users who already granted it see no
        // prompt.
        if (!AndPermission.hasPermissions(this@GuideActivity, *arrayOf(Permission.Group.STORAGE))) {
            requestStoragePermission(this@GuideActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        // The range 0..2 makes three pages, and i picks the image for each. A fourth page would
        // also need a new when branch, or it stays blank.
        for (i in 0..2) {
            val view = ImageView(this)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            when (i) {
                0 -> Glide.with(this).asBitmap().load(R.mipmap.guide_01).into(view)
                1 -> Glide.with(this@GuideActivity).asBitmap().load(R.mipmap.guide_02).into(view)
                2 -> Glide.with(this@GuideActivity).asBitmap().load(R.mipmap.guide_03).into(view)
            }

            // Every page exits the guide, not only the last one. Saving false here is what stops
            // SplashActivity from sending the user back to this screen.
            view.setOnClickListener {
                startActivity(Intent(this@GuideActivity, MainActivity::class.java))
                SPUtil.getInstance(this@GuideActivity).save(AppConsts.IS_FIRST_IN, false)
                finish()
            }
            imageViews.add(view)
        }
        // Runs after the loop, so the pager receives all three views at once.
        ViewPagerHelper(false, findViewById(R.id.viewpager), imageViews, findViewById(R.id.dots_parent), R.mipmap.guide_check_on, R.mipmap.guide_check_off)
    }

    override fun initData() {

    }


    /**
     * 运行时权限读写内存卡
     *
     * @param activity 上下文
     */
    private fun requestStoragePermission(activity: Activity) {
        // The request uses the application instance, but the dialog is built with the passed
        // activity, because an AlertDialog needs an activity context to show.
        AndPermission.with(BaseApplication.getInstance()).runtime().permission(
                Permission.Group.STORAGE
        ).onGranted {
            //读写内存卡权限
        }.onDenied {
            // 如果用户拒绝了权限申请，先判断是否还有机会继续申请。
            if (AndPermission.hasAlwaysDeniedPermission(BaseApplication.getInstance(), it)) {
                // 通过这个判断，可以在用户拒绝此次申请的情况下，判断下次申请时是否还有机会弹出系统权限申请。
                val dialog = AlertDialog.Builder(activity).setTitle("提示").setMessage("无法读写sd卡将影响应用功能使用")
                        .setCancelable(true).create()
                // Opens the app's system permission settings. onComeback is empty, so the
                // permission is not checked again on return.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "设置"
                ) { dialog, which ->
                    AndPermission.with(BaseApplication.getInstance()).runtime().setting().onComeback { }
                            .start()
                }
                // Cancel only closes the dialog, and the app carries on without storage access.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { dialogInterface: DialogInterface?, i: Int ->

                }
                dialog.show()
            }
        }.start()
    }

}

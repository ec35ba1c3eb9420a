/*
 * Wraps AndPermission runtime requests for the location group, the storage group and CALL_PHONE.
 * Each method builds its request on the application context and runs a grant action when the
 * permission is given. When the library reports a denied permission as always denied, it shows an
 * AlertDialog on the given activity. The dialog's positive button opens the app's permission
 * settings, and an onComeback callback runs when the user returns. A plain denial shows nothing,
 * so calling the method again simply asks again.
 */
package com.common.wangchong.commonutils.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.common.wangchong.commonutils.base.BaseApplication
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

class RequestPermission {

    companion object {

        @JvmStatic
        fun requestLocationPermission(activity: Activity) {
            // The request uses the application instance rather than the activity; the activity is
            // needed only to host the dialog, which must be attached to an Activity window.
            AndPermission.with(BaseApplication.getInstance())
                .runtime()
                .permission(Permission.Group.LOCATION)
                .onGranted({
                    // Once granted, location starts with an empty callback, so any results arrive
                    // only through whatever LocationManager itself does with them.
                    LocationManager.getInstance()
                            .startLocation({})
                })
                .onDenied { permissions ->
                    if (AndPermission.hasAlwaysDeniedPermission(BaseApplication.getInstance(), permissions)) {
                        // Reached only when hasAlwaysDeniedPermission is true, meaning the system
                        // will no longer show its own prompt and settings are the only way to
                        // grant it.
                        val alertDialog = AlertDialog.Builder(activity)
                            .setTitle("提示").setMessage("无法定位将影响应用功能使用")
                            .setCancelable(true)
                            .create()

                        // Opens the app's settings screen; onComeback fires when the user
                        // navigates back, and here it starts location again.
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "设置",
                            DialogInterface.OnClickListener { dialog, which ->
                                AndPermission.with(BaseApplication.getInstance())
                                    .runtime()
                                    .setting()
                                    .onComeback {
                                        LocationManager.getInstance()
                                                .startLocation({})
                                    }
                                    .start()
                            })
                        // The negative button has an empty listener; clicking an AlertDialog
                        // button still dismisses the dialog, so this just closes it.
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                            DialogInterface.OnClickListener { dialog, which ->

                            })
                        // Buttons are attached to the created dialog before show(), which is
                        // required for them to appear.
                        alertDialog.show()
                    }

                }
                .start()
        }

        /**
         * Follows the location flow for the storage group, but the grant and comeback callbacks
         * are empty, so the only effect is obtaining the permission.
         */
        @JvmStatic
        fun requestStoragePermission(activity: Activity) {
            AndPermission.with(BaseApplication.getInstance())
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted({

                })
                .onDenied { permissions ->
                    if (AndPermission.hasAlwaysDeniedPermission(BaseApplication.getInstance(), permissions)) {
                        val alertDialog = AlertDialog.Builder(activity)
                            .setTitle("提示").setMessage("无法读写sd卡将影响应用功能使用")
                            .setCancelable(true)
                            .create()

                        // Sends the user to settings; nothing runs on return.
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "设置",
                            DialogInterface.OnClickListener { dialog, which ->
                                AndPermission.with(BaseApplication.getInstance())
                                    .runtime()
                                    .setting()
                                    .onComeback { }
                                    .start()
                            })
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                            DialogInterface.OnClickListener { dialog, which ->

                            })
                        alertDialog.show()
                    }

                }
                .start()
        }

        /**
         * phone is passed unchanged to CommonUtils.callPhone, both on an immediate grant and after
         * returning from settings.
         */
        @JvmStatic
        fun requestPhonePermission(activity: Activity, phone: String) {
            AndPermission.with(BaseApplication.getInstance())
                .runtime()
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted({
                    CommonUtils.callPhone(activity,phone)
                })
                .onDenied { permissions ->
                    if (AndPermission.hasAlwaysDeniedPermission(BaseApplication.getInstance(), permissions)) {
                        val alertDialog = AlertDialog.Builder(activity)
                            .setTitle("提示").setMessage("无法拨打电话将影响应用功能使用")
                            .setCancelable(true)
                            .create()

                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "设置",
                            DialogInterface.OnClickListener { dialog, which ->
                                AndPermission.with(BaseApplication.getInstance())
                                    .runtime()
                                    .setting()
                                    .onComeback {
                                        // The comeback checks CALL_PHONE again, because the user
                                        // may leave settings without enabling it; the call is
                                        // placed only if it is now granted.
                                        if (AndPermission.hasPermissions(activity, Manifest.permission.CALL_PHONE)){
                                            CommonUtils.callPhone(activity, phone)
                                        }
                                    }
                                    .start()
                            })
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                            DialogInterface.OnClickListener { dialog, which ->

                            })
                        // Shown only in the always-denied case, like the other two dialogs.
                        alertDialog.show()
                    }

                }
                .start()
        }
    }

}

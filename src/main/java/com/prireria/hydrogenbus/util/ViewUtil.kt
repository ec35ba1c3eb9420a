/*
 * Static helpers for two UI patterns. One shows or hides an empty-state placeholder for paged
 * lists. The other shows a dialog that places a phone call, and requests the CALL_PHONE permission
 * when it is not yet granted.
 */
package com.prireria.hydrogenbus.util

import android.Manifest
import android.app.Activity
import android.view.View

import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.view.DefaultView
import com.prireria.hydrogenbus.view.NoticeDialog

import com.common.wangchong.commonutils.utils.CommonUtils
import com.common.wangchong.commonutils.utils.RequestPermission
import com.yanzhenjie.permission.AndPermission

class ViewUtil {

    companion object {
        /**
         * The empty view shows only when page 1 returns 0 items. An empty later page (pageNo 3,
         * size 0) hides it because earlier rows stay visible.
         */
        fun setNoDatasView(defaultView: DefaultView, pageNo: Int, size: Int, image: Int, msg: String) {
            if (pageNo == 1 && size == 0) {
                defaultView.setVisibility(View.VISIBLE)
                defaultView.setNoticeImage(image)
                defaultView.setNoticeMsg(msg)
            } else {
                defaultView.setVisibility(View.GONE)
            }
        }

        /**
         * Shows msg in a transparent NoticeDialog; the phone number is used only when the OK
         * button is pressed.
         */
        fun showCallPhone(activity: Activity, msg: String, phone: String) {
            val noticeDialog = NoticeDialog(activity, R.style.Dialog_Transparent)
            noticeDialog.setMessage(msg)
            noticeDialog.show()
            noticeDialog.getOkBtn().setOnClickListener {
                // With CALL_PHONE granted the call is placed directly; otherwise the number goes
                // to RequestPermission.requestPhonePermission instead of being dialed here.
                if (AndPermission.hasPermissions(activity, Manifest.permission.CALL_PHONE)) {
                    CommonUtils.callPhone(activity, phone)
                } else {
                    RequestPermission.requestPhonePermission(activity, phone)
                }
            }
        }
    }
}

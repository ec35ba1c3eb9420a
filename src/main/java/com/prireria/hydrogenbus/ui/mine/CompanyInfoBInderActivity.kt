/*
 * Binds the user to a company with a service code that the user types in. Tapping submit checks
 * that the code field is not empty and then calls bindEnt, which sends the code and closes the
 * screen when the server returns ret 0. Any other ret value shows the server's message as a toast,
 * and network errors go to HandlerHttpError.
 */
package com.prireria.hydrogenbus.ui.mine

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.UserApi
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CompanyInfoBInderActivity : BaseActivity() {

    override fun initView() {
        initToolBar(findViewById<Toolbar>(R.id.toolbar),true,"企业信息绑定")
    }

    override fun initData() {
        findViewById<Button>(R.id.submit).setOnClickListener {
            // Empty input never reaches the server; the user only gets a toast prompt.
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.serviceCode).text.toString())) bindEnt() else Toast.makeText(this, "其输入企业服务码",Toast.LENGTH_SHORT).show() }
    }

    private fun bindEnt() {
        val map = getHashMap()
        // The code is read again at send time, so it matches what was in the field when it was
        // checked.
        map["code"] = findViewById<EditText>(R.id.serviceCode).text.toString()
        RetrofitFactory.getRetrofit().create(UserApi::class.java)
            .bindEnt(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(Consumer {
                if (it.ret == 0) { Toast.makeText(this,"绑定成功",Toast.LENGTH_SHORT).show()
                    // The screen closes only on success, so after a failure the user can edit the
                    // code and submit again.
                    finish()
                } else Toast.makeText(this,it.msg,Toast.LENGTH_SHORT).show()
            }, Consumer { e: Throwable -> HandlerHttpError.handlerNetError(e) })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_info_binder)
    }
}

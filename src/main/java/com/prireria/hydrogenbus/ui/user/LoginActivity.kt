/*
 * Runs a login screen that signs in with a phone number and an SMS code. The login button checks
 * its inputs before calling login(). A TextWatcher on the phone field enables the send-code button
 * only at 11 characters. Both network calls run on the IO scheduler and deliver results on the
 * main thread, and failures go to HandlerHttpError. A successful login stores the returned user
 * info app-wide, posts true under TAG on RxBus and closes the activity.
 */
package com.prireria.hydrogenbus.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.UserApi
import com.prireria.hydrogenbus.bean.BaseRet
import com.prireria.hydrogenbus.bean.UserInfo
import com.prireria.hydrogenbus.view.CountDownTextView
import com.prireria.hydrogenbus.web.UserAgreementActivity
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.common.wangchong.commonutils.utils.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements TextWatcher itself so the activity can be registered directly on the phone field in
 * initView.
 */
class LoginActivity : BaseActivity(), TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        val btn = findViewById<CountDownTextView>(R.id.sendCode)
        // Enabled only at exactly 11 characters: with 10 or 12 characters, or a null Editable, the
        // send-code button stays disabled.
        btn.isEnabled = s != null && s.length == 11
        if (s != null && s.length == 11) {
            //跳转到密码输入框
            findViewById<EditText>(R.id.pwd).requestFocus()
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun initView() {
        //登陆
        findViewById<Button>(R.id.login).setOnClickListener {
            // Checks run in order (phone, then code, then agreement), so only the first problem is
            // reported; login() is reached only with both fields non-empty and the box ticked.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.phone).text)) {
                Toast.makeText(this, R.string.smscode_check_phone, Toast.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.pwd).text)) {
                Toast.makeText(this, R.string.smscode_check_pwd, Toast.LENGTH_SHORT).show()
            } else if (findViewById<CheckBox>(R.id.argumentBox).isChecked) {
                login()
            } else {
                Toast.makeText(this@LoginActivity, "同意用户协议后才能登陆哦", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<TextView>(R.id.argument).setOnClickListener {
            startActivity(Intent(this@LoginActivity, UserAgreementActivity::class.java))
        }
        // Keeps the login button's clickability in step with the agreement box; the click handler
        // also checks the box, so both guards apply.
        findViewById<CheckBox>(R.id.argumentBox).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<Button>(R.id.login).isClickable = isChecked
        }
        findViewById<EditText>(R.id.phone).addTextChangedListener(this)
        findViewById<CountDownTextView>(R.id.sendCode).setOnClickListener {
            // Only emptiness is checked here; the 11-character rule comes from the enabled state
            // set in afterTextChanged.
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.phone).text)) {
                sendCode()
            } else {
                Toast.makeText(this, R.string.smscode_check_phone, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun login() {
        val map = hashMap
        map["phone"] = findViewById<EditText>(R.id.phone).text.trim().toString()
        // The pwd field's text is sent as smsCode.
        map["smsCode"] = findViewById<EditText>(R.id.pwd).text.trim().toString()
        // The service code is optional: the code key is added only when the trimmed text is
        // non-empty, so whitespace-only input is left out.
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.serviceCode).text.trim().toString())) {
            map["code"] = findViewById<EditText>(R.id.serviceCode).text.trim().toString()
        }
        RetrofitFactory.getRetrofit().create(UserApi::class.java)
                .login(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose<UserInfo>())
                .subscribe({
                    // ret 0 means success: the content becomes HydrogenBus.userInfo, true is
                    // posted under TAG for subscribers of that tag, and the screen closes; any
                    // other ret shows the server's msg.
                    if (it.ret == 0) {//成功
                        HydrogenBus.userInfo = it.content
                        RxBus.getInstance().post(TAG, true)
                        finish()
                    } else {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                    }
                }, {
                    // Request failures go to the shared handler rather than to a local Toast.
                    HandlerHttpError.handlerNetError(it)
                })
    }

    private fun sendCode() {
        val map = hashMap
        map["phone"] = findViewById<EditText>(R.id.phone).text.trim().toString()
        RetrofitFactory.getRetrofit().create(UserApi::class.java)
                .sendVerify(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose<BaseRet>())
                .subscribe({
                    // A successful send shows nothing; only a non-zero ret shows the server's
                    // message.
                    if (it.ret != 0) {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                    }
                }, {
                    HandlerHttpError.handlerNetError(it)
                })
    }

    override fun initData() {
        //关闭
        findViewById<ImageView>(R.id.iv_loginact_close).setOnClickListener {
            // Closes the screen without logging in, so no user info is stored and nothing is
            // posted.
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the layout that every findViewById lookup in this class relies on.
        setContentView(R.layout.activity_login)
    }

    companion object {
        /**
         * Tag under which a successful login is posted on RxBus.
         */
        val TAG: String = "LoginActivity"
    }

}

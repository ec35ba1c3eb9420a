/*
 * Tests LoginActivity with the SMS code that the test server records in its log. sendCode() waits
 * for a new SMS log line for the phone and reads the code back. submit() ticks the agreement box
 * and waits until the screen finishes or shows a toast. The tests cover the send button's 11-digit
 * rule and 60-second countdown, signing in (which updates the home drawer and fetches initInfo
 * again), the server's refusals, and the device's own checks for missing input.
 */
package com.prireria.hydrogenbus.user

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.AppTestSupport.server
import com.prireria.hydrogenbus.AppTestSupport.smsCode
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.ui.user.LoginActivity
import com.prireria.hydrogenbus.web.UserAgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var login: LoginActivity

    @Before
    fun setUp() {
        AppTestSupport.reset()
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun field(id: Int) = login.findViewById<EditText>(id)

    private fun sendCode(phone: String): String {
        // Counting this phone's SMS lines beforehand lets the wait detect a newly sent code even
        // if earlier ones exist.
        val before = server.log().count { it.startsWith("SMS $phone ") }
        field(R.id.phone).setText(phone)
        login.findViewById<TextView>(R.id.sendCode).performClick()
        waitUntil("sms code") { server.log().count { it.startsWith("SMS $phone ") } > before }
        return smsCode(phone)
    }

    private fun submit(code: String, serviceCode: String = ""): String? {
        field(R.id.pwd).setText(code)
        field(R.id.serviceCode).setText(serviceCode)
        // Ticking the agreement lets each submission get past the device's checks to the server.
        login.findViewById<CheckBox>(R.id.argumentBox).isChecked = true
        ShadowToast.reset()
        login.findViewById<Button>(R.id.login).performClick()
        // Success closes the screen without a toast, so either outcome ends the wait.
        waitUntil("login answer") { login.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun smsCodeSignsInRedrawsTheHomeAndCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tags = { server.log().count { it.startsWith("POST /app/sys/initInfo") } }
        val send = login.findViewById<TextView>(R.id.sendCode)
        field(R.id.phone).setText("1390000005")
        // The send button is enabled only once the phone has 11 digits: ten keep it off, and the
        // eleventh turns it on.
        assertFalse(send.isEnabled)
        field(R.id.phone).append("1")
        assertTrue(send.isEnabled)
        val code = sendCode("13900000051")
        assertFalse(send.isEnabled)
        assertEquals("60s", send.text.toString())
        val tagsBefore = tags()
        submit(code)
        assertTrue(login.isFinishing)
        assertEquals("13900000051", HydrogenBus.userInfo!!.phone)
        assertEquals("13900000051", main.headView!!.findViewById<TextView>(R.id.phone).text.toString())
        waitUntil("tags refetched") { tags() > tagsBefore }
        // The countdown lasts 60 seconds. At 59 the button is still disabled, and at 60 it is
        // re-enabled with its original label.
        advance(59_000)
        assertFalse(send.isEnabled)
        advance(1_000)
        assertTrue(send.isEnabled)
        assertEquals("获取验证码", send.text.toString())
    }

    @Test
    fun wrongCodeAndServiceCodeShowTheServerMessageAValidServiceCodeSignsIn() {
        val code = sendCode("13900000052")
        // The wrong code is the right one plus 1, wrapped to six digits: 012345 becomes 012346,
        // and 999999 becomes 000000.
        assertEquals("验证码错误", submit(String.format("%06d", (code.toInt() + 1) % 1000000)))
        assertEquals("企业服务码无效", submit(code, "NOPE"))
        assertFalse(login.isFinishing)
        // The same SMS code still signs in after two refused tries, once it is paired with a valid
        // service code.
        submit(code, "QN2024")
        assertTrue(login.isFinishing)
        assertEquals("13900000052", HydrogenBus.userInfo!!.phone)
    }

    @Test
    fun missingPhoneCodeOrAgreementIsToldAndTheAgreementLinkOpens() {
        val loginBtn = login.findViewById<Button>(R.id.login)
        // The checks run in order: phone, then code, then agreement. Each is refused on the device
        // with its own toast, and the screen stays open.
        loginBtn.performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        field(R.id.phone).setText("13900000053")
        loginBtn.performClick()
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        field(R.id.pwd).setText("123456")
        loginBtn.performClick()
        assertEquals("同意用户协议后才能登陆哦", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        login.findViewById<TextView>(R.id.argument).performClick()
        // next() fails unless the agreement link started UserAgreementActivity.
        next(UserAgreementActivity::class.java)
    }
}

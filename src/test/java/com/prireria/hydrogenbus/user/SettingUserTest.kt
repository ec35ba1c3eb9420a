/*
 * Robolectric tests of the user settings screen, which is opened by tapping the avatar in
 * MainActivity's header. setUp logs in, gives the account a known name, nickname and gender
 * through UserApi, and stores the fetched user in HydrogenBus.userInfo, which the header and the
 * settings form read. The tests then drive the avatar popup (gallery or camera), the crop step,
 * saving and logout. Robolectric delivers no result from the settings screen to MainActivity on
 * its own, so each test passes the settings' result code to main by hand and then checks the
 * shared user and the header.
 */
package com.prireria.hydrogenbus.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.common.wangchong.commonutils.view.LoadingDialog
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.AppTestSupport
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.AppTestSupport.login
import com.prireria.hydrogenbus.AppTestSupport.next
import com.prireria.hydrogenbus.AppTestSupport.waitUntil
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.UserApi
import com.prireria.hydrogenbus.ui.home.MainActivity
import com.prireria.hydrogenbus.ui.user.SettingUserActivity
import com.prireria.hydrogenbus.view.NoticeDialog
import com.yanzhenjie.permission.PermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class SettingUserTest {
    /**
     * A getter, so each use builds the UserApi from whatever Retrofit RetrofitFactory holds at
     * that moment.
     */
    private val api get() = RetrofitFactory.getRetrofit().create(UserApi::class.java)
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        AppTestSupport.reset()
        login("13900000061")
        // Known starting values: gender "2" is what the first test expects to see as the checked
        // woman radio and as userInfo.gender 2.
        api.updateUser(hashMapOf("name" to "王强", "nickName" to "阿强", "gender" to "2")).blockingFirst()
        HydrogenBus.userInfo = api.getUserInfo(hashMapOf()).blockingFirst().content
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedActivity removes the intent it returns, so this loop empties the queue of
        // started activities before any test runs.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    private fun openSettings(): SettingUserActivity {
        // Tapping the header avatar is what starts the settings screen; next gives back that
        // SettingUserActivity.
        main.headView!!.findViewById<ImageView>(R.id.avatar).performClick()
        return next(SettingUserActivity::class.java)
    }

    private fun choose(settings: Activity, row: String) {
        settings.findViewById<TextView>(R.id.changeAvatar).performClick()
        // Only children that are TextViews can match; if no row has the given text, first throws
        // and the test fails.
        val rows = shadowOf(app).latestPopupWindow.contentView as ViewGroup
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as? TextView)?.text == row }.performClick()
    }

    /**
     * Throws ClassCastException if the avatar's drawable is not a BitmapDrawable.
     */
    private fun avatarSize(settings: Activity) =
        ((settings.findViewById<ImageView>(R.id.avatar).drawable as BitmapDrawable).bitmap).let { it.width to it.height }

    @Test
    fun galleryAvatarAndFilledFieldsAreSavedAndHomeRefetchesTheUser() {
        val settings = openSettings()
        assertEquals("王强", settings.findViewById<EditText>(R.id.name).text.toString())
        assertEquals("阿强", settings.findViewById<EditText>(R.id.nickName).text.toString())
        assertTrue(settings.findViewById<RadioButton>(R.id.womanRadio).isChecked)
        // Granted before the popup opens, because with the camera denied the tap starts
        // PermissionActivity and no popup appears (see the second test).
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        choose(settings, "选择图片")
        val pick = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        val crop = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP" to picked, crop.action to crop.data)
        // A 160 by 120 crop must give a 120 by 120 avatar, a square the size of the shorter side.
        val cropped = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra("data", cropped))
        assertEquals(120 to 120, avatarSize(settings))

        fun save() {
            settings.findViewById<TextView>(R.id.save).performClick()
            (ShadowDialog.getLatestDialog() as NoticeDialog).okBtn.performClick()
        }
        // 21 characters, one more than the 20 that the refusal toast names.
        settings.findViewById<EditText>(R.id.name).setText("王".repeat(21))
        save()
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "姓名不能超过20个字" }
        // single also fails the test if no LoadingDialog was shown, or if more than one was.
        assertFalse(ShadowDialog.getShownDialogs().single { it is LoadingDialog }.isShowing)
        settings.findViewById<EditText>(R.id.name).setText("王小强")
        // An emptied nickname must leave the stored one, 阿强, unchanged on the server.
        settings.findViewById<EditText>(R.id.nickName).setText("")
        save()
        // Each check moves the clock on by 500 ms, until the save finishes the screen.
        waitUntil("saved") { AppTestSupport.advance(500); settings.isFinishing }
        assertEquals(AppConsts.UPDATE_USER, shadowOf(settings).resultCode)
        // Passes the settings' result code to MainActivity, which then fetches the user again.
        shadowOf(main).receiveResult(settings.intent, AppConsts.UPDATE_USER, null)
        waitUntil("user refetched") { HydrogenBus.userInfo?.name == "王小强" }
        assertEquals("阿强", HydrogenBus.userInfo!!.nickName)
        assertEquals(2, HydrogenBus.userInfo!!.gender)
        val again = openSettings()
        // The reopened screen must show the same 120 by 120 avatar, fetched back from the server
        // after the upload.
        waitUntil("avatar downloaded") { avatarSize(again) == 120 to 120 }
    }

    @Test
    fun refusedCameraIsRequestedThenTheCameraPhotoGoesToTheCrop() {
        // Gives external storage a path, so the capture has a file to write to.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"))
        val settings = openSettings()
        // While this is on, starting an intent that no declared activity handles throws; it is
        // turned off before the camera and crop intents start.
        shadowOf(app).checkActivities(true)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        settings.findViewById<TextView>(R.id.changeAvatar).performClick()
        assertEquals(PermissionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).latestPopupWindow)
        shadowOf(app).checkActivities(false)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        choose(settings, "拍照")
        val capture = shadowOf(settings).nextStartedActivityForResult.intent
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        assertEquals("content://com.prireria.hydrogenbus.provider/external/busAvatar.png", output.toString())
        // A capture result with no data still sends the output URI to the crop.
        shadowOf(settings).receiveResult(capture, Activity.RESULT_OK, null)
        val crop = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(output, crop.data)
        // Neither a URI nor extras, or only a thumbnail: the cropper still gets the file's content URI.
        for (answer in listOf(Intent(), Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))) {
            shadowOf(settings).receiveResult(capture, Activity.RESULT_OK, answer)
            assertEquals(output, shadowOf(settings).nextStartedActivityForResult.intent.data)
        }
        shadowOf(settings).receiveResult(crop, Activity.RESULT_CANCELED, null)
        // A cancelled crop leaves no avatar to upload.
        assertNull(settings.avatarBase64)
    }

    @Test
    fun logoutEndsTheSessionAndTheHeaderShowsNotSignedIn() {
        val settings = openSettings()
        settings.findViewById<TextView>(R.id.loginOut).performClick()
        waitUntil("logged out") { settings.isFinishing }
        // Logout clears the shared user before the screen finishes.
        assertNull(HydrogenBus.userInfo)
        assertEquals(AppConsts.LOGIN_OUT, shadowOf(settings).resultCode)
        shadowOf(main).receiveResult(settings.intent, AppConsts.LOGIN_OUT, null)
        assertEquals("未登录", main.headView!!.findViewById<TextView>(R.id.phone).text.toString())
        // After logout the client can no longer fetch the user.
        assertFalse(runCatching { api.getUserInfo(hashMapOf()).blockingFirst() }.isSuccess)
    }
}

/*
 * Lets a signed-in user view and edit their profile, change the avatar and log out.
 * setUserInfoView fills the form from HydrogenBus.userInfo, and initData wires the save,
 * change-avatar and log-out controls. An avatar change goes from camera or gallery to a crop
 * activity, and each step comes back through onActivityResult by request code. setAvatar keeps the
 * cropped image as avatarBase64, which updateUserInfo sends with the form fields. tempFile is
 * shared by the camera output, the fallback crop input and setAvatar, which deletes it; both
 * network calls report back to the caller with setResult before finish.
 */
package com.prireria.hydrogenbus.ui.user

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.UserApi
import com.prireria.hydrogenbus.bean.BaseRet
import com.prireria.hydrogenbus.view.NoticeDialog
import com.common.wangchong.commonutils.base.BaseActivity
import com.common.wangchong.commonutils.base.BaseApplication
import com.common.wangchong.commonutils.utils.BitmapUtils
import com.common.wangchong.commonutils.utils.CommonUtils
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.mrgao.luckly_popupwindow.LucklyPopopWindow
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import org.jetbrains.anko.doAsync

class SettingUserActivity : BaseActivity() {
    /**
     * Stays null until a crop result reaches setAvatar; updateUserInfo adds the "img" field only
     * when this is non-empty, so a save without a new picture sends no image.
     */
    var avatarBase64: String? = null

    /* 请求识别码 */
    private val PHOTO_REQUEST_TAKEPHOTO = 1// 拍照
    private val PHOTO_REQUEST_GALLERY = 2// 从相册中选择
    /**
     * onActivityResult routes on these three codes: 1 and 2 both lead into cropping, while 3
     * carries the cropped bitmap.
     */
    private val PHOTO_REQUEST_CUT = 3// 结果
    /**
     * Popup items by index: position 0 runs takePhoto and position 1 runs selectPicture, as
     * matched in showSelectDialog.
     */
    var tips = arrayOf("拍照", "选择图片")
    /**
     * One fixed file holds the camera output, serves as the crop input when no URI comes back, and
     * is deleted by setAvatar; takePhoto and tempFileUri build its URI.
     */
    var tempFile = File("/sdcard/busAvatar.png")
    override fun initView() {
        initToolBar(findViewById(R.id.toolbar), true, "个人信息")
        setUserInfoView();

        neadLoading()
    }

    private  fun setUserInfoView() {
        if (TextUtils.isEmpty(HydrogenBus.userInfo?.imageUrl)) {
            findViewById<ImageView>(R.id.avatar).setImageResource(R.mipmap.avatar)
        } else {
            // The download runs in doAsync because Android forbids network I/O on the main thread;
            // only the decoded bitmap is handed back to the UI thread.
            doAsync {
                var url = URL(HydrogenBus.userInfo?.imageUrl)
                val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.connect()
                val resp: Int = conn.responseCode
                // Any status other than 200 leaves the ImageView unchanged, and disconnect below
                // runs on both paths.
                if (resp == 200) {
                    val inputStream: InputStream = conn.inputStream
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    runOnUiThread {
                        findViewById<ImageView>(R.id.avatar).setImageBitmap(bitmap)
                    }
                }
                conn.disconnect()
            }
        }

        findViewById<EditText>(R.id.name).setText(HydrogenBus.userInfo?.name)
        // A gender other than 1 or 2, including a null userInfo, leaves both radio buttons as they
        // are.
        findViewById<EditText>(R.id.nickName).setText(HydrogenBus.userInfo?.nickName)
//1为男性，2为女性
        if (HydrogenBus.userInfo?.gender==1) findViewById<RadioButton>(R.id.manRadio).isChecked = true
        else if (HydrogenBus.userInfo?.gender==2) findViewById<RadioButton>(R.id.womanRadio).isChecked = true
    }

    override fun initData() {
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        var saveView: TextView = toolbar.findViewById(R.id.save)
        saveView.setVisibility(View.VISIBLE)
        // Saving is confirmed through NoticeDialog first; only its OK button calls updateUserInfo,
        // and the dialog is closed after that call starts.
        saveView.setOnClickListener {
            var noticeDialog = NoticeDialog(this, R.style.Dialog_Transparent)
            noticeDialog.setMessage("您确定保存当前个人信息？")
            noticeDialog.show()
            noticeDialog.getOkBtn().setOnClickListener {
                updateUserInfo()
                noticeDialog.dismiss()
            }
        }
        findViewById<TextView>(R.id.changeAvatar).setOnClickListener {
            // With the camera permission already held the picker opens at once; otherwise
            // requestCameraPermission opens it after a grant.
            if (AndPermission.hasPermissions(this, Permission.Group.CAMERA)) {
                showSelectDialog()
            } else {
                requestCameraPermission(this)
            }
        }
        findViewById<Button>(R.id.loginOut).setOnClickListener {
            loginOut()
        }
    }

    @SuppressLint("ResourceType")
    fun showSelectDialog() {
        val popup = LucklyPopopWindow(this)
        popup.setData(tips)
        popup.setCancelTextSize(15)
        popup.setCancelTextColor(resources.getColor(R.color.text_666))
        popup.setTextSize(15)
        popup.addItemDecoration(1, R.color.line_bg, 1)
        popup.setTextColor(resources.getColor(R.color.text_666))

        // 这个窗口会被添加到window的DecorView上
        popup.showInBottom(getWindow().getDecorView())

        popup.setOnItemClickListener({ position ->
            if (position == 0) {

                takePhoto()
            } else if (position == 1) {
                selectPicture()
            }
            popup.dismiss()
        })
    }

    /**
     * Starts from getHashMap plus cityCode and adds only non-empty fields: img, name and nickName,
     * with gender "1" or "2" from the checked radio and left out if neither is checked. For
     * example, a blank nickname with the woman button checked sends name and gender "2" but no
     * nickName key.
     */
    fun updateUserInfo() {
        loadingDialog.startAnim()
        var map = getHashMap()
        map.put("cityCode", HydrogenBus.city?.cityCode)
        if (!TextUtils.isEmpty(avatarBase64)) {
            map["img"]=avatarBase64!!
        }
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.name).text.toString())) {
            map.put("name", findViewById<EditText>(R.id.name).text.toString())
        }
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.nickName).text.toString())) {
            map.put("nickName", findViewById<EditText>(R.id.nickName).text.toString())
        }

        if (findViewById<RadioButton>(R.id.manRadio).isChecked) {
            map.put("gender", "1")
        } else if (findViewById<RadioButton>(R.id.womanRadio).isChecked) {
            map.put("gender", "2")
        }

        RetrofitFactory.getRetrofit().create(UserApi::class.java)
                .updateUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe( { ret: BaseRet ->
                    if (ret.ret == 0) {
                        // On ret 0 the loading animation keeps running for 2000 ms before
                        // AppConsts.UPDATE_USER is set and the screen closes; any other ret shows
                        // the server message and keeps the form open.
                        Handler().postDelayed({
                            setResult(AppConsts.UPDATE_USER)
                            loadingDialog.stopAnim()
                            finish()
                        }, 2000)
                    } else {
                        Toast.makeText(this, ret.msg, Toast.LENGTH_SHORT).show()
                        loadingDialog.stopAnim()
                    }
                }) { e: Throwable ->
                    HandlerHttpError.handlerNetError(e)
                    // Stopping the animation on an error keeps the form usable for another try.
                    loadingDialog.stopAnim()
                }
    }

    /**
     * The returned BaseRet is ignored: any successful response clears HydrogenBus.userInfo and
     * returns AppConsts.LOGIN_OUT, and only an error keeps the user here.
     */
    private fun loginOut() {
        RetrofitFactory.getRetrofit().create(UserApi::class.java)
                .logout(getHashMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({ _: BaseRet? ->
                    HydrogenBus.userInfo=null;
                    setResult(AppConsts.LOGIN_OUT)
                    finish()
                }) { e: Throwable -> HandlerHttpError.handlerNetError(e) }
    }


    /**
     * 从相册中取图片
     */
    private fun selectPicture() {
        try {
            var intent = Intent();
            // Below Lollipop a GET_CONTENT chooser for any image type is used; from Lollipop on,
            // the picker reads external MediaStore images directly. Both return under
            // PHOTO_REQUEST_GALLERY.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
            } else {
                intent =
                        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            }
            // If no app handles the intent, the exception is caught and nothing opens.
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
        } catch (ae: ActivityNotFoundException) {

        }

    }


    /**
     * 拍照
     */
    private fun takePhoto() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // 针对7.0进行处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                var uri: Uri? = null
                // From Android 7.0 a file URI may not be passed to another app, so tempFile is
                // shared through the FileProvider authority with a read grant; earlier versions
                // pass a plain file URI.
                uri = FileProvider.getUriForFile(this, "com.prireria.hydrogenbus.provider", tempFile)
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile))
            }
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Any result other than RESULT_OK, such as a cancelled camera or crop, returns with nothing
     * changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // The crop source is chosen in order: the returned data URI, then a thumbnail saved to
        // tempFile, then tempFile itself, where EXTRA_OUTPUT had the camera write. Each path asks
        // for a crop of 40 dp converted to pixels.
        if (requestCode == PHOTO_REQUEST_TAKEPHOTO || requestCode == PHOTO_REQUEST_GALLERY) {
            // 有些手机拍照后 data 有数据，有些没有数据
            if (null != data) {
                //得到选择图片的url
                val selectedImage = data!!.getData()
                //判断图片是否存在
                if (null != selectedImage) {
                    startPhotoZoom(selectedImage, CommonUtils.dipToPx(this, 40F))
                    return
                } else {
                    // 部分手机 有些手机可能没有 Data 直接返回
                    val extras = data.getExtras()
                    if (null != extras) {
                        // Some camera apps return no URI but a small bitmap in the "data" extra.
                        // It is written to tempFile so the cropper gets that file's URI.
                        val dataBitmap = extras.getParcelable<Bitmap>("data")
                        CommonUtils.saveBitmap(dataBitmap, tempFile.absolutePath)
                        startPhotoZoom(tempFileUri(), CommonUtils.dipToPx(this, 40F))
                        return
                    } else {
                        startPhotoZoom(tempFileUri(), CommonUtils.dipToPx(this, 40F))
                        return
                    }
                }
            } else {
                // data 返回空，从 tempFile 中取出
                startPhotoZoom(tempFileUri(), CommonUtils.dipToPx(this, 40F));
                return;
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // 从剪切图片返回的数据
            if (data != null) {
                // A null crop result leaves the avatar and avatarBase64 as they were.
                setAvatar(data)
            }
            return
        }
    }

    /**
     * tempFile's URI for the cropper, through the FileProvider from 7.0 on.
     */
    private fun tempFileUri(): Uri {
        var uri: Uri
        // 针对7.0进行处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.prireria.hydrogenbus.provider",
                    tempFile)
        } else {
            uri = Uri.fromFile(tempFile);
        }
        return uri
    }

    /**
     * 将选择的图显示
     */
    private fun setAvatar(data: Intent) {
        // Reads the bitmap that return-data put in the "data" extra, rounds it, passes it through
        // BitmapUtils.compressImage with 200, shows it and keeps its Base64 for the next save.
        // tempFile is deleted once the image is in memory; an Intent without extras changes
        // nothing.
        val extras = data!!.getExtras()
        if (null != extras) {
            var bitmap = extras.getParcelable<Bitmap>("data");
            bitmap = BitmapUtils.toRoundBitmap(bitmap);// 这个时候的图片已经被处理成圆形的
            bitmap=BitmapUtils.compressImage(bitmap,200)
            findViewById<ImageView>(R.id.avatar).setImageBitmap(bitmap)
            avatarBase64= BitmapUtils.Bitmap2Base64(bitmap)
            tempFile.delete()
            return;
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_user)
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private fun startPhotoZoom(uri: Uri, size: Int) {
        // 7.0访问权限
        try {
            // Requests a square crop of size by size pixels, returned inline through return-data,
            // so PHOTO_REQUEST_CUT comes back with the "data" extra that setAvatar reads.
            val intent = Intent("com.android.camera.action.CROP")
            // 7.0加入权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The read grant lets the crop app open a FileProvider URI from tempFileUri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            intent.setDataAndType(uri, "image/*")

            intent.putExtra("crop", "true")

            // aspectX aspectY是宽高的比例，这里设置的是正方形
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            // outputX outputY 是裁剪图片宽高

            intent.putExtra("outputX", size)
            intent.putExtra("outputY", size)
            intent.putExtra("return-data", true)
            startActivityForResult(intent, PHOTO_REQUEST_CUT)
        } catch (e: Exception) {
            // If starting the standard crop action throws, a second crop action is started with
            // the same URI, size and return-data but no crop or aspect extras, under the same
            // request code; this call is not wrapped in a try.
            val intent = Intent("com.smht.action.IMAGECROP")
            intent.setDataAndType(uri, "image/*")
            intent.putExtra("outputX", size)
            intent.putExtra("outputY", size)
            intent.putExtra("return-data", true)
            startActivityForResult(intent, PHOTO_REQUEST_CUT)
        }

    }

    /**
     * 申请摄像头权限
     *
     * @param activity
     */
    private fun requestCameraPermission(activity: Activity) {

        // A grant opens the picker. A denial marked as always denied shows a dialog whose Settings
        // button opens the system permission screen, and on return the picker opens only if the
        // camera permission is now held; any other denial shows nothing.
        AndPermission.with(BaseApplication.getInstance())
                .runtime().permission(Permission.Group.CAMERA).onGranted {
                    showSelectDialog()
                }
                .onDenied {
                    if (AndPermission.hasAlwaysDeniedPermission(BaseApplication.getInstance(), it)) {
                        val dialog = AlertDialog.Builder(activity).setTitle("提示").setMessage("没有相机权限将无法拍照哦！").setCancelable(true)
                                .create()
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "设置"
                        ) { _, _ ->
                            AndPermission.with(BaseApplication.getInstance())
                                    .runtime()
                                    .setting()
                                    .onComeback {
                                        if (AndPermission.hasPermissions(this@SettingUserActivity, Permission.Group.CAMERA)) {

                                            showSelectDialog()
                                        }
                                    }
                                    .start()
                        }
                        // The negative button only closes the dialog, leaving the avatar
                        // unchanged.
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消") { _, _ -> }
                        dialog.show()

                    }
                }
                .start()

    }
}

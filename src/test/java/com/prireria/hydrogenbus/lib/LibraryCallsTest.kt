/*
 * Checks library helpers under Robolectric: MapUtils against a BaiduMap, the file written by
 * SdkLogger, and RequestPermission with permissions granted or denied through the application
 * shadow. Each test builds its own map or activity. The logger test gets the log file through
 * reflection and deletes it first, so its line indexes start at 0.
 */
package com.prireria.hydrogenbus.lib

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Polygon
import com.baidu.mapapi.model.LatLng
import com.common.wangchong.commonutils.utils.MapUtils
import com.common.wangchong.commonutils.utils.RequestPermission
import com.prireria.hydrogenbus.AppTestSupport.advance
import com.prireria.hydrogenbus.AppTestSupport.app
import com.prireria.hydrogenbus.R
import com.tencent.open.log.SdkLogger
import com.yanzhenjie.permission.PermissionActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {
    @Test
    fun mapCentreZoomMarkerAndPolygonReachTheMap() {
        val map = BaiduMap()
        MapUtils.setMapCenter(39.9087, 116.3975, map)
        MapUtils.setMapLevel(map, 17f)
        assertEquals(listOf(39.9087, 116.3975), map.mapStatus.target.let { listOf(it.latitude, it.longitude) })
        assertEquals(17f, map.mapStatus.zoom)
        val marker = MapUtils.addCurrentLocationMark(app, map, 39.9, 116.4, R.mipmap.my_location) as Marker
        assertEquals(39.9, marker.position.latitude, 0.0)
        assertNotNull(marker.icon.bitmap)
        val area = listOf(LatLng(39.9, 116.3), LatLng(40.0, 116.3), LatLng(40.0, 116.4))
        assertEquals(area, (MapUtils.drawLine(map, area) as Polygon).points)
        // The marker and the polygon are the only overlays added.
        assertEquals(2, map.overlays.size)
    }

    @Test
    fun mapZoomFollowsTheDistanceBetweenTwoPoints() {
        val map = BaiduMap()
        val from = LatLng(39.9, 116.4)
        // about 3 km, the same point, and Beijing to Shanghai (about 1070 km)
        for ((to, zoom) in listOf(LatLng(39.927, 116.4) to 14f, from to 21f, LatLng(31.23, 121.47) to 5f)) {
            // Arguments go as (to, from). The same point gives 21, the highest zoom. About 1070 km
            // gives 5.
            MapUtils.setMyMapLevel(map, to, from)
            assertEquals(zoom, map.mapStatus.zoom)
        }
    }

    @Test
    fun loggerWritesOneVersionLineThenEachEntryAndReleaseClosesIt() {
        val file = SdkLogger::class.java.getDeclaredMethod("getLogFile").apply { isAccessible = true }.invoke(null) as File
        file.delete()
        SdkLogger.info("openSDK_LOG", "login started")
        SdkLogger.error("openSDK_LOG", "login failed", IllegalStateException("no network"))
        SdkLogger.release()
        val lines = file.readLines()
        // The first line ends with the tag, the package name and the SDK version.
        assertTrue(lines[0], lines[0].endsWith(" | openSDK_LOG | com.prireria.hydrogenbus SDK_VERSION:2.9.3.lite"))
        assertTrue(lines[1], lines[1].contains(" | I | ") && lines[1].endsWith("openSDK_LOG | login started"))
        assertTrue(lines[2], lines[2].contains(" | E | ") && lines[2].endsWith("login failed"))
        // An error's exception is written on its own line after the entry.
        assertEquals("java.lang.IllegalStateException: no network", lines[3])
        // A logger made after release writes the version line again before its entry.
        SdkLogger.warn("openSDK_LOG", "again")
        SdkLogger.release()
        // The last word of each new line, so the version line and the entry appear in that order.
        assertEquals(listOf("SDK_VERSION:2.9.3.lite", "again"), file.readLines().drop(lines.size).map { it.substringAfterLast(' ') })
    }

    @Test
    fun grantedLocationStartsLocatingAndGrantedPhoneCalls() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE)
        // With permissions already granted there is no prompt, and a GPS listener is registered at
        // once.
        RequestPermission.requestLocationPermission(activity)
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty())
        RequestPermission.requestPhonePermission(activity, "400-810-2024")
        // A granted phone permission starts a dial intent with a tel: URI.
        assertEquals("tel:400-810-2024", shadowOf(app).nextStartedActivity.data.toString())
    }

    @Test
    fun storageDeniedForGoodOffersTheSettings() {
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app).denyPermissions(*storage)
        RequestPermission.requestStoragePermission(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Play the system's permission screen: the user refuses.
        Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            .onRequestPermissionsResult(1, storage, IntArray(2) { PackageManager.PERMISSION_DENIED })
        // Gives the explanation dialog time to appear.
        advance(500)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("无法读写sd卡将影响应用功能使用", shadowOf(dialog).message)
        // The positive button starts PermissionActivity again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        advance(0)
        assertEquals(PermissionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}

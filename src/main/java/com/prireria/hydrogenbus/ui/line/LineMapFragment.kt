/*
 * Shows one bus shift on a Baidu map: it draws a driving route through the shift's line points, a
 * marker for each station and a marker for the user's current position, and can refresh live bus
 * positions. onCreate reads the LineStation and the car-location flag from the nested bundle that
 * newInstance builds. initView then sets up the map, the route-search listener, the RxBus
 * station-focus stream and the timer, and initData starts the route search and draws the markers.
 * Each timer tick posts message 1 to a Handler, which fetches car locations only when
 * isCarLocation is set. The response replaces the previous car markers.
 */
package com.prireria.hydrogenbus.ui.line

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRouteLine
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.api.BusLineApi
import com.prireria.hydrogenbus.bean.CarLocation
import com.prireria.hydrogenbus.bean.LineStation
import com.prireria.hydrogenbus.view.MyDrivingRouteOverlay
import com.common.wangchong.commonutils.base.BaseFragment
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.MapUtils
import com.common.wangchong.commonutils.utils.MyTimeTask
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.common.wangchong.commonutils.utils.RxBus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.TimerTask

import kotlin.jvm.JvmStatic

/**
 * Key for the serialized LineStation in the inner bundle. newInstance writes it and onCreate reads
 * it back.
 */
private const val SHIFT_INFO = "SHIFT_INFO"

class LineMapFragment : BaseFragment(), OnGetRoutePlanResultListener, BaiduMap.OnMarkerClickListener {

    var mapView: TextureMapView? = null
    var mBaiduMap: BaiduMap? = null
    private var routePlanSearch: RoutePlanSearch? = null
    private var lineStation: LineStation? = null
    private var task: MyTimeTask? = null
    /**
     * Timing value in milliseconds given to MyTimeTask together with timeTask.
     */
    private val TIMER = 5000L
    /**
     * Set only from the arguments in onCreate. When it is false, timer ticks still arrive but the
     * handler sends no location request.
     */
    private var isCarLocation: Boolean = false
    /**
     * Car overlays from the latest response. addCarMarkers removes and clears them first, so
     * markers do not pile up between polls.
     */
    var carMarkers: MutableList<Overlay> = mutableListOf()

    override fun attachLayoutId(): Int = R.layout.fragment_line_map

    override fun initView(view: View?) {
        mapView = view?.findViewById(R.id.mapView)
        mBaiduMap = mapView?.map
        // Children are removed by index, and the first removal shifts the rest. The second call
        // therefore removes the view that was originally at index 3, not index 2.
        mapView?.removeViewAt(1)
        mapView?.removeViewAt(2)
        mBaiduMap?.uiSettings?.setOverlookingGesturesEnabled(false)

        routePlanSearch = RoutePlanSearch.newInstance()
        // Route results come back asynchronously through the onGet callbacks below, and only the
        // driving callback draws anything.
        routePlanSearch?.setOnGetRoutePlanResultListener(this)
        view?.let { it.findViewById<ImageView>(R.id.location)?.let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    // Recentres on the last coordinates kept in HydrogenBus and zooms to level 17.
                    MapUtils.setMapCenter(HydrogenBus.mCurrentLat, HydrogenBus.mCurrentLng, mBaiduMap)
                    MapUtils.setMapLevel(mBaiduMap, 17.0f)
                }
            })
        } }

        // The stream is kept in a field so that onDestroy can unregister the same instance.
        // onDestroy uses !! on it, so initView must have run before destruction.
        observable = RxBus.getInstance().register(LineInfoActivity.TAG)
        observable?.subscribe(object :Consumer<LineStation.ContentBean.StationsBean> {
            override fun accept(bean: LineStation.ContentBean.StationsBean) {
                MapUtils.setMapCenter(bean.latitude, bean.longitude, mBaiduMap)
                MapUtils.setMapLevel(mBaiduMap, 17.0f)
                // Recentring on a station also redraws the user's marker from HydrogenBus' current
                // coordinates.
                setCurrentMarker()
            }
        })
        mBaiduMap?.setOnMarkerClickListener(this)
        // The timer starts whether or not isCarLocation is set.
        setTimer()
    }

    private fun queryCarLocation() {
        val hashMap = getHashMap()
        // The shift id is sent as a string. If lineStation or its content is null, the value put
        // in the map is null.
        hashMap["shiftId"] = lineStation?.content?.id?.toString()
        RetrofitFactory.getRetrofit().create(BusLineApi::class.java)
            .findLocation(hashMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({
                // A ret of 0 is treated as success. Any other value shows the server's msg as a
                // toast, and transport errors go to HandlerHttpError.
                if (it.ret == 0) {
                    addCarMarkers(it.content)
                } else {
                    Toast.makeText(requireActivity(), it.msg, Toast.LENGTH_SHORT).show()
                }
            }, {
                HandlerHttpError.handlerNetError(it)
            })
    }

    private fun addCarMarkers(content: List<CarLocation.Content>) {
        for (overlay: Overlay in carMarkers) {
            overlay.remove()
        }
        carMarkers.clear()

        val builder: LatLngBounds.Builder = LatLngBounds.Builder()
        content.forEach {
            val ll = LatLng(it.lat, it.lng)
            val bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.car)
            builder.include(ll)
            val option: OverlayOptions = MarkerOptions()
                .position(ll)
                .icon(bitmap)
                .anchor(0.5f, 1f)
            // The !! throws if the map is null.
            val marker: Overlay = mBaiduMap?.addOverlay(option)!!
            carMarkers.add(marker)
        }
    }

    private fun setTimer() {
        task = MyTimeTask(TIMER, timeTask)
        task?.start()
    }

    private fun stopTimer() {
        task?.stop()
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment. Timer ticks reach the map from there rather than from the
     * TimerTask's own thread.
     */
    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                // Message 1 is the only one handled, and timeTask is what sends it.
                1 -> {
                    if (isCarLocation) {
                        queryCarLocation()
                    }
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    var timeTask: TimerTask = object :TimerTask() {
        override fun run() {
            handler.sendEmptyMessage(1)
        }
    }

    /**
     * Both !! calls require the LineStation to contain line points and stations. The route search
     * returns later, while the markers are drawn right away.
     */
    override fun initData() {
        searchDriveRoute(lineStation?.content?.linePoints!!)
        addStationMarkers(lineStation?.content?.stations!!)
        setCurrentMarker()
    }

    private fun setCurrentMarker() {
        // The old marker is removed first, so at most one location marker is tracked.
        locationOverlay?.remove()
        locationOverlay = MapUtils.addCurrentLocationMark(mContext, mBaiduMap, HydrogenBus.mCurrentLat,
            HydrogenBus.mCurrentLng, R.mipmap.icon_geo)
    }

    var locationOverlay: Overlay? = null
    /**
     * Each station marker carries its station bean under "mStation" in extraInfo, and
     * onMarkerClick reads that key back.
     */
    private fun addStationMarkers(stations: List<LineStation.ContentBean.StationsBean>) {
        val builder: LatLngBounds.Builder = LatLngBounds.Builder()
        stations.forEach {
            val stationLatLng = LatLng(it.latitude, it.longitude)
            val extraInfo = Bundle()
            extraInfo.putSerializable("mStation", it)
            val stationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.station_marker)
            builder.include(stationLatLng)
            val option: OverlayOptions = MarkerOptions()
                .position(stationLatLng)
                .icon(stationBitmap)
                .extraInfo(extraInfo)
                .anchor(0.5f, 1f)
            mBaiduMap?.addOverlay(option)

        }
    }

    /**
     * The first point becomes the start, the last becomes the end, and the points between become
     * waypoints in order. For example, with 4 points, p0 is the start, p1 and p2 are waypoints and
     * p3 is the end. With a single point, the 0 branch matches first, so end stays null.
     */
    private fun searchDriveRoute(points: List<LineStation.ContentBean.LinePointsBean>) {
        val drivingRoutePlanOption = DrivingRoutePlanOption()
        var start: LatLng ?= null
        var end: LatLng ?= null
        val passStations: ArrayList<PlanNode> = ArrayList()
        for (i in 0 until points.size) {
            when(i) {
                0 -> { // 起始点
                    start = LatLng(points[i].lat, points[i].lon)
                }
                points.size - 1 -> { // 终点
                    end = LatLng(points[i].lat, points[i].lon)
                }
                else -> { // 途经点
                    passStations.add(PlanNode.withLocation(LatLng(points[i].lat, points[i].lon)))
                }
            }
        }
        val startNode = PlanNode.withLocation(start)
        val endNode = PlanNode.withLocation(end)
        drivingRoutePlanOption.passBy(passStations)
        drivingRoutePlanOption.mPolicy = DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST
        routePlanSearch?.drivingSearch(drivingRoutePlanOption.from(startNode).to(endNode))
    }

    override fun onGetDrivingRouteResult(result: DrivingRouteResult?) {
        result?.let { res ->
            // A search that found no route has no route lines, and nothing is drawn.
            var routeLines: MutableList<DrivingRouteLine>? = res.getRouteLines()
            if (routeLines.isNullOrEmpty()) return
            val overlay: MyDrivingRouteOverlay = MyDrivingRouteOverlay(mBaiduMap)
            // Only the first route line is drawn, and zoomToSpan then fits the view to it.
            overlay.setData(routeLines[0])
            overlay.addToMap()
            overlay.zoomToSpan()
        }
    }

    /**
     * The interface requires these route types, but this screen ignores their results.
     */
    override fun onGetBikingRouteResult(result: BikingRouteResult?) = Unit

    override fun onGetTransitRouteResult(result: TransitRouteResult?) = Unit

    override fun onGetIndoorRouteResult(result: IndoorRouteResult?) = Unit

    override fun onGetMassTransitRouteResult(result: MassTransitRouteResult?) = Unit

    override fun onGetWalkingRouteResult(result: WalkingRouteResult?) = Unit

    var observable: Observable<LineStation.ContentBean.StationsBean>?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getBundle(AppConsts.BUNDLE).run {
                // The cast expects arguments built by newInstance. If the key is missing, the cast
                // throws.
                lineStation = getSerializable(SHIFT_INFO) as LineStation
                isCarLocation = getBoolean("isCarLocation", false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the bus stream, then stops the timer and drops pending messages so no tick
        // triggers a request after teardown. The search object and the map are released last.
        RxBus.getInstance().unregister(LineInfoActivity.TAG, observable!!)
        stopTimer()
        handler.removeCallbacksAndMessages(null)
        routePlanSearch?.destroy()
        mapView?.onDestroy()
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.extraInfo?.let {
            it.getSerializable("mStation")?.let {
                it as LineStation.ContentBean.StationsBean
                Toast.makeText(requireActivity(), it.stationName, Toast.LENGTH_SHORT).show()
            }
        }
        // Returns true for every marker, so the click is consumed. Car and location markers have
        // no "mStation" entry, so clicking them shows nothing.
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(lineStation: LineStation, isCarLocation: Boolean) = LineMapFragment().apply {
            arguments = Bundle().apply {
                putBundle(AppConsts.BUNDLE, Bundle().apply {
                    putSerializable(SHIFT_INFO, lineStation)
                    putBoolean("isCarLocation", isCarLocation)
                })
            }
        }
    }

    override fun onResume() {
        // The map view needs the fragment's resume and pause events forwarded to it.
        mapView?.onResume()
        super.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

}

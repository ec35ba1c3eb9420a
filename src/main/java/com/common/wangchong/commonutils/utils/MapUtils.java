/*
 * Wraps Baidu map calls: centering on a coordinate, setting the zoom, adding an icon marker or a
 * translucent orange polygon, and choosing a zoom from the distance between two points. Each
 * method builds a fresh MapStatus or overlay option and applies it at once to the BaiduMap it is
 * given. The two overlay methods return the added Overlay to the caller.
 */
package com.common.wangchong.commonutils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class MapUtils {




	/**
	 * mapY is passed as LatLng's first argument (latitude) and mapX as the second (longitude).
	 */
	public static void setMapCenter(Double mapY, Double mapX, BaiduMap mBaiduMap) {

		LatLng latLng = new LatLng(mapY, mapX);
//设置地图中心点，以下代码可使马克点位于地图中心
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).build()));
	}

	public static Overlay addCurrentLocationMark(Context context, BaiduMap mBaiduMap, Double mapY, Double mapX, int drawableId){

		BitmapFactory.Options options = new BitmapFactory.Options();
		//如果值大于1，则明图片的尺寸缩小为原来的1/N,注意N 只能是2的倍数
		options.inSampleSize = 1;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

//定义Maker坐标点
		LatLng point = new LatLng(mapY, mapX);
//构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions()
				.position(point)
				.icon(bitmapDescriptor);
//在地图上添加Marker，并显示
		return mBaiduMap.addOverlay(option);

	}

	public static void setMapLevel(BaiduMap mBaiduMap, Float zoom) {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build()));
	}


	/**
	 * Draws a filled polygon through points, not an open line, with stroke width 2; both colors
	 * share one RGB, with alpha 0x50 for the edge and 0x20 for the fill.
	 */
	public static Overlay drawLine(BaiduMap mMapView, List<LatLng> points){
		//绘制多边形
		PolygonOptions polygonOption = new PolygonOptions();

		//设置经纬度
		polygonOption.points(points);

		//多边形描边  颜色，线的粗细
		polygonOption.stroke(new Stroke(2, Color.parseColor("#50FF4C00")));

		//填充颜色
		polygonOption.fillColor(Color.parseColor("#20FF4C00"));

		//添加效果
		return mMapView.addOverlay(polygonOption);
	}

	//设置地图的伸缩级别
	public static void setMyMapLevel(BaiduMap baiduMap,LatLng endCenterPoint,LatLng startCenterPoint){
		//设置伸缩级别，大致20km 50000 10km 25000，5km 10000,3km 5000,1km 2000 ,700m 1000 ,400m 500 ,200m 100 ,50m 50 ,10m 20

		int[] distanceLevel = {
				2000000,1000000,500000,200000,100000,
				50000,25000,20000,10000,5000,2000,1000,500,100,50,20,0};

		double distance = DistanceUtil.getDistance(endCenterPoint, startCenterPoint);
		int distanceFor = (int)distance;
		int level = distanceLevel.length;
		// Takes the index of the first threshold below the distance, and zoom is that index plus
		// 4. E.g. 3000 m first exceeds 2000 at index 10, giving zoom 14; at 0 m nothing is
		// exceeded, so level stays 17 and zoom is 21.
		for(int i=0; i< distanceLevel.length; i++){
			if(distanceLevel[i] < distanceFor){
				level = i;
				break;
			}
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(level+4).build()));
	}

}

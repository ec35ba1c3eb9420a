// Stand-in for the Baidu map SDK's BaiduMap: records the map's status, overlays and marker click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMarkerClickListener onMarkerClickListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Fields the update leaves unset keep their current values.
     */
    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status = update.status;
        mapStatus = new MapStatus(status.target != null ? status.target : mapStatus.target,
                Float.isNaN(status.zoom) ? mapStatus.zoom : status.zoom);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    void release() {
        overlays.clear();
        onMarkerClickListener = null;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * What a tap on the marker does: hands it to the listener, whose answer tells whether the click was consumed.
     */
    public boolean performMarkerClick(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}

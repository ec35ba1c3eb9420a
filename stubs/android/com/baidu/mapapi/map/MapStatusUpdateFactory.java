// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes map status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }

    /**
     * Centres the bounds and picks the zoom at which their larger span fills a view about four
     * 256-pixel tiles wide (the whole world is 256 * 2^zoom pixels), within the map's levels 3 to 21.
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        double zoom = Math.log(4 * 360 / span) / Math.log(2);
        return new MapStatusUpdate(new MapStatus(bounds.getCenter(), (float) Math.max(3, Math.min(21, zoom))));
    }
}

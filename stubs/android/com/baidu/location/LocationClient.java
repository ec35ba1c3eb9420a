// Stand-in for the Baidu location SDK's LocationClient: reports the device's position (android.location) named by the Geocoder.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static Geocoder geocoder;
    private static Context geocoderContext;
    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final LocationListener updates = this::report;

    public LocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports the last known position of the GPS, else the network provider, then every update of either.
     */
    @SuppressLint("MissingPermission")
    public void start() {
        // Positions come from Android's LocationManager here, whereas the Baidu SDK locates
        // through its own service, with settings given by setLocOption.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null) {
            last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (last != null) {
            report(last);
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, updates, Looper.getMainLooper());
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, updates, Looper.getMainLooper());
    }

    public void stop() {
        locationManager.removeUpdates(updates);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The app's one Geocoder, standing for the device's geocoding service (under Robolectric a run
     * sets what it answers through its shadow).
     */
    public static Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    private void report(Location location) {
        String city = null;
        String address = null;
        try {
            List<android.location.Address> found = getGeocoder(context)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                android.location.Address place = found.get(0);
                city = TextUtils.isEmpty(place.getLocality()) ? place.getAdminArea() : place.getLocality();
                address = place.getAddressLine(0);
            }
        } catch (IOException e) {
            // No geocoder service: the position is reported without a city or address.
        }
        // Coordinates go out as LocationManager gave them (WGS-84); the Baidu SDK reports them in
        // the coordinate type set in LocationClientOption, such as GCJ-02 or BD-09.
        final BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(), city, address);
        handler.post(() -> {
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(bdLocation);
            }
        });
    }
}

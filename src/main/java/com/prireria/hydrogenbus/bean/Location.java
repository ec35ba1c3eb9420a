/*
 * Pairs a display name and an address with a latitude/longitude point. The constructor sets all
 * four fields at once, and each setter replaces one of them. Unlike most beans here it does not
 * extend BaseRet and has no no-argument constructor, so every instance starts with all four values
 * given.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

/**
 * A named place: a search result, a search history entry or a charter order's midway point.
 */
public class Location implements Serializable {
    private String name;
    private String address;
    private double lat;
    private double lng;

    public Location(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}

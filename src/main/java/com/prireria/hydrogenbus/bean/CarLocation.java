/*
 * Holds a list of points, each a latitude and longitude pair with getters and setters.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Positions of the buses running a shift.
 */
public class CarLocation extends BaseRet implements Serializable {
    private List<Content> content;

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    public static class Content implements Serializable {
        /**
         * Doubles default to 0.0 when never set, so an unset point reads as 0, 0.
         */
        private double lat;
        private double lng;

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
}

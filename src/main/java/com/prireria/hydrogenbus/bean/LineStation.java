/*
 * Describes one shift of a line under one content object: its ids and names, times, price and
 * driver, plus two separate lists. stations holds the stops, each with its own number, coordinates
 * and arrival text, while linePoints holds bare coordinate pairs of the line. The two lists are
 * independent of each other and of the shift-level fields: nothing ties startStationId or
 * endStationId to the first or last station entry, and no station needs a matching linePoints
 * entry.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A shift with its ordered stations and the points of its line.
 */
public class LineStation extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        private int id;
        private String shiftCode;
        /**
         * startStationId and endStationId are plain ints, not checked against the stationId values
         * in stations, so any match between them has to be made by the caller.
         */
        private int startStationId;
        private String startStationName;
        private int endStationId;
        private String endStationName;
        /**
         * All four time fields are text with no format enforced; the class never parses them, so
         * comparing times needs parsing outside it.
         */
        private String shiftTime;
        private String startTime;
        private String endTime;
        private String arriveTimeStr;
        /**
         * price is an int with no unit fixed here; UserTicket records carry an int price too, but
         * TicketInfo days hold realPrice as text, so convert before comparing across them.
         */
        private int price;
        /**
         * The same driver name and phone pair is also carried by each UserTicket record.
         */
        private String driverName;
        private String driverPhone;
        /**
         * Kept in the order it was set, because nothing here sorts it; code that needs stop order
         * should read stationNo rather than assume the list is sorted.
         */
        private List<StationsBean> stations;
        /**
         * Coordinates here are named lat/lon, unlike latitude/longitude in StationsBean and
         * lat/lng in Location, so copying between these types goes field by field.
         */
        private List<LinePointsBean> linePoints;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getShiftCode() {
            return shiftCode;
        }

        public void setShiftCode(String shiftCode) {
            this.shiftCode = shiftCode;
        }

        public int getStartStationId() {
            return startStationId;
        }

        public void setStartStationId(int startStationId) {
            this.startStationId = startStationId;
        }

        public String getStartStationName() {
            return startStationName;
        }

        public void setStartStationName(String startStationName) {
            this.startStationName = startStationName;
        }

        public int getEndStationId() {
            return endStationId;
        }

        public void setEndStationId(int endStationId) {
            this.endStationId = endStationId;
        }

        public String getEndStationName() {
            return endStationName;
        }

        public void setEndStationName(String endStationName) {
            this.endStationName = endStationName;
        }

        public String getShiftTime() {
            return shiftTime;
        }

        public void setShiftTime(String shiftTime) {
            this.shiftTime = shiftTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getArriveTimeStr() {
            return arriveTimeStr;
        }

        public void setArriveTimeStr(String arriveTimeStr) {
            this.arriveTimeStr = arriveTimeStr;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getDriverName() {
            return driverName;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public String getDriverPhone() {
            return driverPhone;
        }

        public void setDriverPhone(String driverPhone) {
            this.driverPhone = driverPhone;
        }

        public List<StationsBean> getStations() {
            return stations;
        }

        public void setStations(List<StationsBean> stations) {
            this.stations = stations;
        }

        public List<LinePointsBean> getLinePoints() {
            return linePoints;
        }

        public void setLinePoints(List<LinePointsBean> linePoints) {
            this.linePoints = linePoints;
        }

        /**
         * One stop of the shift. stationId and stationNo are separate ints, and neither is derived
         * from the other or from the stop's position in the list.
         */
        public static class StationsBean implements Serializable {
            private int stationId;
            private int stationNo;
            private String stationName;
            /**
             * Unset doubles read 0.0, which is itself a valid coordinate, so an entry that is
             * missing its position cannot be told apart from one at 0,0.
             */
            private double latitude;
            private double longitude;
            /**
             * Per-stop arrival text, separate from the shift-level arriveTimeStr in ContentBean.
             */
            private String arriveTimeStr;

            public int getStationId() {
                return stationId;
            }

            public void setStationId(int stationId) {
                this.stationId = stationId;
            }

            public int getStationNo() {
                return stationNo;
            }

            public void setStationNo(int stationNo) {
                this.stationNo = stationNo;
            }

            public String getStationName() {
                return stationName;
            }

            public void setStationName(String stationName) {
                this.stationName = stationName;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public String getArriveTimeStr() {
                return arriveTimeStr;
            }

            public void setArriveTimeStr(String arriveTimeStr) {
                this.arriveTimeStr = arriveTimeStr;
            }
        }

        /**
         * A single coordinate pair with no name, id or number, so its position in linePoints is
         * the only order it has.
         */
        public static class LinePointsBean implements Serializable {
            private double lat;
            private double lon;

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLon() {
                return lon;
            }

            public void setLon(double lon) {
                this.lon = lon;
            }
        }
    }
}

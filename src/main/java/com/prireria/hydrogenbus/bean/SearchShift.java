/*
 * Holds the parsed reply of a shift search: the BaseRet code and message plus a content object
 * wrapping a list of shift records. Each record carries a shift's identifiers, time strings, start
 * and end station names, the near start and end stations with their coordinates, and its license,
 * line id and price. Every level implements Serializable, so a whole reply or a single record can
 * be passed where Java serialization is needed.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Inherits ret and msg from BaseRet, so one object carries both status and data.
 */
public class SearchShift extends BaseRet implements Serializable {

    /**
     * Null until set, so callers reading getContent().getRecords() must check both levels.
     */
    private ContentBean content;

    /**
     * Returns the stored reference itself, not a copy, so changes to the returned content affect
     * this object.
     */
    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /**
     * Wrapper whose only member is the record list.
     */
    public static class ContentBean implements Serializable {
        /**
         * Stays null if never set, which is distinct from an empty list.
         */
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        /**
         * One shift in the results; fields are plain values with matching getters and setters and
         * no validation or conversion.
         */
        public static class RecordsBean implements Serializable {

            /**
             * Start-side station id and name that come with nearStartLatitude and
             * nearStartLongitude.
             */
            private String nearStartStationId;
            private String nearStartStationName;
            /**
             * Primitive doubles: when never set they read 0.0, so a missing coordinate is
             * indistinguishable from a real zero.
             */
            private double nearStartLatitude;
            private double nearStartLongitude;
            /**
             * End-side counterpart of the fields above; its coordinates are named endStartLatitude
             * and endStartLongitude.
             */
            private String nearEndStationId;
            private String nearEndStationName;
            /**
             * Also primitive, defaulting to 0.0 when unset.
             */
            private double endStartLatitude;
            private double endStartLongitude;
            /**
             * Kept as text, as are all the time fields below; no parsing into dates happens here.
             */
            private String arriveEndTimeStr;
            /**
             * Primitive int, so an unset id reads 0.
             */
            private int id;
            private String shiftCode;
            private String shiftTimeStr;
            /**
             * startTimeStr and endTimeStr sit alongside shiftTimeStr and arriveEndTimeStr; the
             * class does not relate them, so each is only what the server sent.
             */
            private String startTimeStr;
            private String endTimeStr;
            /**
             * A string, not a number; any arithmetic on it needs parsing by the caller.
             */
            private String spaceTime;
            private String startStationName;
            private String endStationName;
            private String license;
            private String lineId;
            /**
             * Price is text too, so formatting and decimal handling are left to callers.
             */
            private String price;

            public String getStartTimeStr() {
                return startTimeStr;
            }

            public void setStartTimeStr(String startTimeStr) {
                this.startTimeStr = startTimeStr;
            }

            public String getArriveEndTimeStr() {
                return arriveEndTimeStr;
            }

            public void setArriveEndTimeStr(String arriveEndTimeStr) {
                this.arriveEndTimeStr = arriveEndTimeStr;
            }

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

            public String getShiftTimeStr() {
                return shiftTimeStr;
            }

            public void setShiftTimeStr(String shiftTimeStr) {
                this.shiftTimeStr = shiftTimeStr;
            }

            public String getEndTimeStr() {
                return endTimeStr;
            }

            public void setEndTimeStr(String endTimeStr) {
                this.endTimeStr = endTimeStr;
            }

            public String getSpaceTime() {
                return spaceTime;
            }

            public void setSpaceTime(String spaceTime) {
                this.spaceTime = spaceTime;
            }

            public String getStartStationName() {
                return startStationName;
            }

            public void setStartStationName(String startStationName) {
                this.startStationName = startStationName;
            }

            public String getEndStationName() {
                return endStationName;
            }

            public void setEndStationName(String endStationName) {
                this.endStationName = endStationName;
            }

            public String getNearStartStationId() {
                return nearStartStationId;
            }

            public void setNearStartStationId(String nearStartStationId) {
                this.nearStartStationId = nearStartStationId;
            }

            public String getNearStartStationName() {
                return nearStartStationName;
            }

            public void setNearStartStationName(String nearStartStationName) {
                this.nearStartStationName = nearStartStationName;
            }

            public double getNearStartLatitude() {
                return nearStartLatitude;
            }

            public void setNearStartLatitude(double nearStartLatitude) {
                this.nearStartLatitude = nearStartLatitude;
            }

            public double getNearStartLongitude() {
                return nearStartLongitude;
            }

            public void setNearStartLongitude(double nearStartLongitude) {
                this.nearStartLongitude = nearStartLongitude;
            }

            public String getNearEndStationId() {
                return nearEndStationId;
            }

            public void setNearEndStationId(String nearEndStationId) {
                this.nearEndStationId = nearEndStationId;
            }

            public String getNearEndStationName() {
                return nearEndStationName;
            }

            public void setNearEndStationName(String nearEndStationName) {
                this.nearEndStationName = nearEndStationName;
            }

            public double getEndStartLatitude() {
                return endStartLatitude;
            }

            public void setEndStartLatitude(double endStartLatitude) {
                this.endStartLatitude = endStartLatitude;
            }

            public double getEndStartLongitude() {
                return endStartLongitude;
            }

            public void setEndStartLongitude(double endStartLongitude) {
                this.endStartLongitude = endStartLongitude;
            }

            public String getLicense() {
                return license;
            }

            public void setLicense(String license) {
                this.license = license;
            }

            public String getLineId() {
                return lineId;
            }

            public void setLineId(String lineId) {
                this.lineId = lineId;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }
    }


}

/*
 * Wraps a content object with two lists of the same shift type, historyShifts and recommendShifts.
 * Each shift holds an int id and an int price, a code, several time strings, spaceTime, two
 * station names and a boolean flag, all through plain getters and setters; nothing here converts
 * or checks these values.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a city's shifts of a line type, with the shifts the user rides.
 */
public class CompanyBusLine extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        /**
         * Both lists hold RecommendShiftsBean, so code that reads one can read the other the same
         * way.
         */
        private List<RecommendShiftsBean> historyShifts;
        private List<RecommendShiftsBean> recommendShifts;

        /**
         * Returns the stored list itself, not a copy, so changes to it show in this object.
         */
        public List<RecommendShiftsBean> getHistoryShifts() {
            return historyShifts;
        }

        public void setHistoryShifts(List<RecommendShiftsBean> historyShifts) {
            this.historyShifts = historyShifts;
        }

        public List<RecommendShiftsBean> getRecommendShifts() {
            return recommendShifts;
        }

        public void setRecommendShifts(List<RecommendShiftsBean> recommendShifts) {
            this.recommendShifts = recommendShifts;
        }

        /**
         * Static nested and Serializable, as ContentBean is, so a whole page serializes with the
         * outer object, and each shift can also be built or serialized on its own.
         */
        public static class RecommendShiftsBean implements Serializable {
            /**
             * id and price are ints and read 0 when never set.
             */
            private int id;
            private String shiftCode;
            /**
             * The time fields are kept as display strings; nothing here parses or compares them.
             */
            private String shiftTimeStr;
            private String startTimeStr;
            private String endTimeStr;
            private String arriveEndTimeStr;
            /**
             * spaceTime is text as well, like the fields above.
             */
            private String spaceTime;
            private String startStationName;
            private String endStationName;
            private int price;
            /**
             * Defaults to false when never set.
             */
            private boolean usualy;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            /**
             * shiftCode is a string code, separate from the numeric id.
             */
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

            public String getStartTimeStr() {
                return startTimeStr;
            }

            public void setStartTimeStr(String startTimeStr) {
                this.startTimeStr = startTimeStr;
            }

            public String getEndTimeStr() {
                return endTimeStr;
            }

            public void setEndTimeStr(String endTimeStr) {
                this.endTimeStr = endTimeStr;
            }

            public String getArriveEndTimeStr() {
                return arriveEndTimeStr;
            }

            public void setArriveEndTimeStr(String arriveEndTimeStr) {
                this.arriveEndTimeStr = arriveEndTimeStr;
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

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            /**
             * A boolean getter named with "is", following the JavaBeans convention for the usualy
             * property.
             */
            public boolean isUsualy() {
                return usualy;
            }

            public void setUsualy(boolean usualy) {
                this.usualy = usualy;
            }
        }
    }
}

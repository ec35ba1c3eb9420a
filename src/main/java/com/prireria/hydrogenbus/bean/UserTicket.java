/*
 * Holds a list of ticket records under a content object. Each record links a ticket to its shift
 * by shiftId and shiftCode, and carries its own copy of the shift's times, station names, driver
 * and price. NearlyTicket reuses RecordsBean as its content, so any change to this nested class
 * changes both beans. Records do not refer to one another, and the list keeps whatever order it
 * was given.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's tickets.
 */
public class UserTicket extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        /**
         * Nested as UserTicket.ContentBean.RecordsBean and referenced by that full name in
         * NearlyTicket, so renaming or moving it means updating both classes.
         */
        public static class RecordsBean implements Serializable {
            /**
             * id is text while shiftId is an int, so ticket ids and shift ids cannot be compared
             * or used in place of each other.
             */
            private String id;
            private int shiftId;
            private String shiftCode;
            /**
             * type and status are bare ints with no named values here; an unset record reads 0 for
             * both, so code that branches on them has to treat 0 on purpose.
             */
            private int type;
            private int status;
            /**
             * The date and the three time fields are separate text values. Nothing here combines
             * or parses them, so sorting tickets by date needs parsing outside this class.
             */
            private String ticketDateStr;
            private String shiftTimeStr;
            private String startTimeStr;
            private String endTimeStr;
            /**
             * The start/end pair mirrors LineStation's start and end names, while on/off form a
             * second, independent pair. No station ids are kept, so matching a record to
             * LineStation stations goes by name or through shiftId.
             */
            private String startStationName;
            private String endStationName;
            private String onStationName;
            private String offStationName;
            private String driverName;
            private String driverPhone;
            /**
             * price is an int, as in LineStation, but TicketInfo holds it as text (realPrice), so
             * convert before comparing across these beans.
             */
            private int price;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getShiftId() {
                return shiftId;
            }

            public void setShiftId(int shiftId) {
                this.shiftId = shiftId;
            }

            public String getShiftCode() {
                return shiftCode;
            }

            public void setShiftCode(String shiftCode) {
                this.shiftCode = shiftCode;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getTicketDateStr() {
                return ticketDateStr;
            }

            public void setTicketDateStr(String ticketDateStr) {
                this.ticketDateStr = ticketDateStr;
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

            public String getOnStationName() {
                return onStationName;
            }

            public void setOnStationName(String onStationName) {
                this.onStationName = onStationName;
            }

            public String getOffStationName() {
                return offStationName;
            }

            public void setOffStationName(String offStationName) {
                this.offStationName = offStationName;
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

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }
        }
    }
}

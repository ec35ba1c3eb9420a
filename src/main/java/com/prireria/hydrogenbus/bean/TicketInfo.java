/*
 * Content is a list of days held directly, not a wrapper with a records list as in UserTicket and
 * Coupon. Each day holds its date, three flags and a price, all as text.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The days of a shift's calendar, with flags held as "0"/"1" text.
 */
public class TicketInfo extends BaseRet implements Serializable {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        /**
         * Every field is a String, so flags are compared with equals against text and realPrice
         * must be parsed; a null flag matches neither "0" nor "1".
         */
        private String date;
        private String operateFlag;
        private String isFull;
        private String bought;
        /**
         * realPrice is text here, whereas price is an int in LineStation and UserTicket.
         */
        private String realPrice;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getOperateFlag() {
            return operateFlag;
        }

        public void setOperateFlag(String operateFlag) {
            this.operateFlag = operateFlag;
        }

        public String getIsFull() {
            return isFull;
        }

        public void setIsFull(String isFull) {
            this.isFull = isFull;
        }

        public String getBought() {
            return bought;
        }

        public void setBought(String bought) {
            this.bought = bought;
        }

        public String getRealPrice() {
            return realPrice;
        }

        public void setRealPrice(String realPrice) {
            this.realPrice = realPrice;
        }
    }
}

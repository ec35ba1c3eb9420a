/*
 * Carries coupon records inside a content object, with the same nesting as UserTicket. The class
 * keeps no paging state. Content and records stay null until set, and each record's numbers read 0
 * when absent.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's coupons.
 */
public class Coupon extends BaseRet implements Serializable {
    private Content content;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public static class Content implements Serializable {
        private List<Record> records;

        public List<Record> getRecords() {
            return records;
        }

        public void setRecords(List<Record> records) {
            this.records = records;
        }

        public static class Record implements Serializable {
            private String couponNo;
            /**
             * useStyle is a bare int with no named values here, and an unset record reads 0.
             */
            private int useStyle;
            /**
             * A long, unlike the int prices in LineStation and UserTicket; this class fixes no
             * unit for it.
             */
            private long amount;
            /**
             * Both validity times are kept as text; this class neither parses nor compares them,
             * so any check against the current date or any ordering by expiry must be done outside
             * it.
             */
            private String effectTimeStr;
            private String expireTimeStr;

            public String getCouponNo() {
                return couponNo;
            }

            public void setCouponNo(String couponNo) {
                this.couponNo = couponNo;
            }

            public int getUseStyle() {
                return useStyle;
            }

            public void setUseStyle(int useStyle) {
                this.useStyle = useStyle;
            }

            public long getAmount() {
                return amount;
            }

            public void setAmount(long amount) {
                this.amount = amount;
            }

            public String getEffectTimeStr() {
                return effectTimeStr;
            }

            public void setEffectTimeStr(String effectTimeStr) {
                this.effectTimeStr = effectTimeStr;
            }

            public String getExpireTimeStr() {
                return expireTimeStr;
            }

            public void setExpireTimeStr(String expireTimeStr) {
                this.expireTimeStr = expireTimeStr;
            }
        }
    }
}

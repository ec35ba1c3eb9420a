/*
 * Describes a created or repaid order under one content object: the ticket type and count, a
 * needPay value, and a PayInfo holding the channel, the total fee and the signed request with its
 * parts. Every value is stored exactly as set, and the class neither builds nor checks any of the
 * payment fields.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

/**
 * A created or repaid order: the tickets and, when something is due, how to pay it.
 */
public class Pay extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        private int ticketType;
        private int ticketNum;
        /**
         * needPay is a plain int with no named values here. It and payInfo are set independently,
         * so nothing guarantees that payInfo is present when needPay calls for payment; check for
         * null before reading it.
         */
        private int needPay;
        private PayInfo payInfo;

        public int getTicketType() {
            return ticketType;
        }

        public void setTicketType(int ticketType) {
            this.ticketType = ticketType;
        }

        public int getTicketNum() {
            return ticketNum;
        }

        public void setTicketNum(int ticketNum) {
            this.ticketNum = ticketNum;
        }

        public int getNeedPay() {
            return needPay;
        }

        public void setNeedPay(int needPay) {
            this.needPay = needPay;
        }

        public PayInfo getPayInfo() {
            return payInfo;
        }

        public void setPayInfo(PayInfo payInfo) {
            this.payInfo = payInfo;
        }

        public static class PayInfo implements Serializable {
            /**
             * channelType is free text, and the class does not limit it to any set of channels.
             */
            private String channelType;
            /**
             * totalFee is an int with no unit fixed here, held apart from the per-ticket prices in
             * LineStation and UserTicket.
             */
            private int totalFee;
            /**
             * afterSignReq, serialNumber, sign, noise and timesTamp are opaque text kept exactly
             * as set; nothing here builds, checks or combines them.
             */
            private String afterSignReq;
            private String serialNumber;
            private String sign;
            private String noise;
            private String timesTamp;

            public String getChannelType() {
                return channelType;
            }

            public void setChannelType(String channelType) {
                this.channelType = channelType;
            }

            public int getTotalFee() {
                return totalFee;
            }

            public void setTotalFee(int totalFee) {
                this.totalFee = totalFee;
            }

            public String getAfterSignReq() {
                return afterSignReq;
            }

            public void setAfterSignReq(String afterSignReq) {
                this.afterSignReq = afterSignReq;
            }

            public String getSerialNumber() {
                return serialNumber;
            }

            public void setSerialNumber(String serialNumber) {
                this.serialNumber = serialNumber;
            }

            public String getSign() {
                return sign;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }

            public String getNoise() {
                return noise;
            }

            public void setNoise(String noise) {
                this.noise = noise;
            }

            public String getTimesTamp() {
                return timesTamp;
            }

            public void setTimesTamp(String timesTamp) {
                this.timesTamp = timesTamp;
            }
        }
    }
}

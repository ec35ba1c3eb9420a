/*
 * Wraps a single status number in a content object.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

/**
 * Ticket check answer: status 0 while the ticket is valid.
 */
public class CheckTicket extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        /**
         * An int field starts at 0, so a status that was never set reads like a valid ticket.
         */
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}

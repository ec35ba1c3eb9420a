/*
 * Wraps a Content whose records list holds one OrderList per order, each made of an id, two place
 * names and two time strings, all reached through getters and setters.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's charter orders.
 */
public class BusinessOrder extends BaseRet implements Serializable {
    private Content content;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Static nested and Serializable, as OrderList is, so the whole tree serializes with the outer
     * object.
     */
    public static class Content implements Serializable {
        private List<OrderList> records;

        /**
         * Returns the stored list itself, not a copy, so changes to it show in this object.
         */
        public List<OrderList> getRecords() {
            return records;
        }

        public void setRecords(List<OrderList> records) {
            this.records = records;
        }

        public static class OrderList implements Serializable {
            /**
             * The id is kept as text, not as a number.
             */
            private String id;
            private String startName;
            private String endName;
            /**
             * Both times stay as text; nothing here parses or compares them.
             */
            private String gooffTime;
            private String departTime;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getStartName() {
                return startName;
            }

            public void setStartName(String startName) {
                this.startName = startName;
            }

            public String getEndName() {
                return endName;
            }

            public void setEndName(String endName) {
                this.endName = endName;
            }

            public String getGooffTime() {
                return gooffTime;
            }

            public void setGooffTime(String gooffTime) {
                this.gooffTime = gooffTime;
            }

            public String getDepartTime() {
                return departTime;
            }

            public void setDepartTime(String departTime) {
                this.departTime = departTime;
            }
        }
    }
}

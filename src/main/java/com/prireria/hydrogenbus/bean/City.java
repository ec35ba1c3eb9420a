/*
 * Wraps a content object whose records list holds one code and name pair per city.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The cities the service runs in.
 */
public class City extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /**
     * Static nested and Serializable, like RecordsBean, so the whole tree serializes with the
     * outer City.
     */
    public static class ContentBean implements Serializable {
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            // Returns the stored list itself, not a copy.
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        public static class RecordsBean implements Serializable {
            /**
             * The city code is text, so codes with leading zeros keep them.
             */
            private String cityCode;
            private String cityName;

            public String getCityCode() {
                return cityCode;
            }

            public void setCityCode(String cityCode) {
                this.cityCode = cityCode;
            }

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }
        }
    }
}

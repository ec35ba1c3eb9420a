/*
 * Holds the lists of choices for a charter order, split into vehicle types and purposes, under one
 * content object. Each choice is a key/value text pair. Nothing here sorts, looks up or checks the
 * choices, so callers get the lists exactly as set, and either list may be null.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Choices of a charter order: vehicle types and purposes.
 */
public class CompanyEnum extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        private List<EnumBean> vehicleType;
        private List<EnumBean> purpose;

        public List<EnumBean> getVehicleType() {
            return vehicleType;
        }

        public void setVehicleType(List<EnumBean> vehicleType) {
            this.vehicleType = vehicleType;
        }

        public List<EnumBean> getPurpose() {
            return purpose;
        }

        public void setPurpose(List<EnumBean> purpose) {
            this.purpose = purpose;
        }

        /**
         * One choice, with key and value both free text. Nothing checks the lists for duplicates,
         * so two entries may share a key.
         */
        public static class EnumBean implements Serializable {
            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}

package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

/**
 * The user's nearest upcoming paid ticket; content is null when there is none.
 */
public class NearlyTicket extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        private String id;
        private int shiftId;
        private String shiftCode;
        private int type;
        private String driverName;
        private String driverPhone;
        private String onStationName;
        private String offStationName;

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
    }
}

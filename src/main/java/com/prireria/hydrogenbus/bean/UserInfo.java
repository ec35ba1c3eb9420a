/*
 * Holds the signed-in user's phone, name, nickname, gender code and image link inside a content
 * object. No field is derived from another, and each stays null or 0 until set.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

/**
 * The signed-in user.
 */
public class UserInfo extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        private String phone;
        private String name;
        /**
         * name and nickName are separate fields, and neither falls back to the other here, so
         * display code must choose which one to show when one is null.
         */
        private String nickName;
        /**
         * gender is a bare int with no named values here; an unset field reads 0, so a 0 does not
         * prove that a value was received.
         */
        private int gender;
        private String imageUrl;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}

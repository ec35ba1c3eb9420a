/*
 * Holds a list of entries, each a title with two URL strings, through plain getters and setters.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Adverts of a city, shown in the start dialog.
 */
public class Advertice extends BaseRet implements Serializable {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    /**
     * Static and Serializable: serializing an Advertice also serializes every entry in content,
     * and a static nested class carries no outer reference.
     */
    public static class ContentBean implements Serializable {
        private String title;
        /**
         * Only stored here; nothing in this class loads or checks the URLs.
         */
        private String appShowUrl;
        private String clickUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAppShowUrl() {
            return appShowUrl;
        }

        public void setAppShowUrl(String appShowUrl) {
            this.appShowUrl = appShowUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }
    }
}

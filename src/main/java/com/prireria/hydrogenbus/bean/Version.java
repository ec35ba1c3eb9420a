/*
 * Holds the latest version string, its message and a link in a content object. Nothing here
 * compares appVer with the installed version, so that check must be made outside this class.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

/**
 * The latest app version.
 */
public class Version extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        /**
         * appVer is text, so a plain string comparison puts "10" before "9"; numeric parts need
         * parsing before they are compared.
         */
        private String appVer;
        private String appMsg;
        private String url;

        public String getAppVer() {
            return appVer;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public String getAppMsg() {
            return appMsg;
        }

        public void setAppMsg(String appMsg) {
            this.appMsg = appMsg;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

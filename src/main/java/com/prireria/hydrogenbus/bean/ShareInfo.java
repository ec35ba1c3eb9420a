/*
 * Holds a share's title, body text, target link and small image link inside a content object; the
 * class has nothing beyond getters and setters.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

/**
 * The text and links of a share.
 */
public class ShareInfo extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        private String title;
        /**
         * This is the share's body text, not the outer ShareInfo.content that holds this object,
         * so getContent returns a different type at each level.
         */
        private String content;
        private String shareUrl;
        private String smallImgUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getSmallImgUrl() {
            return smallImgUrl;
        }

        public void setSmallImgUrl(String smallImgUrl) {
            this.smallImgUrl = smallImgUrl;
        }
    }
}

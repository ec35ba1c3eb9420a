/*
 * Wraps one link to the splash video in a content object. Either the content or the url may be
 * null until set, and nothing here fetches or checks the link.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

/**
 * The splash video.
 */
public class Video extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

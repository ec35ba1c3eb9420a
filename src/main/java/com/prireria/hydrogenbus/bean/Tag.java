/*
 * Holds a city's line types as a list of id/name pairs, together with one service phone number,
 * under a content object.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The line types of a city and its service phone.
 */
public class Tag extends BaseRet implements Serializable {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean implements Serializable {
        /**
         * Declared as ArrayList rather than List as in the other beans, so setTags takes an
         * ArrayList and callers get one back directly.
         */
        private ArrayList<TagsBean> tags;
        private String servicePhone;

        public ArrayList<TagsBean> getTags() {
            return tags;
        }

        public void setTags(ArrayList<TagsBean> tags) {
            this.tags = tags;
        }

        public String getServicePhone() {
            return servicePhone;
        }

        public void setServicePhone(String servicePhone) {
            this.servicePhone = servicePhone;
        }

        public static class TagsBean implements Serializable {
            /**
             * tagId reads 0 when unset, so an id of 0 cannot be told apart from a missing one.
             */
            private int tagId;
            private String tagName;

            public int getTagId() {
                return tagId;
            }

            public void setTagId(int tagId) {
                this.tagId = tagId;
            }

            public String getTagName() {
                return tagName;
            }

            public void setTagName(String tagName) {
                this.tagName = tagName;
            }
        }
    }
}

/*
 * Holds a list of authorization entries, each with a URL string, name, code, int status and image
 * string. Neither class has logic; each only stores and returns its fields.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

public class InfoDisplayBean {


    /**
     * Null until set; the getter returns the stored list itself, so edits made through it change
     * this bean.
     */
    private List<AuthorizationsBean> authorizations;


    public List<AuthorizationsBean> getAuthorizations() {
        return authorizations;
    }

    public void setAuthorizations(List<AuthorizationsBean> authorizations) {
        this.authorizations = authorizations;
    }

    public static class AuthorizationsBean {

        private String authUrl;
        private String name;
        private String code;
        /**
         * Kept as an int rather than a boolean, so any value can be stored; no range is checked
         * here.
         */
        private int authorize;
        private String image;

        public String getAuthUrl() {
            return authUrl;
        }

        public void setAuthUrl(String authUrl) {
            this.authUrl = authUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getAuthorize() {
            return authorize;
        }

        public void setAuthorize(int authorize) {
            this.authorize = authorize;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}

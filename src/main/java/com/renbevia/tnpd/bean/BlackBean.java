/*
 * Holds the user's blacklist as parsed from the server, one BlacklistBean per blocked driver with
 * its id, icon, name and driver fields.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * The user's blacklist.
 */
public class BlackBean {

    /**
     * Null when the response carries no blacklist key.
     */
    private List<BlacklistBean> blacklist;

    public List<BlacklistBean> getBlacklist() {
        return blacklist;
    }

    /**
     * One blocked driver; id is what the delete call sends.
     */
    public static class BlacklistBean {

        private int id;
        private String icon;
        private String name;
        private String driver;

        public int getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getDriver() {
            return driver;
        }
    }
}

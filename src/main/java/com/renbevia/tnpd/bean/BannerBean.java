package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * Banner pictures of a module page.
 */
public class BannerBean {

    private List<ShuffPrictureBean> shuffPricture;

    public List<ShuffPrictureBean> getShuffPricture() {
        return shuffPricture;
    }

    /**
     * One banner: its image and the page opened when it is tapped.
     */
    public static class ShuffPrictureBean {

        private String bannerImage;
        private String bannerAction;

        public String getBannerImage() {
            return bannerImage;
        }

        public String getBannerAction() {
            return bannerAction;
        }
    }
}

/*
 * Result whose data holds banners, feature items and guessed NewListBean entries.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class RecommendDataBean extends BaseResultBean {
    public RecommendData data;

    public static class RecommendData {
        public List<BannerBean> banners;
        public List<ActionItemBean> feature;
        public List<NewListBean> guess;

    }
}

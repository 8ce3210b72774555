// Stand-in for com.youth.banner.listener.OnBannerListener (Banner library, not served): reports a tap on a slide.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}

// Stand-in for the banner 1.4 library's click listener (not served by the registry).
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}

// Stand-in for the Tencent GDT ad SDK: what a native ad shows, made from the app and placement ids it was loaded for.
package com.qq.e.ads.nativ;

import com.qq.e.comm.StandInAds;

class AdData {
    final String appId;
    final String posId;

    AdData(String appId, String posId) {
        this.appId = appId;
        this.posId = posId;
    }

    public String getIconUrl() {
        return StandInAds.url(appId, posId, "icon");
    }

    public String getImgUrl() {
        return StandInAds.url(appId, posId, "img");
    }

    public String getTitle() {
        return StandInAds.title(posId);
    }

    public String getDesc() {
        return StandInAds.desc(appId, posId);
    }
}

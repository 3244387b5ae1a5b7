// Stand-in for Huawei HMS Ads (com.huawei.hms:ads-lite), an ad service: an ad request, which
// carries nothing here.
package com.huawei.hms.ads;

public class AdParam {

    private AdParam() {
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}

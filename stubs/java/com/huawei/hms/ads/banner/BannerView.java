// Stand-in for Huawei HMS Ads (com.huawei.hms:ads-lite), an ad service: a banner that shows a
// plain "Ad" placeholder and tells the listener set by then, on the main thread, that the ad
// loaded.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

public class BannerView extends FrameLayout {

    private AdListener adListener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The placeholder shows at construction, before loadAd, unlike the real banner.
        setBackgroundColor(Color.rgb(255, 204, 128));
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Every unit gets the same placeholder.
     */
    public void setAdId(String adId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdParam param) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}

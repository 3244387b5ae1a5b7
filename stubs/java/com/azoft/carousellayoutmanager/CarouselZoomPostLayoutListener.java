// Stand-in for CarouselLayoutManager (com.azoft.carousellayoutmanager), a library that no
// registry here serves: scales each item down the further it is from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float distance) {
        float scale = 1f - 0.3f * Math.min(1f, Math.abs(distance));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}

// Stand-in for CarouselLayoutManager (com.azoft.carousellayoutmanager), a library that no
// registry here serves: when scrolling stops, a carousel glides to put its nearest item in the
// centre. Lists with another layout manager are left alone.
package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof CarouselLayoutManager) {
            int offset = ((CarouselLayoutManager) layoutManager).getOffsetToCenter();
            if (offset != 0) {
                recyclerView.smoothScrollBy(offset, 0);
            }
        }
    }
}

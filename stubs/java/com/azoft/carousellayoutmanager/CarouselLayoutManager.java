// Stand-in for CarouselLayoutManager (com.azoft.carousellayoutmanager), a library that no
// registry here serves: a horizontal list whose first and last items can reach the centre,
// which hands every child to its PostLayoutListener with its distance from the centre, and
// tells its listeners when the item nearest the centre changes. The circular layout of the
// original is not made: items do not wrap around.
package com.azoft.carousellayoutmanager;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library class extends RecyclerView.LayoutManager, so LinearLayoutManager methods exist only
 * on this stub.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    /** Transforms a child after layout and scroll; distance is in item widths, 0 at the centre. */
    public interface PostLayoutListener {
        void transformChild(View child, float distance);
    }

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private PostLayoutListener postLayoutListener;
    private int centerItemPosition = RecyclerView.NO_POSITION;

    /** Pads the first and last item so that they can be scrolled to the centre. */
    private final RecyclerView.ItemDecoration endPadding = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position != 0 && position != state.getItemCount() - 1) {
                return;
            }
            int width = view.getLayoutParams().width;
            if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
                width = getWidth();
            } else if (width < 0) {
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                width = view.getMeasuredWidth();
            }
            int pad = Math.max(0, (getWidth() - width) / 2);
            if (position == 0) {
                outRect.left = pad;
            }
            if (position == state.getItemCount() - 1) {
                outRect.right = pad;
            }
        }
    };

    /**
     * @param circleLayout not supported: the items do not wrap around
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(endPadding);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(endPadding);
    }

    /**
     * New data: the item at the centre is announced again after the next layout.
     */
    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        centerItemPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        afterMove();
    }

    /**
     * Only horizontal scrolls are followed. With VERTICAL, a scroll brings no transforms or centre
     * changes, unlike the library, which supports both.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        afterMove();
        return scrolled;
    }

    /**
     * How far the child nearest the centre is from it, in pixels (positive: right of it).
     */
    int getOffsetToCenter() {
        View child = findCenterChild();
        return child == null ? 0 : childCenter(child) - getWidth() / 2;
    }

    private void afterMove() {
        int center = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (postLayoutListener != null && child.getWidth() > 0) {
                postLayoutListener.transformChild(child, (childCenter(child) - center) / (float) child.getWidth());
            }
        }
        View centerChild = findCenterChild();
        int position = centerChild == null ? RecyclerView.NO_POSITION : getPosition(centerChild);
        if (position != centerItemPosition) {
            centerItemPosition = position;
            if (position != RecyclerView.NO_POSITION) {
                for (OnCenterItemSelectionListener listener : selectionListeners) {
                    listener.onCenterItemChanged(position);
                }
            }
        }
    }

    private View findCenterChild() {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(childCenter(child) - getWidth() / 2);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private int childCenter(View child) {
        return (child.getLeft() + child.getRight()) / 2;
    }
}

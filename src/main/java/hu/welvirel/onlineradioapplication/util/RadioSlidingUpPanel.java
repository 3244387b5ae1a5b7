package hu.welvirel.onlineradioapplication.util;

import android.content.Context;
import android.util.AttributeSet;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The activity's root panel (R.id.activity_main): the station list below, the player sliding over
 * it. All behaviour is the library's.
 */
public class RadioSlidingUpPanel extends SlidingUpPanelLayout {

    /**
     * These constructors match View's, so the layout inflater can build this panel from XML.
     */
    public RadioSlidingUpPanel(Context context) {
        super(context);
    }

    public RadioSlidingUpPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioSlidingUpPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

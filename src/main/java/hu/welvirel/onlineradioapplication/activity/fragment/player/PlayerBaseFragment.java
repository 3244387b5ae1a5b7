package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.app.Fragment;

/**
 * Base of the pages shown inside the player panel. RadioPlayerFragment refreshes every page through
 * updateViews(). onCreateView stays the framework's (it returns null), so each X_ subclass inflates
 * its own layout.
 */
public abstract class PlayerBaseFragment extends Fragment {

    /**
     * Called on each page whenever RadioPlayerFragment refreshes; redraw from current state.
     */
    public abstract void updateViews();
}

// Stand-in for SpinKit (com.github.ybq:Android-SpinKit), a loading-animation view that no
// registry here serves: a plain indeterminate ProgressBar.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        // SpinKit style and colour attributes are ignored.
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}

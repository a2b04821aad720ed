// Stand-in for the AVLoadingIndicatorView library, which no registry serves: the app only shows
// and hides it, so a framework ProgressBar (a spinner) does that work.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

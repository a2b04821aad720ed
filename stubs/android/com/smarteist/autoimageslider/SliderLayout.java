// Stand-in for the auto image slider library, which no registry serves: the app only declares a
// field of this type and never creates or calls one.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.widget.FrameLayout;

public class SliderLayout extends FrameLayout {
    public SliderLayout(Context context) {
        super(context);
    }
}

// Stand-in for PhotoView 2.x, which no registry serves: it hands on to the served PhotoView 1.2.4
// (package uk.co.senab.photoview), which does the pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

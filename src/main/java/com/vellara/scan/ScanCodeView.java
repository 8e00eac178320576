/*
 * A RelativeLayout whose only child is an ImageView, added when the view is built and returned by
 * getImageView for callers to fill.
 */
package com.vellara.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ScanCodeView extends RelativeLayout {
    private ImageView imageView;

    public ImageView getImageView() {
        return imageView;
    }


    public ScanCodeView(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0, so both constructors run initView.
        this(context, attrs, 0);
    }

    public ScanCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        imageView = new ImageView(context);
        addView(imageView);
    }

}

/*
 * Renders a view into a new ARGB_8888 bitmap: the view is measured without constraints, laid out
 * at its measured size and drawn onto a canvas backed by the bitmap.
 */
package com.nineoldandroids.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapUtil {
    /**
     * 把 View 画成 Bitmap。View 不必已经显示：先按内容测量并布局，再绘制。
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap throws IllegalArgumentException when the measured width or height is 0,
        // e.g. for an empty view.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

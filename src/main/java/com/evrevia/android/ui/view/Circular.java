/*
 * Draws a countdown badge near the top-right of the screen: a translucent black rounded rectangle
 * holding a white disc, a red wedge that sweeps clockwise from twelve o'clock, and the time in
 * bold red text followed by a double quote. vInvalidate turns remaining seconds out of 60 into the
 * wedge's sweep and posts a redraw. setText only stores the number for the next draw.
 */
package com.evrevia.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

/**
 * 圆弧计时器
 *
 */
public class Circular extends View {
    private int right = 80;
    private int top = 100;
    private int radius = 25;
    private int time = 60;
    private int txtSize = 20;
    private int startAngle = 0;
    int paddingWidth = 30;
    int paddingHeight = 10;
    private Display display;
    private int height;
    private int width;
    private int left;// 距离左边界距离

    public Circular(Context context) {
        super(context);
        // 获取屏幕尺寸 宽高
        display = ((Activity) context).getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        width = display.getWidth();
        left = width - right;

    }

    public Circular(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取屏幕尺寸 宽高
        display = ((Activity) context).getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        width = display.getWidth();
        left = width - right;
    }

    public void vInvalidate(double startAngle) {
        // With 45 passed in, ratio is 0.25 and the sweep becomes 90 degrees; 60 gives no wedge and
        // 0 a full red disc.
        double ratio = (60 - startAngle) / 60;
        this.startAngle = (int) (ratio * 360);
        postInvalidate();
    }

    public void setText(int time) {
        // Does not request a redraw; the new value appears when the view is next drawn, for
        // example after vInvalidate.
        this.time = time;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        // 设置抗锯齿
        p.setAntiAlias(true);
        p.setAlpha(90);
        // 画一个圆角矩形
        RectF backRect = new RectF(
                left - radius - paddingWidth, top - radius - paddingHeight, left
                        + radius + paddingWidth + 20, top + paddingHeight
                        + radius);
        // With left at 400 the rectangle spans x 345 to 475 and y 65 to 135; the extra 20 pixels
        // on the right leave room for the text.
        canvas.drawRoundRect(backRect, 15, 15, p);// 第二个参数是x半径，第三个参数是y半径
        p.setAlpha(255);
        p.setColor(Color.WHITE);

        canvas.drawCircle(left, top, radius, p);// 最外的大圆

        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.RED);
        RectF oval = new RectF(left - radius, top - radius, left + radius, top
                + radius);
        // 画弧，第一个参数是外接矩形，第二个参数是起始角度，第三个参数是扫过的度数，第四个参数为真时连接圆心画成扇形
        canvas.drawArc(oval, -90, startAngle, true, p);

        p.setTextSize(txtSize);
        p.setFakeBoldText(true);
        canvas.drawText(time + "\"", left + radius + 10, top + txtSize / 2, p);

        super.onDraw(canvas);
    }

}

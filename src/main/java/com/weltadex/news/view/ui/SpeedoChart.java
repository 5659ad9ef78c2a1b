/*
 * Draws a 120-degree gauge split between a positive share and a negative share, a needle pointing
 * at the split, both percentages at the top corners and two legend rows at the bottom. Chart
 * supplies the sizes, paints and yes/no labels. The answer setters store the percentages and build
 * the legend layouts, and setAnimationValue grows the positive sweep, which draw and drawNeedle
 * both read. Both answer setters must run before draw, which uses their layouts.
 */
package com.weltadex.news.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Html;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.Spanned;
import android.text.StaticLayout;

public class SpeedoChart extends Chart {

    private int positive;
    private int negative;
    private float sweepAngel = 0; // positive arc; the remaining 120 - sweepAngel is negative
    private Paint needlePaint;
    /**
     * Legend square size, its top offset and the gap to the legend text, given in dp until the
     * constructor converts them.
     */
    private int sq = 22, sqTop = 5, sqRight = 8;
    private Layout positiveLayout;
    private Layout negativeLayout;
    private int r;
    private RectF bounds;
    private int needleR = 12;
    private int strokeWidth = 54;
    private Paint needleCenterPaint;

    public SpeedoChart(Context context) {
        super(context);
        sq = dp2px(sq);
        sqTop = dp2px(sqTop);
        sqRight = dp2px(sqRight);
        needleR = dp2px(needleR);
        strokeWidth = dp2px(strokeWidth);

        // The gauge circle's radius is a third of the chart height; bounds is its square, shifted
        // 5 dp left and 10 dp down from the centre.
        r = height / 3;

        int dx = dp2px(5);
        int dy = dp2px(10);
        bounds = new RectF(width / 2 - r - dx, top + dy + height / 2 - r,
                width / 2 + r - dx, top + dy + height / 2 + r);

        needlePaint = new Paint();
        needlePaint.setColor(textPaint.getColor());
        needlePaint.setStrokeWidth(1);
        needlePaint.setStyle(Style.STROKE);
        needlePaint.setStrokeJoin(Join.BEVEL);
        needlePaint.setAntiAlias(true);

        needleCenterPaint = new Paint();
        needleCenterPaint.setColor(Color.DKGRAY);
        needleCenterPaint.setStyle(Style.FILL);
    }

    @Override
    protected void draw(Canvas canvas) {
        super.draw(canvas);

        positivePaint.setStrokeWidth(strokeWidth);
        positivePaint.setStyle(Style.STROKE);
        positivePaint.setStrokeJoin(Join.BEVEL);
        // Android arc angles run clockwise from three o'clock, so 210 to 330 is the upper arc, and
        // the positive part starts at its left end.
        canvas.drawArc(bounds, 210, sweepAngel, false, positivePaint);

        negativePaint.setStrokeWidth(strokeWidth);
        negativePaint.setStyle(Style.STROKE);
        negativePaint.setStrokeJoin(Join.BEVEL);
        canvas.drawArc(bounds, 210 + sweepAngel, 120 - sweepAngel,false, negativePaint);

        canvas.drawText(yes + ": " + positive + "%", paddingLeft, top + height
                / 2 - r, textPaint);

        // The fill style set here for the legend square is switched back to stroke before the arc
        // on the next draw.
        positivePaint.setStyle(Style.FILL);
        // The positive legend row sits above the negative one, and both are stacked up from the
        // bottom padding.
        int t = top + height - paddingBottom * 2 - negativeLayout.getHeight()
                - positiveLayout.getHeight();
        canvas.save();
        canvas.drawRect(paddingLeft, sqTop + t, paddingLeft + sq, sq + t
                + sqTop, positivePaint);
        canvas.translate(paddingLeft + sq + sqRight, t);
        positiveLayout.draw(canvas);
        canvas.restore();

        textPaint.setTextAlign(Align.RIGHT);
        canvas.drawText(no + ": " + negative + "%", width - paddingRight, top
                + height / 2 - r, textPaint);

        // Alignment is reset because textPaint is shared with later text drawing.
        textPaint.setTextAlign(Align.LEFT);
        negativePaint.setStyle(Style.FILL);
        t = top + height - paddingBottom - negativeLayout.getHeight();
        canvas.drawRect(paddingLeft, sqTop + t, paddingLeft + sq, sq + t
                + sqTop, negativePaint);
        canvas.save();
        canvas.translate(paddingLeft + sq + sqRight, t);
        negativeLayout.draw(canvas);
        canvas.restore();

        // The needle pivots at the circle centre, and its length reaches past the band, whose
        // stroke extends strokeWidth/2 beyond r.
        drawNeedle(canvas, bounds.left + r, bounds.top + r, r + strokeWidth * 2 / 3);
    }

    private void drawNeedle(Canvas canvas, float x, float y, float r) {
        canvas.drawCircle(x, y, needleR, textPaint);

        // The tip lies opposite angle 30 + sweep, which is 210 + sweep in arc terms: at sweep 0 it
        // points at the arc start, and at 120 at its end.
        double a = 30f + sweepAngel;
        a = Math.PI * 2d * a / 360d;
        double sin = Math.sin(a);
        double cos = Math.cos(a);
        float xt = x - (float) (r * cos);
        float yt = y - (float) (r * sin);

        Path path = new Path();
        // Lines from points across the base, up to three quarters of needleR on either side, all
        // meet at the tip and fill a tapering needle using a stroke paint.
        for (int i = needleR - needleR / 4; i >= 0; --i) {
            path.moveTo(x - (float) (i * sin), y + (float) (i * cos));
            path.lineTo(xt, yt);
            path.moveTo(x + (float) (i * sin), y - (float) (i * cos));
            path.lineTo(xt, yt);
        }
        path.close();

        canvas.drawPath(path, needlePaint);
        canvas.drawCircle(x, y, needleR / 5, needleCenterPaint);
    }

    @Override
    protected void setPositiveAnswer(int value, String answer) {
        positive = value;
        positiveLayout = getAnswer(value, yes, answer);
    }

    @Override
    protected void setNegativeAnswer(int value, String answer) {
        negative = value;
        negativeLayout = getAnswer(value, no, answer);
    }

    @Override
    protected void setAnimationValue(float value) {
        // The positive share of 120 degrees, scaled by value/100; max(1, …) avoids dividing by
        // zero when both counts are 0. E.g. positive 60, negative 40, value 100: 120 * (60 * 100 /
        // 100) / 100 = 72 degrees.
        sweepAngel = (float)(120 * ((double) positive * value / 100)
                / Math.max(1, positive + negative));
    }

    /**
     * Wraps "label, answer" with an enlarged label, fitted to the chart width minus the padding
     * and the legend square.
     */
    public Layout getAnswer(int value, String yesno, String answer) {
        Spanned text = Html.fromHtml("<big>" + yesno + ", </big> " + answer);
        return new StaticLayout(text, textPaint, width - paddingLeft
                - paddingRight - sq, Alignment.ALIGN_NORMAL, 0.9f, 0.0f, false);
    }

}

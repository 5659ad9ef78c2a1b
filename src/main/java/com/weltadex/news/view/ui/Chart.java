package com.weltadex.news.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.weltadex.news.R;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;

/**
 * Grundlage der Diagramme für Umfrageergebnisse; gezeichnet wird von {@link ChartView}.
 */
public abstract class Chart {

    protected int width;
    protected int height;
    protected int top;
    protected int paddingLeft;
    protected int paddingRight;
    protected int paddingBottom;
    protected TextPaint textPaint;
    protected Paint positivePaint;
    protected Paint negativePaint;
    protected String yes;
    protected String no;
    private final float density;

    public Chart(Context context) {
        DisplayMetrics dm = UiUtils.getDisplayMetrics(context);
        density = dm.density;
        width = dm.widthPixels;
        height = UiUtils.getChartHeight(dm);
        top = 0;
        paddingLeft = dp2px(16);
        paddingRight = dp2px(16);
        paddingBottom = dp2px(8);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.textSize));
        textPaint.setTypeface(FontUtils.getNormal(context));

        positivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        positivePaint.setColor(0xFF2E7D32);
        negativePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        negativePaint.setColor(0xFFC62828);

        yes = context.getString(R.string.yes);
        no = context.getString(R.string.no);
    }

    protected int dp2px(int dp) {
        return Math.round(dp * density);
    }

    protected void draw(Canvas canvas) {
        // Hintergrund kommt aus dem Layout
    }

    protected abstract void setPositiveAnswer(int value, String answer);

    protected abstract void setNegativeAnswer(int value, String answer);

    protected abstract void setAnimationValue(float value);
}

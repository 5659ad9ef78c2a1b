package com.weltadex.news.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.weltadex.news.R;

/**
 * Zeigt das Ergebnis einer Umfrage als Diagramm (siehe {@link SpeedoChart}).
 */
public class ChartView extends View {

    private static final int ANIMATION_DURATION = 1000;

    private Chart chart;
    private int myAnswer = -1;
    private int total;
    private ValueAnimator animator;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChartType(int type) {
        // bisher gibt es nur den Tacho, für jede Art
        if (chart == null) {
            chart = new SpeedoChart(getContext());
        }
    }

    public void setPositiveAnswer(int value, String answer) {
        chart.setPositiveAnswer(value, answer);
        invalidate();
    }

    public void setNegativeAnswer(int value, String answer) {
        chart.setNegativeAnswer(value, answer);
        invalidate();
    }

    // 0 = ja, 1 = nein, sonst keine Stimme
    public void setMyAnswer(int myAnswer) {
        this.myAnswer = myAnswer;
        invalidate();
    }

    public void setTotal(int total) {
        this.total = total;
        invalidate();
    }

    public void startChartAnimation() {
        if (chart == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                chart.setAnimationValue((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart == null) {
            return;
        }
        chart.draw(canvas);

        // Zahl der Stimmen und eigene Stimme über dem Tacho
        String info = getResources().getString(R.string.chart_total, total);
        if (myAnswer == 0 || myAnswer == 1) {
            info = getResources().getString(R.string.chart_my_answer, info, myAnswer == 0 ? chart.yes : chart.no);
        }
        chart.textPaint.setTextAlign(Align.CENTER);
        canvas.drawText(info, chart.width / 2, chart.top - chart.textPaint.ascent(), chart.textPaint);
        chart.textPaint.setTextAlign(Align.LEFT);
    }
}

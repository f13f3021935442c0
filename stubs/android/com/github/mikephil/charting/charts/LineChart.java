// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting): keeps its data and axes and draws each data set as a polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    /**
     * This defaults to empty here, while MPAndroidChart's chart starts with "No chart data
     * available.".
     */
    private String noDataText = "";
    private boolean drawBorders;
    private boolean scaleEnabled = true;

    /**
     * Only this constructor exists here, so the chart cannot be made with new LineChart(context)
     * as MPAndroidChart allows.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public boolean isDrawBordersEnabled() {
        return drawBorders;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** Kept only: the stand-in does not zoom. */
    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /**
     * This draws axes, labels and polylines only, without the legend, description, highlighting or
     * touch handling of MPAndroidChart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * dp);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    minY = Math.min(minY, e.getY());
                    maxY = Math.max(maxY, e.getY());
                }
            }
        }
        // Here, data that holds no entries also shows the no-data text, whereas MPAndroidChart
        // shows it only when no data is set.
        if (minX > maxX) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float x0 = or(xAxis.getAxisMinimum(), minX), x1 = or(xAxis.getAxisMaximum(), maxX);
        float y0 = or(axisLeft.getAxisMinimum(), minY), y1 = or(axisLeft.getAxisMaximum(), maxY);
        if (x1 <= x0) x1 = x0 + 1;
        if (y1 <= y0) y1 = y0 + 1;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float l = (axisLeft.isEnabled() ? 32 : 8) * dp, r = getWidth() - (axisRight.isEnabled() ? 32 : 8) * dp;
        float t = (bottom ? 8 : 20) * dp, b = getHeight() - (bottom ? 20 : 8) * dp;

        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            int n = Math.max(1, xAxis.getLabelCount() - 1);
            for (int i = 0; i <= n; i++) {
                float v = x0 + (x1 - x0) * i / n, x = l + (r - l) * i / n;
                canvas.drawText(label(v), x, bottom ? b + 14 * dp : t - 6 * dp, paint);
                if (xAxis.isDrawGridLinesEnabled()) line(canvas, xAxis, x, t, x, b);
            }
            if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(l, bottom ? b : t, r, bottom ? b : t, paint);
        }
        drawYAxis(canvas, axisLeft, l, l - 4 * dp, Paint.Align.RIGHT, y0, y1, l, t, r, b);
        drawYAxis(canvas, axisRight, r, r + 4 * dp, Paint.Align.LEFT, y0, y1, l, t, r, b);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(l, t, r, b, paint);
        }

        canvas.save();
        canvas.clipRect(l, t - 12 * dp, r, b);
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            paint.setColor(set.getColor());
            paint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : set.getEntries()) {
                float x = l + (e.getX() - x0) / (x1 - x0) * (r - l), y = b - (e.getY() - y0) / (y1 - y0) * (b - t);
                if (path.isEmpty()) path.moveTo(x, y); else path.lineTo(x, y);
                paint.setStyle(Paint.Style.FILL);
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(x, y, 3 * dp, paint);
                if (set.isDrawValuesEnabled()) canvas.drawText(label(e.getY()), x, y - 5 * dp, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, float textX, Paint.Align align, float y0, float y1,
                           float l, float t, float r, float b) {
        if (!axis.isEnabled()) return;
        paint.setTextAlign(align);
        int n = Math.max(1, axis.getLabelCount() - 1);
        for (int i = 0; i <= n; i++) {
            float y = b - (b - t) * i / n;
            canvas.drawText(label(y0 + (y1 - y0) * i / n), textX, y + paint.getTextSize() / 3, paint);
            if (axis.isDrawGridLinesEnabled()) line(canvas, axis, l, y, r, y);
        }
        if (axis.isDrawAxisLineEnabled()) canvas.drawLine(lineX, t, lineX, b, paint);
    }

    private void line(Canvas canvas, AxisBase axis, float xa, float ya, float xb, float yb) {
        paint.setPathEffect(axis.getGridDashPathEffect());
        canvas.drawLine(xa, ya, xb, yb, paint);
        paint.setPathEffect(null);
    }

    private static float or(float set, float fromData) {
        return Float.isNaN(set) ? fromData : set;
    }

    /**
     * Whole values print without decimals and other values with one decimal in the default locale,
     * not through MPAndroidChart's value formatters.
     */
    private static String label(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
    }
}

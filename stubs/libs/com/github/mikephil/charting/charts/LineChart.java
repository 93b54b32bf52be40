// Stand-in for MPAndroidChart's LineChart, which no reachable registry serves: a plain View that
// holds the data it is given and draws each data set as a polyline (with optional dots), the
// x labels from the XAxis formatter along the top or bottom. No touch, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each data set in the given LineData as a plain polyline scaled to the view, with x labels
 * from the XAxis formatter taken from the first set's entries. Unlike MPAndroidChart's LineChart,
 * this stub ignores the drag, scale and description settings and has no touch handling. It draws
 * no y axis, grid lines or legend, and draws nothing at all, not even a no-data message, when data
 * is null. The y range here always reaches down to zero or below.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private Description description;
    private boolean dragEnabled = true, scaleEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setDescription(Description description) { this.description = description; }

    public void setData(LineData data) { this.data = data; }

    public LineData getData() { return data; }

    /** Nothing is cached from the data, so there is nothing to recompute. */
    public void notifyDataSetChanged() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets())
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX()); maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY()); maxY = Math.max(maxY, e.getY());
            }
        if (maxX < minX) return;
        float text = xAxis.getTextSize() * getResources().getDisplayMetrics().density;
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float pad = text * 1.5f, left = pad, right = getWidth() - pad;
        float upper = top ? pad * 2 : pad, lower = getHeight() - (top ? pad : pad * 2);
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        paint.setTextSize(text);
        paint.setColor(xAxis.getTextColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : data.getDataSets().get(0).getEntries())
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()),
                    left + (e.getX() - minX) / spanX * (right - left), top ? text : getHeight() - text / 2, paint);
        if (xAxis.isDrawAxisLineEnabled())
            canvas.drawLine(left, top ? upper : lower, right, top ? upper : lower, paint);
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                float x = left + (e.getX() - minX) / spanX * (right - left);
                float y = lower - (e.getY() - minY) / spanY * (lower - upper);
                if (path.isEmpty()) path.moveTo(x, y); else path.lineTo(x, y);
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius(), paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
        }
    }
}

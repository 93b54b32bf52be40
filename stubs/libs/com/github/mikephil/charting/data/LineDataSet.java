// Stand-in for MPAndroidChart's LineDataSet: a labelled list of entries and how to draw them.
// Value-text and fill settings are kept but the plain stand-in renderer does not use them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Holds entries and drawing settings for LineChart. Mode, fill alpha and value-text settings are
 * only stored, so unlike MPAndroidChart every set draws as straight segments with no fill or value
 * labels.
 */
public class LineDataSet implements ILineDataSet {

    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private int color = 0xFF8CEAFF, circleColor = 0xFF8CEAFF, valueTextColor = 0xFF000000, fillAlpha = 85;
    private float lineWidth = 1f, circleRadius = 8f, valueTextSize = 9f;
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setMode(Mode mode) { this.mode = mode; }

    public void setFillAlpha(int alpha) { fillAlpha = alpha; }

    public void setLineWidth(float width) { lineWidth = width; }

    public void setColor(int color) { this.color = color; }

    public void setCircleColor(int color) { circleColor = color; }

    public void setCircleRadius(float radius) { circleRadius = radius; }

    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }

    public void setValueTextSize(float size) { valueTextSize = size; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    @Override public List<Entry> getEntries() { return entries; }

    @Override public String getLabel() { return label; }

    @Override public int getColor() { return color; }

    @Override public float getLineWidth() { return lineWidth; }

    @Override public boolean isDrawCirclesEnabled() { return drawCircles; }

    @Override public int getCircleColor() { return circleColor; }

    @Override public float getCircleRadius() { return circleRadius; }
}

// Stand-in for MPAndroidChart's PieChart: a view that draws the data set's slices clockwise from
// the top, each in its colour, with a gap of sliceSpace pixels, a hole and a translucent ring
// (radii in percent of the pie radius), the formatted values and, if asked, the entry labels.
// The description and legend are not drawn (the app switches both off), nor is rotation by drag.
// A tap on a slice highlights it (drawn slightly larger) and reports it to the listener; a tap
// elsewhere clears the highlight and reports nothing selected.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private PieData data;
    private Highlight highlight;
    private OnChartValueSelectedListener listener;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean highlightPerTap = true;
    private boolean touchEnabled = true;
    private boolean drawEntryLabels = true;
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        highlight = null;
    }

    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTap;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Highlights the entry h names, or none for null, without telling the listener. */
    public void highlightValue(Highlight h) {
        highlight = h;
        invalidate();
    }

    private float total(List<PieEntry> entries) {
        float sum = 0;
        for (PieEntry e : entries) {
            sum += e.getY();
        }
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = total(entries);
        if (total <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        List<Integer> colors = data.getDataSet().getColors();
        float gap = (float) Math.toDegrees(data.getDataSet().getSliceSpace() / radius);
        float start = -90;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getY() / total * 360f;
            // Here a highlighted slice is drawn at the view's full half-size, the radius divided
            // by 0.9. The library instead pushes the slice out by the data set's selection shift.
            float r = highlight != null && (int) highlight.getX() == i ? radius / 0.9f : radius;
            box.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(box, start + gap / 2, Math.max(0, sweep - gap), true, paint);
            start += sweep;
        }
        paint.setColor(Color.argb(100, 255, 255, 255));
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        drawTexts(canvas, entries, total, cx, cy, radius);
    }

    private void drawTexts(Canvas canvas, List<PieEntry> entries, float total, float cx, float cy, float radius) {
        float mid = radius * (1 + holeRadius / 100f) / 2;
        float start = -90;
        paint.setColor(data.getDataSet().getValueTextColor());
        for (PieEntry e : entries) {
            float sweep = e.getY() / total * 360f;
            double angle = Math.toRadians(start + sweep / 2);
            float x = cx + (float) (mid * Math.cos(angle));
            float y = cy + (float) (mid * Math.sin(angle));
            if (e.getY() > 0) {
                String value = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(e.getY()) : String.valueOf(e.getY());
                canvas.drawText(value, x, y, paint);
                if (drawEntryLabels && e.getLabel() != null) {
                    canvas.drawText(e.getLabel(), x, y + paint.getTextSize(), paint);
                }
            }
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled() || data == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && highlightPerTap) {
            int index = sliceAt(event.getX(), event.getY());
            if (index < 0) {
                highlightValue(null);
                if (listener != null) {
                    listener.onNothingSelected();
                }
            } else {
                // Tapping the slice that is already highlighted highlights it again and reports it
                // as selected again. The library treats a second tap on the highlighted entry as a
                // deselect: it clears the highlight and calls onNothingSelected.
                highlightValue(new Highlight(index));
                if (listener != null) {
                    listener.onValueSelected(data.getDataSet().getEntries().get(index), highlight);
                }
            }
        }
        return true;
    }

    /** The index of the slice under (x, y), or -1 for the hole or outside the pie. */
    private int sliceAt(float x, float y) {
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = total(entries);
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        double distance = Math.hypot(dx, dy);
        if (total <= 0 || distance > radius || distance < radius * holeRadius / 100f) {
            return -1;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float start = 0;
        for (int i = 0; i < entries.size(); i++) {
            start += entries.get(i).getY() / total * 360f;
            if (angle < start) {
                return i;
            }
        }
        return entries.size() - 1;
    }
}

// Stand-in for xizzhu's ToolTipView: shows a ToolTip as a popup beside its anchor view on the
// side the gravity names (start, end, top or bottom); a touch outside it dismisses it.
package com.github.xizzhu.simpletooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ToolTipView {
    private final View anchor;
    private final int gravity;
    private final PopupWindow popup;

    private ToolTipView(Builder b) {
        anchor = b.anchor;
        gravity = b.gravity;
        ToolTip tip = b.toolTip;
        TextView text = new TextView(b.context);
        text.setText(tip.text);
        if (tip.textSize > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tip.textSize);
        }
        text.setTextColor(tip.textColor);
        text.setPadding(tip.padding[0], tip.padding[1], tip.padding[2], tip.padding[3]);
        if (tip.typeface != null) {
            text.setTypeface(tip.typeface);
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(tip.backgroundColor);
        background.setCornerRadius(tip.cornerRadius);
        text.setBackground(background);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
    }

    /** Shows the tooltip once the anchor is attached to a window. */
    public void show() {
        anchor.post(() -> {
            View content = popup.getContentView();
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = content.getMeasuredWidth();
            int h = content.getMeasuredHeight();
            int[] at = new int[2];
            anchor.getLocationOnScreen(at);
            int x = at[0] + (anchor.getWidth() - w) / 2;
            int y = at[1] + (anchor.getHeight() - h) / 2;
            switch (Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection())) {
                case Gravity.RIGHT:
                    x = at[0] + anchor.getWidth();
                    break;
                case Gravity.LEFT:
                    x = at[0] - w;
                    break;
                case Gravity.TOP:
                    y = at[1] - h;
                    break;
                default:
                    y = at[1] + anchor.getHeight();
                    break;
            }
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        });
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private ToolTip toolTip;
        private int gravity = Gravity.BOTTOM;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder withToolTip(ToolTip toolTip) {
            this.toolTip = toolTip;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToolTipView build() {
            return new ToolTipView(this);
        }
    }
}

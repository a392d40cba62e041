// Stand-in for douglasjunior's SimpleTooltip: inflates the content layout into a popup on the given
// background colour and shows it beside the anchor view on the side the gravity names (start, end,
// top or bottom); a touch outside it dismisses it. No overlay and no arrow are drawn (every caller
// switches them off), and the content layout keeps its own text colours.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SimpleTooltip {
    private final View anchor;
    private final int gravity;
    private final View content;
    private final PopupWindow popup;

    private SimpleTooltip(Builder b) {
        anchor = b.anchor;
        gravity = b.gravity;
        content = LayoutInflater.from(b.context).inflate(b.layout, null, false);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(b.backgroundColor));
        popup.setOutsideTouchable(true);
        if (!b.animated) {
            popup.setAnimationStyle(0);
        }
    }

    public <T extends View> T findViewById(int id) {
        return content.findViewById(id);
    }

    /** Shows the tooltip once the anchor is attached to a window. */
    public void show() {
        anchor.post(() -> {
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
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private int layout;
        private int backgroundColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** Not applied: the content layout keeps its own text colours. */
        public Builder textColor(int color) {
            return this;
        }

        /** Not applied: no overlay is drawn. */
        public Builder transparentOverlay(boolean transparent) {
            return this;
        }

        /** Not applied: no overlay is drawn. */
        public Builder ignoreOverlay(boolean ignore) {
            return this;
        }

        /** Not applied: no arrow is drawn. */
        public Builder showArrow(boolean show) {
            return this;
        }

        public Builder contentView(int layoutId) {
            layout = layoutId;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}

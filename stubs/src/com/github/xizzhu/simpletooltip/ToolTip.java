// Stand-in for xizzhu's ToolTip: the text and look of a tooltip (text size in pixels, colours,
// padding, typeface, corner radius), built by ToolTip.Builder.
package com.github.xizzhu.simpletooltip;

import android.graphics.Color;
import android.graphics.Typeface;

public class ToolTip {
    final CharSequence text;
    final float textSize;
    final int textColor;
    final int backgroundColor;
    final int[] padding;
    final Typeface typeface;
    final float cornerRadius;

    private ToolTip(Builder b) {
        text = b.text;
        textSize = b.textSize;
        textColor = b.textColor;
        backgroundColor = b.backgroundColor;
        padding = b.padding;
        typeface = b.typeface;
        cornerRadius = b.cornerRadius;
    }

    public static class Builder {
        private CharSequence text;
        private float textSize;
        private int textColor = Color.WHITE;
        private int backgroundColor = Color.DKGRAY;
        private int[] padding = new int[4];
        private Typeface typeface;
        private float cornerRadius;

        public Builder withText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withTextSize(float size) {
            textSize = size;
            return this;
        }

        public Builder withTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder withBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder withPadding(int left, int top, int right, int bottom) {
            padding = new int[] {left, top, right, bottom};
            return this;
        }

        public Builder withTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder withCornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}

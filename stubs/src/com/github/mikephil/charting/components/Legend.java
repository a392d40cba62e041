// Stand-in for MPAndroidChart's Legend: the chart's colour key (only its on/off switch is used).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

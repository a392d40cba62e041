/*
 * Turns two-finger touches into rotation steps, reporting to the listener the change in degrees of
 * the line through pointers 0 and 1 since the last event, plus their midpoint; calculateSlope
 * fills the coordinate fields that the midpoint reads.
 */
package com.bm.library;

import android.view.MotionEvent;

public class RotateGestureDetector {
    private float firstX;
    private float firstY;
    private float secondX;
    private float secondY;

    private float currentAngle;
    private float previousAngle;

    private RotateListener rotateListener;

    public RotateGestureDetector(RotateListener rotateListeners) {
        this.rotateListener = rotateListeners;
    }

    private float calculateSlope(MotionEvent event) {
        firstX = event.getX(0);
        firstY = event.getY(0);
        secondX = event.getX(1);
        secondY = event.getY(1);
        float slope = (secondY - firstY) / (secondX - firstX);
        return slope;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the finger landing or lifting, so the baseline resets
                // when a second finger lands or one of two lifts.
                if (event.getPointerCount() == 2) {
                    previousAngle = calculateSlope(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    currentAngle = calculateSlope(event);

                    double previousRadian = Math.atan(previousAngle);
                    double currentRadian = Math.atan(currentAngle);

                    double arc = Math.toDegrees(currentRadian) - Math
                            .toDegrees(previousRadian);
                    // atan keeps angles within -90..90, so a line turning past vertical, e.g. 89
                    // to -89 degrees, gives an arc of -178 and is dropped; a NaN arc from
                    // coincident points also fails this test.
                    if (Math.abs(arc) <= 120) {
                        this.rotateListener.onRotate((float) arc,
                                (firstX + secondX) / 2, (firstY + secondY) / 2);
                    }
                    previousAngle = currentAngle;
                }
                break;
        }
    }

}

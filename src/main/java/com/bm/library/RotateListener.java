package com.bm.library;

/**
 * 监听图片的旋转
 *
 */
interface RotateListener {
    /**
     *  当图片旋转时会回调一个角度
     *
     * @param angle 转过的角度
     * @param centerX 中点的X
     * @param centerY 中点的Y
     */
    void onRotate(float angle, float centerX, float centerY);
}

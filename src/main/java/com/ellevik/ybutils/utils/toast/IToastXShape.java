package com.ellevik.ybutils.utils.toast;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Shape settings for a toast view's background. Radii are in pixels and follow the eight-value
 * corner order used by Path.addRoundRect.
 */
interface IToastXShape {
    /**
     * 为圆角矩形设置左上、右上、左下、右下的角角半径值。
     * @param lt 左上角的角角半径值（以像素为单位）
     * @param rt 右上角的角角半径值（以像素为单位）
     * @param lb 左下角的角角半径值（以像素为单位）
     * @param rb 右下角的角角半径值（以像素为单位）
     */
    void setRadius(float lt, float rt, float lb, float rb);

    /**
     * Uses one radius for all four corners.
     */
    void setRadius(float r);

    /**
     * 设置圆角半径。
     * @param radii 圆角半径数组
     */
    void setRadii(float[] radii);

    /**
     * 获取圆角半径。
     * @return 返回圆角半径数组
     */
    float[] getRadii();

    /**
     * 设置边框宽度。
     *
     * @param borderSize 边框宽度（像素）
     */
    void setBorderSize(int borderSize);

    /**
     * 设置边框颜色。
     *
     * @param borderColor 边框颜色（颜色int值）
     */
    void setBorderColor(@ColorInt int borderColor);

    /**
     * 设置边框的位置（内嵌或居中）。
     * @param position 0 为内嵌边框（默认），1 为居中边框。
     */
    void setBorderPosition(int position);

    /**
     * 获取边框的位置（内嵌或居中）。
     * @return 边框位置，0 为内嵌（默认）、1 为居中
     */
    int getBorderPosition();

    /**
     * 设置阴影半径。
     * @param radius 阴影半径的像素值
     */
    void setShadowRadius(int radius);

    /**
     * 设置阴影颜色。
     * @param color 阴影的颜色
     */
    void setShadowColor(@ColorInt int color);

    /**
     * 设置阴影在X轴方向的偏移量。
     * @param offsetX X轴方向的偏移量
     */
    void setShadowOffsetX(int offsetX);

    /**
     * 设置阴影在y轴方向的偏移量。
     * @param offsetY y轴方向的偏移量
     */
    void setShadowOffsetY(int offsetY);

    /**
     * 启用RTL（从右到左）布局。
     *
     * @param locale 用于决定布局方向的语言环境。如果语言环境为右到左语言（例如阿拉伯语或希伯来语），则启用RTL布局。
     */
    void setEnableRtlLayout(Locale locale);

    /**
     * 禁用RTL（从右到左）布局。
     * @see #setEnableRtlLayout(Locale)
     */
    void setDisableRtlLayout();

    /**
     * 设置给定视图的布局类型，以启用或禁用硬件加速。
     * @param view 待设置的视图
     * @param enable 如果为true，则强制启用硬件加速；如果为false，则禁用硬件加速。
     */
    void setEnableLayerTypeHardware(@NonNull View view, boolean enable);
}

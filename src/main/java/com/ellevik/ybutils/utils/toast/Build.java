/*
 * Mutable set of Toast appearance values. Defaults come from the field initialisers, setters
 * change them in a chain, and apply pushes them onto an IToastXShape. Only the duration is read on
 * its own, through getDuration, since it goes to the Toast rather than to the view. apply is
 * package-private, so only classes in the toast package can transfer the values.
 */
package com.ellevik.ybutils.utils.toast;

import android.graphics.Color;
import android.widget.Toast;

import androidx.annotation.ColorInt;

/**
 * Toast的外观参数：显示时长，以及圆角、边框、阴影（见 {@link IToastXShape}）
 */
public class Build {
    private int duration = Toast.LENGTH_SHORT;
    private float radius = 24f;
    private int borderSize = 2;
    private int borderColor = Color.WHITE;
    private int borderPosition = 0;
    private int shadowRadius = 6;
    /* 0 时取 R.color.colorShadow */
    private int shadowColor = 0;
    private int shadowOffsetX = 0;
    private int shadowOffsetY = 2;

    /**
     * @param duration {@link Toast#LENGTH_SHORT} 或 {@link Toast#LENGTH_LONG}
     */
    public Build setDuration(int duration) { this.duration = duration; return this; }
    public Build setRadius(float radius) { this.radius = radius; return this; }
    public Build setBorderSize(int borderSize) { this.borderSize = borderSize; return this; }
    public Build setBorderColor(@ColorInt int borderColor) { this.borderColor = borderColor; return this; }
    /**
     * @param borderPosition 0 为内嵌边框，1 为居中边框
     */
    public Build setBorderPosition(int borderPosition) { this.borderPosition = borderPosition; return this; }
    public Build setShadowRadius(int shadowRadius) { this.shadowRadius = shadowRadius; return this; }
    public Build setShadowColor(@ColorInt int shadowColor) { this.shadowColor = shadowColor; return this; }
    public Build setShadowOffsetX(int shadowOffsetX) { this.shadowOffsetX = shadowOffsetX; return this; }
    public Build setShadowOffsetY(int shadowOffsetY) { this.shadowOffsetY = shadowOffsetY; return this; }

    public int getDuration() { return duration; }

    /**
     * 将外观参数设置到形状视图上
     */
    void apply(IToastXShape shape) {
        // One uniform radius is set for all four corners.
        shape.setRadius(radius);
        shape.setBorderSize(borderSize);
        shape.setBorderColor(borderColor);
        shape.setBorderPosition(borderPosition);
        shape.setShadowRadius(shadowRadius);
        // A shadowColor of 0 is passed on unchanged, leaving the fallback colour to the shape.
        shape.setShadowColor(shadowColor);
        shape.setShadowOffsetX(shadowOffsetX);
        shape.setShadowOffsetY(shadowOffsetY);
    }
}

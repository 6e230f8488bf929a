/*
 * A centred, white-on-dark TextView that serves as a Toast's view. Its rounded corners, border and
 * shadow come from a ToastXShapeHelper. Every IToastXShape method is forwarded unchanged to the
 * helper, and the view itself only hooks drawing and detaching. The helper is initialised at the
 * end of the constructor, after colours and padding are set, and it draws after the text in
 * dispatchDraw.
 */
package com.ellevik.ybutils.utils.toast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Toast的文字视图，由 {@link ToastXShapeHelper} 裁剪圆角并绘制边框和阴影
 */
public class ToastXView extends TextView implements IToastXShape {
    /**
     * One helper per view holds all shape state, so two views never share radii or colours.
     */
    private final ToastXShapeHelper mHelper = new ToastXShapeHelper();

    public ToastXView(Context context) {
        super(context);
        // The colour is ARGB: alpha 0xE6 (230 of 255, about 90% opaque) over dark grey 0x333333.
        setBackgroundColor(0xE6333333);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // 12 dp is converted to pixels. At density 2.0 this gives 24 px left and right and 12 px
        // top and bottom, since the vertical padding is half.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        mHelper.init(this);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        // The helper draws after super, so anything it paints lies over the background and text.
        mHelper.dispatchDraw(canvas, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Forwards the detach after the view has left its window.
        mHelper.onDetachedFromWindow();
    }

    @Override public void setRadius(float lt, float rt, float lb, float rb) { mHelper.setRadius(lt, rt, lb, rb); }
    @Override public void setRadius(float r) { mHelper.setRadius(r); }
    @Override public void setRadii(float[] radii) { mHelper.setRadii(radii); }
    /**
     * The radii array comes from the helper as it returns it.
     */
    @Override public float[] getRadii() { return mHelper.getRadii(); }
    @Override public void setBorderSize(int borderSize) { mHelper.setBorderSize(borderSize); }
    @Override public void setBorderColor(@ColorInt int borderColor) { mHelper.setBorderColor(borderColor); }
    @Override public void setBorderPosition(int position) { mHelper.setBorderPosition(position); }
    @Override public int getBorderPosition() { return mHelper.getBorderPosition(); }
    @Override public void setShadowRadius(int radius) { mHelper.setShadowRadius(radius); }
    @Override public void setShadowColor(@ColorInt int color) { mHelper.setShadowColor(color); }
    @Override public void setShadowOffsetX(int offsetX) { mHelper.setShadowOffsetX(offsetX); }
    @Override public void setShadowOffsetY(int offsetY) { mHelper.setShadowOffsetY(offsetY); }
    @Override public void setEnableRtlLayout(Locale locale) { mHelper.setEnableRtlLayout(locale); }
    @Override public void setDisableRtlLayout() { mHelper.setDisableRtlLayout(); }
    @Override public void setEnableLayerTypeHardware(@NonNull View view, boolean enable) { mHelper.setEnableLayerTypeHardware(view, enable); }
}

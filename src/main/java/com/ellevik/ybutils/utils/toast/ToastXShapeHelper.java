/*
 * Clips a view to a rectangle or rounded rectangle, draws an optional shadow outside that shape
 * and an optional border, and pads the view so the shadow and border fit inside its bounds. init
 * must run first: it stores the view weakly and creates the drawing objects. dispatchDraw then
 * masks whatever is already on the canvas, so it belongs after the view's own content is drawn.
 * One Paint is shared by the mask, shadow and border steps, and initPaint resets it between them.
 * The clip, shadow and border rectangles are all inset from the view edges by the shadow size, and
 * their radii come from the one array set by the caller.
 */
package com.ellevik.ybutils.utils.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevik.ybutils.utils.R;
import com.ellevik.ybutils.utils.ResUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

class ToastXShapeHelper implements IToastXShape{
    /**
     * Held weakly so the helper does not keep the view alive; updatePadding and getPaddingHash
     * read the view through it.
     */
    private WeakReference<View> mWrView;
    private Paint mPaint;
    private PaintFlagsDrawFilter mDrawFilter;
    private PorterDuffXfermode mXfermodeShape;
    private Canvas mShapeCanvas;
    private Path mClipPath;
    private Path mBorderPath;
    private Path mShadowPath;
    private RectF mClipRectF;
    private RectF mBorderRectF;
    private RectF mShadowRectF;
    private boolean isRtlLayout;
    private float[] mRadii;
    // 裁剪矩形的半径数据
    private final float[] mClipRadii = new float[8];
    // 边框矩形的半径数据
    private final float[] mBorderRadii = new float[8];
    // 阴影矩形的半径数据
    private final float[] mShadowRadii = new float[8];
    // 边框大小
    private int mBorderSize;
    // 边框的位置（内嵌或居中）：
    // 0 为内嵌边框（默认）
    // 1 为居中边框
    private int mBorderPosition = 0;
    // 边框颜色
    @ColorInt
    private int mBorderColor;
    // 阴影相关属性
    private int mShadowRadius;
    private int mShadowOffsetX;
    private int mShadowOffsetY;
    @ColorInt
    private int mShadowColor;
    private Boolean isInitialized = false;

    /**
     * Creates only the drawing objects that are null, so it can run again after
     * onDetachedFromWindow has cleared them. It enables a hardware layer so the DST_IN mask works
     * on the view's own buffer, and it takes the RTL flag from the default locale. setRadius reads
     * that flag when it is called, so radii should be set after init.
     */
    public <T extends View> ToastXShapeHelper init(@NonNull T v){
        mWrView = new WeakReference<>(v);
        if (!isInitialized){
            if (mPaint == null) mPaint = new Paint();
            if (mDrawFilter == null){
                //设置平滑的画面
                mDrawFilter = new PaintFlagsDrawFilter(0,
                                  Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                );
            }
            if (mShapeCanvas == null) mShapeCanvas = new Canvas();
            if (mClipPath == null)    mClipPath = new Path();
            if (mBorderPath == null)  mBorderPath = new Path();
            if (mShadowPath == null)  mShadowPath = new Path();
            if (mClipRectF == null)   mClipRectF = new RectF();
            if (mBorderRectF == null) mBorderRectF = new RectF();
            if (mShadowRectF == null) mShadowRectF = new RectF();
            if (mXfermodeShape == null){
                //设置 Xfermode 图像混合模式，取两层图像交集出上层图像显示
                mXfermodeShape = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            }
        }
        mPaint.setAntiAlias(true);
        mShapeCanvas.setDrawFilter(mDrawFilter);
        setEnableLayerTypeHardware(v,true);
        setEnableRtlLayout(Locale.getDefault());
        //禁用View的焦点
        v.setFocusable(false);
        return this;
    }
    
    /**
     * Views with zero width or height are skipped. A full-size ARGB_8888 bitmap is made and
     * recycled on every draw. The shape mask comes first, since it erases everything outside the
     * shape; the shadow is then drawn outside it, and the border paints over the clipped content.
     */
    public void dispatchDraw(@NonNull Canvas canvas,@NonNull View v){
        int srcBmpWidth = v.getWidth(), srcBmpHeight = v.getHeight();
        
        if (srcBmpWidth <= 0 || srcBmpHeight <= 0) return;
        // Each update adds to the current padding. If the padding is changed from outside, the
        // hash no longer matches, and the shadow and border extra is added again on top of the new
        // values.
        if (paddingHash != getPaddingHash()) {
            //内边距变化后重新加上阴影和边框的内边距
            updatePadding();
        }

        // 设置平滑
        canvas.setDrawFilter(mDrawFilter);

        // 原始图，用来裁剪的
        Bitmap srcBmp = getShapeBmp(srcBmpWidth, srcBmpHeight);
        drawShape(canvas, srcBmp);//绘制形状
        drawShadow(v.getContext(), canvas, srcBmp);//绘制阴影
        drawStroke(canvas, srcBmp);//绘制边框

        // Safe to recycle here because drawShadow and drawStroke read only the bitmap's width and
        // height.
        srcBmp.recycle();
    }

    /**
     * Drops every drawing object. dispatchDraw needs them, so init must be called again before the
     * next draw.
     */
    public void onDetachedFromWindow(){
        if (mWrView != null) mWrView.clear();
        mWrView = null;
        mPaint = null;
        mDrawFilter = null;
        mShapeCanvas = null;
        mClipPath = mBorderPath = mShadowPath = null;
        mClipRectF = mBorderRectF = mShadowRectF = null;
        mXfermodeShape = null;
    }

    /**
     * 启用RTL（从右到左）布局。
     *
     * @param locale 用于决定布局方向的语言环境。如果语言环境为右到左语言（例如阿拉伯语或希伯来语），则启用RTL布局。
     */
    @Override
    public void setEnableRtlLayout(Locale locale) {
        isRtlLayout = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 禁用RTL（从右到左）布局。
     * @see #setEnableRtlLayout(Locale)
     */
    @Override
    public void setDisableRtlLayout() {
        isRtlLayout = false;
    }

    @Override
    public void setEnableLayerTypeHardware(@NonNull View v,boolean enable) {
        // setLayerType is called only when the layer type actually changes.
        final int type = v.getLayerType();
        if (enable) {
            if (type != View.LAYER_TYPE_HARDWARE){
                //硬件加速标记
                v.setLayerType(View.LAYER_TYPE_HARDWARE,null);
            }
        }else {
            if (type != View.LAYER_TYPE_SOFTWARE){
                //关闭硬件加速标记
                v.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            }
        }
    }

    @Override
    public void setRadius(float lt, float rt, float lb, float rb) {
        // Path.addRoundRect reads x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. In RTL the corners are mirrored, so rt fills the top-left pair and lb fills
        // the bottom-right pair.
        setRadii(isRtlLayout
                ? new float[]{ rt,rt,lt,lt,lb,lb,rb,rb }
                : new float[]{ lt,lt,rt,rt,rb,rb,lb,lb }
        );
    }

    @Override
    public void setRadius(float r) {
        setRadius(r,r,r,r);
    }
    
    @Override
    public void setRadii(float[] radii) {
        // The caller's array is kept by reference, so later changes to it show on the next draw.
        // Passing null makes buildPath draw a plain rectangle.
        mRadii = radii;
    }
    
    @Override
    public @Nullable float[] getRadii() {
        return mRadii;
    }

    @Override
    public void setBorderSize(int borderSize) {
        mBorderSize = borderSize;
    }

    @Override
    public void setBorderColor(@ColorInt int borderColor) {
        mBorderColor = borderColor;
    }

    @Override
    public void setBorderPosition(int position) {
        // Any value other than 1 falls back to 0, the inset border.
        mBorderPosition = position == 1 ? 1 : 0;
    }

    @Override
    public int getBorderPosition(){
        return mBorderPosition;
    }

    @Override
    public void setShadowRadius(int radius) {
        mShadowRadius = radius;
    }

    @Override
    public void setShadowColor(@ColorInt int color) {
        mShadowColor = color;
    }

    @Override
    public void setShadowOffsetX(int offsetX) {
        mShadowOffsetX = offsetX;
    }

    @Override
    public void setShadowOffsetY(int offsetY) {
        mShadowOffsetY = offsetY;
    }

    //绘制形状
    private void drawShape(Canvas canvas, Bitmap srcBmp){
        // The shared canvas now draws into the fresh, fully transparent bitmap.
        Canvas shapeCanvas = getCanvas();
        shapeCanvas.setBitmap(srcBmp);
        //根据偏移量求新的形状大小
        initRectFOfDefault(mClipRectF, srcBmp, getClipInset()
        );

        initPaint();

        // The radii shrink by the clip inset so the corners stay concentric with the border. With
        // an inset border of 4 and a radius of 12, the clip corners become 8.
        buildPath(mClipPath, mClipRectF, mClipRadii,
              -getClipInset());

        // An opaque fill gives the shape full alpha. DST_IN keeps the view's existing pixels only
        // where this bitmap is non-transparent.
        drawShape(shapeCanvas, mClipPath, Color.BLACK);

        mPaint.setXfermode(mXfermodeShape);

        drawBitmap(canvas, srcBmp);

        // The mode is cleared so the shadow and border steps draw normally.
        mPaint.setXfermode(null);
    }

    //绘制阴影
    private void drawShadow(@NonNull Context context,
            Canvas canvas, Bitmap bitmap) {
        // Offsets still inset the rectangles when the radius is 0; only the shadow drawing is
        // skipped.
        if (mShadowRadius == 0) return;
        //提供默认的阴影色
        int shadowColor = getShadowColor(context);
        //得到原图大小+阴影宽度大小（矩形+矩形阴影）
        initRectFOfDefault(mShadowRectF, bitmap, 0);
        //初始化画笔
        initPaint();
        //设置阴影默认大小
        mPaint.setShadowLayer(mShadowRadius,
                              mShadowOffsetX, mShadowOffsetY,
                              shadowColor
        );
        //构建阴影path
        buildPath(mShadowPath, mShadowRectF, mShadowRadii, 0);
        //带阴影形状画布绘制（原圆角矩形+阴影宽度）
        drawPath(canvas, mShadowPath);
        //此处需要消除阴影效果，不然会影响后续绘制操作（比如边框）
        mPaint.clearShadowLayer();
    }
    
    private void drawStroke(Canvas canvas, Bitmap bitmap) {
        if (mBorderSize == 0) return;
        // With border position 0 and size 4, the rectangle is inset by 2 and stroked 4 wide,
        // covering insets 0 to 4. The content was clipped at 4, so the stroke covers the outer
        // band. With position 1, the rectangle grows by 2, so the stroke covers the band from 0 to
        // 4 outside the clip edge.
        initRectFOfDefault(mBorderRectF, bitmap, getBorderCenterInset());
        initPaint();
        //设置画笔样式
        mPaint.setStyle(Paint.Style.STROKE);//空心
        //设置画笔边框大小
        mPaint.setStrokeWidth(mBorderSize);
        //构建边框形状路径
        buildPath(mBorderPath, mBorderRectF, mBorderRadii,
                  (mBorderPosition == 1 ? mBorderSize/2f : -mBorderSize/2f)
        );
        //绘制外部边框形状
        drawShape(canvas, mBorderPath, mBorderColor);
    }

    //绘制形状
    private void drawShape(Canvas canvas, @NonNull Path path, @ColorInt int paintColor){
        if (path.isEmpty()) return;
        mPaint.setColor(paintColor);
        //绘制矩形
        canvas.drawPath(path, mPaint);
    }
    //绘制形状
    private void drawPath(Canvas canvas, @NonNull Path path){
        if (path.isEmpty()) return;
        drawClipPath(canvas, path);
    }
    //绘制裁剪形状
    private void drawClipPath(Canvas canvas, @NonNull Path path){
        // Clipping out the path keeps the fill, which initPaint left transparent, and the shadow
        // under it from drawing inside the shape. Only the shadow beyond the edge shows. save and
        // restoreToCount keep this clip away from drawStroke.
        int saveCount = canvas.save();
        //去交集（不包括去除边框大小）
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        //绘制图像
        canvas.drawPath(path, mPaint);
        //恢复到上次保存前的状态
        canvas.restoreToCount(saveCount);
    }
    private void drawBitmap(Canvas canvas, Bitmap bitmap){
        ResUtil.drawBitmap(canvas, bitmap, mPaint);
    }
    //获取矩形宽
    private int getRectWidth(int width){
        // Passing 0 gives the left edge, and passing the width gives the right edge. Both sit in
        // by the shadow size.
        return width == 0 ? getShadowSizeX() : width - getShadowSizeX();
    }
    //获取矩形高
    private int getRectHeight(int height){
        return height == 0 ? getShadowSizeY() : height - getShadowSizeY();
    }
    //阴影大小X (左右)
    private int getShadowSizeX(){
        // The offset is added on both sides, so the rectangle shrinks symmetrically and does not
        // shift.
        return mShadowRadius + mShadowOffsetX;
    }
    //阴影大小Y (上下)
    private int getShadowSizeY(){
        return mShadowRadius + mShadowOffsetY;
    }
    private Canvas getCanvas(){
        //清理Canvas
        mShapeCanvas.drawColor(Color.TRANSPARENT);
        return mShapeCanvas;
    }

    private void initPaint(){
        // Resets what earlier steps changed: the border step sets STROKE and a width, and the mask
        // step sets BLACK.
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
    }

    //裁剪偏移
    private float getClipInset(){
        // Only an inset border pushes the content inward; a border in position 1 leaves the clip
        // at the shadow edge.
        return mBorderPosition == 0 ? mBorderSize : 0;
    }

    //边框中轴偏移量
    private float getBorderCenterInset(){
        return mBorderPosition == 1 ? -mBorderSize/2f : mBorderSize/2f;
    }

    //构建默认的形状矩形
    private void initRectFOfDefault(RectF rectF,
            Bitmap srcBmp, float inset){
        // With width 200, shadow radius 8, offset X 2 and inset 4, shadowSizeX is 10, so l = 14
        // and r = 186.
        float l  = getRectWidth(0)  + inset,
              t  = getRectHeight(0) + inset,
              r  = getRectWidth(srcBmp.getWidth())  - inset,
              b  = getRectHeight(srcBmp.getHeight()) - inset;
        
        // When the insets exceed the size, the edges collapse to the centre line and the shape is
        // empty, so the drawShape and drawPath checks skip it.
        if (r < l) l = r = srcBmp.getWidth()/2f;
        if (b < t) t = b = srcBmp.getHeight()/2f;
        
        // In RTL the left and right values are swapped.
        rectF.set(isRtlLayout ? r : l, t, isRtlLayout ? l : r, b
        );
    }
    
    private void buildPath(@NonNull Path path,@NonNull RectF rf,
            @NonNull float[] radii, float inset) {
        //重置路径
        path.reset();
        //获取默认的圆角大小
        float[] defaultRadii = getRadii();
        // Without radii, the path is a plain rectangle. The caller's radii array must hold at
        // least eight values.
        if (defaultRadii == null) {
            path.addRect(rf, Path.Direction.CW);
            return;
        }
        // A positive inset grows each corner radius and a negative one shrinks it. Math.max keeps
        // a radius from going below 0 when the inset is larger than the corner.
        for (int i = 0;i < radii.length;i++) {
            //需要偏移量.rx防止为负数
            radii[i] = Math.max(0, defaultRadii[i] + inset);
        }
        //绘制圆角矩形
        path.addRoundRect(rf, radii, Path.Direction.CW);
    }
    //创建一个复制源的原始图
    private @NonNull Bitmap getShapeBmp(int w, int h){
        // A new bitmap at full view size on every draw; dispatchDraw recycles it.
        return Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_8888);
    }
    //提供阴影颜色
    private int getShadowColor(Context context){
        //提供默认的阴影色
        if (context == null) return Color.parseColor("#8FA1A0A1");
        // A colour of 0 counts as unset, so fully transparent black cannot be chosen and the
        // resource colour is used instead.
        return mShadowColor != 0 ? mShadowColor
                                 : context.getResources()
                                          .getColor(R.color.colorShadow);
    }

    /**
     * Hash of the padding recorded right after the last updatePadding, compared in dispatchDraw.
     */
    private int paddingHash = 0;
    //为阴影和边框增加视图的内边距
    public synchronized void updatePadding(){
        View v = mWrView.get();
        // ImageView is left unpadded. The border adds padding only when it is inset, because a
        // border in position 1 draws in the shadow band.
        if (v != null && !(v instanceof ImageView)) {
            int borderSize = mBorderPosition == 0 ? mBorderSize : 0;      //边框大小
            int shadowX = borderSize + getShadowSizeX();//阴影宽
            int shadowY = borderSize + getShadowSizeY();//阴影高

            // With zero padding, an inset border of 4, shadow radius 8 and offsets 2, both shadowX
            // and shadowY are 14, so 14 is added on every side.
            v.setPaddingRelative(
                v.getPaddingStart() + shadowX,
                v.getPaddingTop()   + shadowY,
                v.getPaddingEnd()   + shadowX,
                v.getPaddingBottom()+ shadowY
            );
            paddingHash = getPaddingHash();
        }
    }
    
    private int getPaddingHash(){
        View v = mWrView.get();
        // The four paddings are joined as decimal text before hashing, so 14 on each side hashes
        // "14141414".
        return v == null ? 0
                         : (v.getPaddingStart() + ""
                                        + v.getPaddingTop()
                                        + v.getPaddingEnd()
                                        + v.getPaddingBottom()).hashCode();
    }

}

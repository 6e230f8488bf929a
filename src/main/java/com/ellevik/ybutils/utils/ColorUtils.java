package com.ellevik.ybutils.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 颜色工具类
 */
public class ColorUtils {
    @IntDef({GradientType.VERTICAL, GradientType.HORIZONTAL,
            GradientType.DIAGONAL, GradientType.REVERSE_DIAGONAL})
    public @interface GradientType {
        int VERTICAL            = 0;//垂直(上->下)
        int HORIZONTAL          = 1;//水平(左->右)
        int DIAGONAL            = 2;//对角线(左上->右下)
        int REVERSE_DIAGONAL    = 3;//反对角线(右上->左下)
    }

    /**
     * 获取Palette调色板构建者
     * @param bmp bitmap
     * @return Palette.Builder
     */
    public static Palette.Builder getPaletteBuilder(@NonNull Bitmap bmp) {
        return Palette.from(bmp);
    }

    /**
     * 获取Palette调色板
     * @param bmp bitmap
     * @return Palette
     */
    public static Palette getPalette(@NonNull Bitmap bmp) {
        return getPaletteBuilder(bmp).generate();
    }

    /**
     * 获取bitmap中的Vibrant色彩的颜色
     * @param bmp       bitmap
     * @param hsv       保存到hsv的数组
     * @param hsvSat    饱和度 1-置顶色 0-灰色(HSV-->[1]) from:0 to:1
     * @param hsvVal    亮度 1-置顶色 0-黑色(HSV-->[2]) from:0 to:1
     * @param defColor  默认颜色
     * @return          返回获取到的的Vibrant色彩颜色
     */
    public static int getVibrantColor(@NonNull Bitmap bmp, @Nullable float[] hsv,
                                      @FloatRange(from = 0, to = 1) float hsvSat,
                                      @FloatRange(from = 0, to = 1) float hsvVal,
                                      @ColorInt int defColor){
        // If the palette finds no vibrant swatch, defColor is used, but its saturation and value
        // are still overwritten below.
        int color = getPalette(bmp)
                .getVibrantColor(defColor);
        // When hsv is null, the assignment inside the argument points hsv at a new array of this
        // call's own, so the writes below do not throw.
        Color.colorToHSV(
                color,
                hsv == null ? (hsv = new float[3]) : hsv
        );
        // Only hue is kept from the palette colour; saturation and value are replaced outright, so
        // the result depends on the hue alone, e.g. any red swatch with sat 1 and val 1 gives pure
        // 0xFFFF0000.
        hsv[1] = hsvSat;
        hsv[2] = hsvVal;
        // Alpha from the palette colour is dropped; HSVToColor without an alpha argument always
        // returns an opaque colour.
        return Color.HSVToColor(hsv);
    }

    /**
     * 获取bitmap中的Vibrant色彩的颜色
     * @param bmp       bitmap
     * @param hsvSat    饱和度 1-置顶色 0-灰色(HSV-->[1]) from:0 to:1
     * @param hsvVal    亮度 1-置顶色 0-黑色(HSV-->[2]) from:0 to:1
     * @param defColor  默认颜色
     * @return          返回获取到的的Vibrant色彩颜色
     */
    public static int getVibrantColor(@NonNull Bitmap bmp,
                                      @FloatRange(from = 0, to = 1) float hsvSat,
                                      @FloatRange(from = 0, to = 1) float hsvVal,
                                      @ColorInt int defColor){
        return getVibrantColor(bmp, null, hsvSat, hsvVal, defColor);
    }

    /**
     * 获取bitmap中的Vibrant色彩的颜色
     * @param bmp       bitmap
     * @param hsvSat    饱和度 1-置顶色 0-灰色(HSV-->[1]) from:0 to:1
     * @param hsvVal    亮度 1-置顶色 0-黑色(HSV-->[2]) from:0 to:1
     * @return          返回获取到的的Vibrant色彩颜色
     */
    public static int getVibrantColor(@NonNull Bitmap bmp,
                                      @FloatRange(from = 0, to = 1) float hsvSat,
                                      @FloatRange(from = 0, to = 1) float hsvVal){
        return getVibrantColor(bmp, null, hsvSat, hsvVal, Color.WHITE);
    }

    /**
     * 获取bitmap中的Vibrant色彩的颜色
     * @param bmp       bitmap
     * @param defColor  默认颜色
     * @return          返回获取到的的Vibrant色彩颜色
     */
    public static int getVibrantColor(@NonNull Bitmap bmp, @ColorInt int defColor){
        // Full saturation and full value, so the returned colour is the brightest form of the
        // vibrant hue.
        return getVibrantColor(bmp, 1.f, 1.f, defColor);
    }

    /**
     * 获取bitmap中的Muted色彩的颜色
     * @param bmp       bitmap
     * @param defColor  默认颜色
     * @return          返回获取到的的Muted色彩颜色
     */
    public static int getMutedColor(@NonNull Bitmap bmp, @ColorInt int defColor){
        // The muted variant is the same vibrant hue at saturation 0.1, not the palette's own muted
        // swatch.
        return getVibrantColor(bmp, 0.1f, 1.f, defColor);
    }


    /**
     * 获取bitmap中的Vibrant色彩的颜色
     * @param drawable  Drawable
     * @param canvas    Canvas
     * @param hsv       保存到hsv的数组
     * @param hsvSat    饱和度 1-置顶色 0-灰色(HSV-->[1]) from:0 to:1
     * @param hsvVal    亮度 1-置顶色 0-黑色(HSV-->[2]) from:0 to:1
     * @param defColor  默认颜色
     * @return          返回获取到的的Vibrant色彩颜色
     */
    public static int getVibrantColor(Drawable drawable, @Nullable Canvas canvas,
                                      @Nullable float[] hsv,
                                      @FloatRange(from = 0, to = 1) float hsvSat,
                                      @FloatRange(from = 0, to = 1) float hsvVal,
                                      @ColorInt int defColor){
        return getVibrantColor(toBitmap(drawable, canvas), hsv, hsvSat, hsvVal, defColor);
    }

    /**
     * 获取bitmap中的Vibrant色彩的颜色
     * @param drawable  Drawable
     * @param canvas    Canvas
     * @param hsvSat    饱和度 1-置顶色 0-灰色(HSV-->[1]) from:0 to:1
     * @param hsvVal    亮度 1-置顶色 0-黑色(HSV-->[2]) from:0 to:1
     * @param defColor  默认颜色
     * @return          返回获取到的的Vibrant色彩颜色
     */
    public static int getVibrantColor(Drawable drawable, @Nullable Canvas canvas,
                                      @FloatRange(from = 0, to = 1) float hsvSat,
                                      @FloatRange(from = 0, to = 1) float hsvVal,
                                      @ColorInt int defColor){
        return getVibrantColor(drawable, canvas, null, hsvSat, hsvVal, defColor);
    }

    /**
     * 获取bitmap中的Vibrant色彩的颜色
     * @param drawable  Drawable
     * @param canvas    Canvas
     * @param hsvSat    饱和度 1-置顶色 0-灰色(HSV-->[1]) from:0 to:1
     * @param hsvVal    亮度 1-置顶色 0-黑色(HSV-->[2]) from:0 to:1
     * @return          返回获取到的的Vibrant色彩颜色
     */
    public static int getVibrantColor(Drawable drawable, @Nullable Canvas canvas,
                                      @FloatRange(from = 0, to = 1) float hsvSat,
                                      @FloatRange(from = 0, to = 1) float hsvVal){
        return getVibrantColor(drawable, canvas, null, hsvSat, hsvVal, Color.WHITE);
    }

    /**
     * 获取bitmap中的Vibrant色彩的颜色
     * @param drawable  Drawable
     * @param canvas    Canvas
     * @param defColor  默认颜色
     * @return          返回获取到的的Vibrant色彩颜色
     */
    public static int getVibrantColor(Drawable drawable, @Nullable Canvas canvas,
                                      @ColorInt int defColor){
        return getVibrantColor(drawable, canvas, 1.f, 1.f, defColor);
    }

    /**
     * 获取bitmap中的Muted色彩的颜色
     * @param drawable  Drawable
     * @param canvas    Canvas
     * @param defColor  默认颜色
     * @return          返回获取到的的Muted色彩颜色
     */
    public static int getMutedColor(Drawable drawable, @Nullable Canvas canvas,
                                    @ColorInt int defColor){
        return getVibrantColor(drawable, canvas, 0.1f, 1.f, defColor);
    }


    /**
     * 将Drawable转换为Bitmap
     * @param drawable  Drawable
     * @param canvas    Canvas
     * @return          转成的的bitmap
     */
    public static Bitmap toBitmap(Drawable drawable, @Nullable Canvas canvas){
        // Drawables without an intrinsic size, such as plain colour drawables, report -1 here,
        // which Bitmap.createBitmap rejects, so they are drawn 1 pixel wide or high instead.
        int width       = Math.max(1, drawable.getIntrinsicWidth());
        int height      = Math.max(1, drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, width, height);
        // Any drawable not reported opaque keeps an alpha channel; opaque ones use RGB_565 at 2
        // bytes per pixel instead of 4.
        Bitmap.Config confType = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, confType);
        canvas = canvas != null ? canvas : new Canvas();
        // This clears whatever bitmap the canvas held before, since the new bitmap is only
        // attached on the next line.
        canvas.drawColor(Color.TRANSPARENT);
        // A caller-supplied canvas is left pointing at the new bitmap after return.
        canvas.setBitmap(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 将Drawable转换为Bitmap
     * @param drawable  Drawable
     * @return          转成的的bitmap
     */
    public static Bitmap toBitmap(Drawable drawable){
        return toBitmap(drawable, new Canvas());
    }

    /**
     * 将Uri转成Bitmap
     * @param context   Context
     * @param uri       uri路径
     * @return          Bitmap
     */
    public static Bitmap toBitmap(Context context, Uri uri){
        Bitmap ret = null;
        ContentResolver cr = context.getContentResolver();
        try {
            // MediaStore getBitmap is tried first; on failure or a null result the stream is
            // decoded directly below.
            ret = MediaStore.Images.Media.getBitmap(cr, uri);
        }catch (IOException e){
            e.printStackTrace();
        }
        // Returns null if both the MediaStore lookup and the stream decode fail; errors are only
        // printed.
        if (ret == null){
            try (InputStream inputStream = cr.openInputStream(uri)){
                ret = BitmapFactory.decodeStream(inputStream);
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 将Bitmap转成Uri
     * @param context   Context
     * @param bmp       bitmap
     * @return          Uri
     */
    public static Uri toUri(Context context, Bitmap bmp){
        // insertImage returns null when the insert fails, and so does this method.
        String url = MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                bmp,
                null,
                null
        );
        return url == null ? null : Uri.parse(url);
    }

    /**
     * 获取bitmap的缩略图
     * @param bmp           原bitmap
     * @param size          大小
     * @param isMaxWidth    true-宽为最大边 false-高为最大边
     * @return              返回处理过的bitmap
     */
    public static Bitmap getThumbnail(@NonNull Bitmap bmp, int size,
                                               boolean isMaxWidth){
        // The computed other side comes from Utils.calcAspectRatio; size is always used for the
        // side chosen by isMaxWidth.
        int otherSide = Utils.calcAspectRatio(
                bmp.getWidth(), bmp.getHeight(), size, isMaxWidth
        );
        int width;
        int height;

        if (isMaxWidth){
            width   = size;
            height  = otherSide;
        }else {
            height  = size;
            width   = otherSide;
        }
        // Filtering is on, giving a smoother result when downscaling.
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    public static Bitmap getThumbnail(@NonNull Bitmap bmp){
        // Width is fixed at 500 pixels and height follows the aspect ratio, even when the source
        // is smaller, so small images get upscaled.
        return getThumbnail(bmp, 500, true);
    }

    public static Bitmap getThumbnail(Context context, Uri uri){
        Bitmap ret = toBitmap(context, uri);
        // Null when the Uri cannot be decoded.
        return ret != null ? getThumbnail(ret) : null;
    }

    /**
     * 将Bitmap转成Byte数组
     * @param bmp           bitmap
     * @param needRecycle   是否需要回收；true-回收 false-不回收
     * @return              返回Byte数组
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        //压缩成流
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens after compress has written all pixels; using bmp afterwards with
        // needRecycle true fails.
        if (needRecycle) bmp.recycle();//回收bitmap，释放内存
        //生成byte数组
        byte[] result = output.toByteArray();
        try {
            output.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将Bitmap转成Byte数组
     * @param bmp bitmap
     */
    public static byte[] bmpToByteArray(Bitmap bmp) {
        // This overload always recycles the caller's bitmap.
        return bmpToByteArray(bmp, true);
    }


    /**
     * 设置渐变字体
     * @param view          TextView
     * @param colors        颜色列表
     * @param positions     颜色对应的位置
     * @param gradientType  渐变类型 @see GradientType
     */
    public static void setTextGradient(@NonNull TextView view,
                                       @NonNull @ColorInt int[] colors,
                                       @Nullable float[] positions,
                                       @GradientType int gradientType){
        Paint p = view.getPaint();
        int w = view.getWidth();
        int h = view.getHeight();
        // An unlaid-out view reports 0 by 0; measuring with unspecified specs gives the text's
        // natural size.
        if (w == 0 && h == 0){
            view.measure(0, 0);//执行后measure后所获取的布局大小才不为初始值
            w = view.getMeasuredWidth();
            h = view.getMeasuredHeight();
        }
        float x0 = 0, x1 = 0, y0 = 0, y1 = 0;
        switch (gradientType){
            //垂直（上->下）
            case GradientType.VERTICAL:
                y1 = h;
                break;
            //水平（左->右）
            default:
            case GradientType.HORIZONTAL:
                x1 = w;
                break;
            //对角线(左上->右下) / 反对角线(右上->左下)
            case GradientType.DIAGONAL:
            case GradientType.REVERSE_DIAGONAL:
                if (gradientType == GradientType.DIAGONAL){
                    // Runs corner to corner, from (0, 0) to (w, h).
                    x1 = w;
                    y1 = h;
                }else {
                    // Runs from (w, 0) to (0, h).
                    x0 = w;
                    y1 = h;
                }
                break;
        }
        //着色器:LinearGradient()线性渐变
        Shader shader = new LinearGradient(
                x0, y0,
                x1, y1,
                colors,
                positions,
                Shader.TileMode.CLAMP
        );
        // The shader is fixed to the size measured now; if the view later resizes, call this again
        // so the gradient matches.
        p.setShader(shader);
    }

    /**
     * 设置垂直渐变字体(上->下)
     * @param view      TextView
     * @param colors    颜色数组
     * @param positions 颜色对应的位置
     */
    public static void setTextGradientOfVertical(TextView view,
                                                 @NonNull @ColorInt int[] colors,
                                                 @Nullable float[] positions){
        setTextGradient(view, colors, positions, GradientType.VERTICAL);
    }

    /**
     * 设置垂直渐变字体(上->下)
     * @param view      TextView
     * @param colors    颜色数组
     */
    public static void setTextGradientOfVertical(TextView view,
                                                 @NonNull @ColorInt int[] colors){
        setTextGradientOfVertical(view, colors, null);
    }

    /**
     * 设置水平渐变字体(左->右)
     * @param view      TextView
     * @param colors    颜色数组
     * @param positions 颜色对应的位置
     */
    public static void setTextGradientOfHorizontal(TextView view,
                                                   @NonNull @ColorInt int[] colors,
                                                   @Nullable float[] positions){
        setTextGradient(view, colors, positions, GradientType.HORIZONTAL);
    }

    /**
     * 设置水平渐变字体(左->右)
     * @param view      TextView
     * @param colors    颜色数组
     */
    public static void setTextGradientOfHorizontal(TextView view,
                                                   @NonNull @ColorInt int[] colors){
        setTextGradientOfHorizontal(view, colors, null);
    }


    /**
     * 设置对角线渐变字体(左上->右下)
     * @param view      TextView
     * @param colors    颜色数组
     * @param positions 颜色对应的位置
     */
    public static void setTextGradientOfDiagonal(TextView view,
                                                 @NonNull @ColorInt int[] colors,
                                                 @Nullable float[] positions){
        setTextGradient(view, colors, positions, GradientType.DIAGONAL);
    }

    /**
     * 设置对角线渐变字体(左上->右下)
     * @param view      TextView
     * @param colors    颜色数组
     */
    public static void setTextGradientOfDiagonal(TextView view,
                                                 @NonNull @ColorInt int[] colors){
        setTextGradientOfDiagonal(view, colors, null);
    }


    /**
     * 设置反对角线渐变字体(右上->左下)
     * @param view      TextView
     * @param colors    颜色数组
     * @param positions 颜色对应的位置
     */
    public static void setTextGradientOfReverseDiagonal(TextView view,
                                                 @NonNull @ColorInt int[] colors,
                                                 @Nullable float[] positions){
        setTextGradient(view, colors, positions, GradientType.REVERSE_DIAGONAL);
    }

    /**
     * 设置反对角线渐变字体(右上->左下)
     * @param view      TextView
     * @param colors    颜色数组
     */
    public static void setTextGradientOfReverseDiagonal(TextView view,
                                                 @NonNull @ColorInt int[] colors){
        setTextGradientOfReverseDiagonal(view, colors, null);
    }


    /**
     * 取消字体渐变
     * @param textView  TextView
     * @param defColor  恢复的默认的字体颜色 0-不修改字体颜色
     */
    public static void cancelTextGradient(TextView textView, @ColorInt int defColor){
        //清除着色器
        Paint paint = textView.getPaint();
        paint.setShader(null);
        // Zero means keep the current text colour, so fully transparent black cannot be set
        // through this method.
        if (defColor != 0) textView.setTextColor(defColor);
    }

    /**
     * 取消字体渐变
     * @param textView TextView
     */
    public static void cancelTextGradient(TextView textView){
        //手动设置为默认字体颜色
        cancelTextGradient(
                textView,
                textView.getResources().getColor(R.color.colorDefBtn)
        );
    }
}

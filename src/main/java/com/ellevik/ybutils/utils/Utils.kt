/*
 * Gathers helpers for reversing arrays, reading list items into string maps by reflection,
 * converting between dp and px by display density, scaling sizes by aspect ratio and reading a
 * view's size. It also holds two pieces of click state. clickIntervalDelay clears an isClick flag
 * on each accepted call and posts a runnable that sets it again after the delay, so calls in
 * between are dropped. doubleClickListener keeps the time of the last first click in mFirstTime.
 * Both pieces of state live in the singleton object and are shared by every caller.
 */
package com.ellevik.ybutils.utils

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.Px
import androidx.annotation.Size
import androidx.core.util.Consumer

object Utils {
    interface CallbackDelayListener{
        fun onDelay()
    }

    @Deprecated(
        message = "请改用 ResUtil.uriToImageFile(context, uri)。旧接口仅保留二进制/源码兼容。",
        ReplaceWith(
            "ResUtil.uriToImageFile(context, uri) ?: ResUtil.uriToFile(uri)"
        )
    )
    @JvmStatic
    fun uriToFile(context: Context, uri: Uri) = ResUtil.uriToImageFile(context, uri)
        ?: ResUtil.uriToFile(uri)

    @JvmStatic
    fun reverse(arr: Array<Any?>) {
        // Swaps mirrored pairs up to half the length: for size 5, mid is 2, so pairs (0,4) and
        // (1,3) swap and index 2 stays where it is.
        val mid = arr.size shr 1
        var i = 0
        var j = arr.size - 1
        while (i < mid) {
            swap(arr, i, j)
            i++
            j--
        }
    }

    @JvmStatic
    fun swap(arr: Array<Any?>, i: Int, j: Int) {
        // arr[j] is read first, the also block then overwrites arr[j] with arr[i], and the old
        // arr[j] lands in arr[i].
        arr[i] = arr[j].also { arr[j] = arr[i] }
    }

    @JvmStatic
    fun objectToList(obj: Any?): List<Map<String, String?>>? {
        val ret: MutableList<Map<String, String?>> = ArrayList()
        // A non-list argument yields an empty list. Null items are skipped, and only fields
        // declared on the item's own class are read, not inherited ones.
        if (obj is List<*>) {
            // 遍历所有字段，包括私有字段
            obj.forEach {
                it?.let {
                    val map: MutableMap<String, String?> = HashMap()
                    val cls: Class<*> = it.javaClass
                    for (field in cls.declaredFields) {
                        try {
                            field.isAccessible = true
                            // A null field value is stored as a null map value.
                            map[field.name] = field[it]?.toString()
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                            // One unreadable field makes the whole call return null rather than a
                            // partial list.
                            return null
                        }
                    }
                    ret.add(map)
                }
            }
        }
        return ret
    }

    /**
     * px to dp
     * @param context 需要有效的实列对象
     * @param px 要转换的px值
     * @return dp值
     */
    @JvmStatic
    fun px2Dp(context: Context?, px: Float): Float {
        if (context == null) return px
        val scale = context.resources.displayMetrics.density
        // A null context returns px unchanged.
        return px / scale
    }

    /**
     * px to dp
     * @param context 需要有效的实列对象
     * @param px 要转换的px值
     * @return dp值
     */
    @JvmStatic
    fun px2Dp(context: Context?, px: Int) = (px2Dp(context, px + .0f) + 0.5f).toInt()

    /**
     * dp to px
     * @param context 需要有效的实列对象
     * @param dp 要转换的dp值
     * @return px值
     */
    @JvmStatic
    @Px
    fun dp2Px(context: Context?, dp: Float): Float {
        if (context == null) return dp
        val scale = context.resources.displayMetrics.density
        // A null context returns dp unchanged.
        return dp * scale
    }

    /**
     * dp to px
     * @param context 需要有效的实列对象
     * @param dp 要转换的dp值
     * @return px值
     */
    @JvmStatic
    @Px
    fun dp2Px(context: Context?, dp: Int) = (dp2Px(context, dp + .0f) + 0.5f).toInt()

    @JvmStatic
    fun <T> map2Set(map: Map<String, T>): Set<T?> {
        val ret: MutableSet<T?> = HashSet()
        for (key in map.keys) {
            // Values that are equal collapse into one entry, and any null values become a single
            // null.
            ret.add(map[key])
        }
        return ret
    }


    /**
     * Cleared by clickIntervalDelay and set again only by the runnable it posts.
     */
    private var isClick = true
    private val clickHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 间隔指定时间后再响应事件
     */
    @Synchronized
    @JvmStatic
    fun clickIntervalDelay(
        listener: CallbackDelayListener?,
        delay: Int,
        handler: Handler?
    ) {
        // While a delay is pending, the call returns without invoking the listener.
        if (!isClick) return
        isClick = false
        listener?.onDelay()

        //恢复点击
        (handler ?: clickHandler).postDelayed({ isClick = true }, delay.toLong())
    }

    /**
     * Passes the Android Handler taken from the given wrapper, so a null wrapper falls back to
     * clickHandler on the main looper.
     */
    @Synchronized
    @JvmStatic
    fun clickIntervalDelay(
        listener: CallbackDelayListener?,
        delay: Int,
        handler: com.ellevik.ybutils.utils.handler.Handler?
    ) = clickIntervalDelay(listener, delay, handler?.getOsHandler())

    /**
     * 间隔0.5秒后再响应事件
     */
    @JvmStatic
    fun clickIntervalDelay(mCallbackIntervalDelayListener: CallbackDelayListener?) =
        clickIntervalDelay(mCallbackIntervalDelayListener, 500, null as Handler?)

    private var mFirstTime: Long = 0
    /**
     * 双击
     * @param call 回调是否为双击（两次点击间隔不超过2秒）
     */
    @JvmStatic
    fun doubleClickListener(call: Consumer<Boolean>?){
        // More than 2000 ms since mFirstTime counts as a first click and stores the time.
        // Otherwise it reports a double click and resets mFirstTime to 0, so a third quick click
        // starts a new pair.
        val secondTime = System.currentTimeMillis()
        (secondTime - mFirstTime > 2000).let { isFirst ->
            mFirstTime = if (isFirst) secondTime else 0
            call?.accept(!isFirst)
        }
    }

    /**
     * 等比缩放计算
     * @param fromWidth 原始宽
     * @param fromHeight 原始高
     * @param toWidthOrHeight 参考长
     * @param isWidth true = 转为宽／false = 高
     * @return 缩放后的宽／高
     */
    @JvmStatic
    fun calcAspectRatio(
        fromWidth: Int, fromHeight: Int,
        toWidthOrHeight: Int, isWidth: Boolean
    ): Int {
        // Multiplies by height over width when isWidth is true and divides by it otherwise: for
        // 200 by 100 with 400, that gives 200 or 800.
        val ratio = fromHeight.toDouble() / fromWidth.toDouble()
        return (if (isWidth) toWidthOrHeight * ratio else toWidthOrHeight / ratio).toInt()
    }

    /**
     * 尝试获取实际View的长宽尺寸
     * @param view 要获取尺寸的View对象
     * @param size 获取的尺寸结果
     */
    @JvmStatic
    fun getViewSize(view: View, @Size(2) size: IntArray) {
        var w = 0
        var h = 0
        view.layoutParams?.apply {
            // Only positive values are taken, so MATCH_PARENT and WRAP_CONTENT, which are
            // negative, fall through to the later steps.
            if (width > 0 && height > 0) {
                w = width
                h = height
            }
        }
        if (w <= 0 || h <= 0) {
            if (view.width > 0 && view.height > 0) {
                w = view.width
                h = view.height
            } else {
                // Zero specs are UNSPECIFIED, letting the view report the size it wants, and the
                // current size is kept if it is larger.
                view.measure(0, 0)
                w = view.measuredWidth.coerceAtLeast(view.width)
                h = view.measuredHeight.coerceAtLeast(view.height)
            }
        }
        size[0] = w
        size[1] = h
    }

    @JvmStatic
    fun <T> requireNonNull(obj: T?): T {
        return obj ?:  throw NullPointerException("this is Null")
    }
}

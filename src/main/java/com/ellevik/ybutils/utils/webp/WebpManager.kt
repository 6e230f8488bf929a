/*
 * Loads an image model (a path or URL string, a drawable resource id or a Drawable) through Glide,
 * either as a Drawable shown in an ImageView or as a downloaded File. Callers start at with(), may
 * switch the Request to download mode, then call load(), which copies the context, model and
 * download flag into a Builder. Builder options only store state; into() or submit() then calls
 * request(), which gets a Glide RequestManager, applies the stored options in loadBuild and picks
 * a load helper by model type. It also attaches a Glide listener that forwards results to the
 * optional RequestListener, and failures found before Glide starts are reported through onError
 * with a null exception.
 */
package com.ellevik.ybutils.utils.webp

import android.content.Context
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.target.Target
import com.ellevik.ybutils.utils.ResUtil
import com.ellevik.ybutils.utils.SysUtil
import com.ellevik.ybutils.utils.log.LogUtil

import java.io.File

/**
 * The private constructor stops outside code from creating instances, so the class only groups
 * Builder, Request, RequestListener and the with() factories.
 */
class WebpManager private constructor() {

    /**
     * Stores options until into() or submit() runs; each of those builds a new Glide request from
     * the current state, so options set later apply to later calls.
     */
    class Builder<T> constructor(
        private var context: Context,
        private var obj: Any?,
        private var isDownload: Boolean
    ) {

        /**
         * Zero means no size override; loadBuild applies the override only when both width and
         * height are greater than zero.
         */
        private var width = 0
        private var height = 0
        /**
         * Zero keeps the animation's own repeat setting, a negative value loops forever and a
         * positive value is the total number of plays (see applyLoopCount).
         */
        private var loopCount = 0

        private var placeholder: Drawable? = null
        private var fallback: Drawable? = null
        private var error: Drawable? = null
        private var mRequestListener: RequestListener? = null

        fun override(width: Int, height: Int) = apply {
            this.width = width
            this.height = height
        }

        fun override(size: Int) = override(size, size)

        fun loopCount(count: Int) = apply {
            loopCount = count
        }

        fun placeholder(drawable: Drawable?) = apply {
            placeholder = drawable
        }

        /**
         * The resource is resolved at once with the builder's context, not when the request is
         * built.
         */
        fun placeholder(@DrawableRes id: Int) = apply {
            placeholder = ResUtil.getDrawable(context, id)
        }

        fun fallback(drawable: Drawable?) = apply {
            fallback = drawable
        }

        fun fallback(@DrawableRes id: Int) = apply {
            fallback = ResUtil.getDrawable(context, id)
        }

        fun error(drawable: Drawable?) = apply {
            error = drawable
        }

        fun error(@DrawableRes id: Int) = apply {
            error = ResUtil.getDrawable(context, id)
        }

        /**
         * Sets the same drawable for the loading, null-model and failure states; error() returns
         * this builder, so chaining continues.
         */
        fun defaults(drawable: Drawable?): Builder<T> {
            placeholder(drawable)
            fallback(drawable)
            return error(drawable)
        }

        fun defaults(@DrawableRes id: Int): Builder<T> {
            placeholder(id)
            fallback(id)
            return error(id)
        }

        fun listener(listener: RequestListener) = apply {
            mRequestListener = listener
        }

        fun into(view: ImageView) {
            if (isEmptyModel()) {
                deliverRequestError(view)
                return
            }
            // Listeners are not attached through this path's early returns; deliverRequestError
            // reports the failure instead, so the listener is not called twice. An image view
            // shows a drawable, so a download builder loads one here too.
            val request = request(false, false)
            // A non-null request already carries the Glide listener, so later success or failure
            // reaches RequestListener through Glide.
            if (request != null) {
                request.into(view)
                return
            }
            // Reached when the context is rejected or the model cannot be mapped to a Glide load,
            // such as a string that is not http, not an existing file and not a .webp resource
            // name.
            deliverRequestError(view)
        }

        /**
         * Passes true so failures before Glide starts still reach onError. If download() was not
         * called, this submits the drawable request instead.
         */
        fun submit() {
            request(true)?.submit()
        }

        private fun request(includeListener: Boolean, asDownload: Boolean = isDownload): RequestBuilder<*>? {
            if (isEmptyModel()) {
                LogUtil.e(TAG, "Webp.Builder.request -> obj is empty.")
                if (includeListener) mRequestListener?.onError(null, obj, true)
                return null
            }
            // Glide.with is called only when SysUtil.checkContextValid accepts the context;
            // otherwise the null result below ends the request.
            val requestManager = context.run {
                if (SysUtil.checkContextValid(this)) Glide.with(this) else null
            }
            if (requestManager == null) {
                LogUtil.e(TAG, "Webp.Builder.request -> RequestManager is null.")
                if (includeListener) mRequestListener?.onError(null, obj, true)
                return null
            }

            if (asDownload) {
                val downloadRequest = loadBuild(requestManager.downloadOnly())
                if (downloadRequest == null) {
                    if (includeListener) mRequestListener?.onError(null, obj, true)
                    return null
                }
                // Listener results go back to Glide: true tells Glide the event is handled, and
                // false, also used when no listener is set, lets Glide continue its normal
                // handling.
                return downloadRequest.addListener(object : com.bumptech.glide.request.RequestListener<File> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<File>,
                        isFirstResource: Boolean
                    ): Boolean = mRequestListener?.onError(e, model, isFirstResource) ?: false

                    override fun onResourceReady(
                        resource: File,
                        model: Any,
                        target: Target<File>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean = mRequestListener?.onReadyDownload(resource, model, isFirstResource) ?: false
                })
            }

            // optionalTransform lets Glide skip CenterInside for resource types it cannot
            // transform instead of failing the load.
            val transform = CenterInside()
            val drawableRequest = loadBuild(requestManager.asDrawable())
            if (drawableRequest == null) {
                if (includeListener) mRequestListener?.onError(null, obj, true)
                return null
            }
            return drawableRequest.optionalTransform(transform).addListener(object : com.bumptech.glide.request.RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean = mRequestListener?.onError(e, model, isFirstResource) ?: false

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Runs before onReady, so the listener gets a drawable whose loop count is
                    // already set.
                    applyLoopCount(resource)
                    return mRequestListener?.onReady(resource, model, isFirstResource) ?: false
                }
            })
        }

        /**
         * Only affects AnimatedImageDrawable on API 28 and later. For example, loopCount 3 gives
         * repeatCount 2 (three plays), and loopCount 1 gives repeatCount 0 (one play).
         */
        private fun applyLoopCount(drawable: Drawable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && drawable is AnimatedImageDrawable) {
                if (loopCount < 0) {
                    drawable.repeatCount = AnimatedImageDrawable.REPEAT_INFINITE
                } else if (loopCount > 0) {
                    // repeatCount excludes the first playback
                    drawable.repeatCount = (loopCount - 1).coerceAtLeast(0)
                }
            }
        }

        /**
         * If the listener returns true it has handled the failure. Otherwise the view shows the
         * first non-null of fallback, error and placeholder, or is cleared when all three are
         * null.
         */
        private fun deliverRequestError(view: ImageView) {
            val delivered = mRequestListener?.onError(null, obj, true) ?: false
            if (!delivered) {
                view.setImageDrawable(fallback ?: error ?: placeholder)
            }
        }

        /**
         * Only null and the empty string count as empty; an Int 0 passes here and is rejected
         * later by loadLocalRes.
         */
        private fun isEmptyModel(): Boolean = when {
            obj == null -> true
            obj is String -> TextUtils.isEmpty(obj as String)
            else -> false
        }

        /**
         * The code treats a result above zero as found. For "anim.webp" it first looks up the full
         * name, and if that gives no id it retries with "anim".
         */
        private fun resolveDrawableId(name: String): Int {
            val exactId = ResUtil.getDrawableId(context, name)
            if (exactId > 0 || !name.endsWith(".webp", ignoreCase = true)) {
                return exactId
            }

            return ResUtil.getDrawableId(context, name.substringBeforeLast('.'))
        }

        /**
         * The checks run in order: any string starting with "http" in any case (https included) is
         * loaded as a URL, then an existing regular file, then a .webp name resolved as a drawable
         * resource. Anything else returns null, so "a.png" with no such file fails.
         */
        private fun <R> loadString(requestBuilder: RequestBuilder<R>): RequestBuilder<R>? {
            val url = obj?.toString() ?: return null
            if (TextUtils.isEmpty(url)) return null

            val isHttp = url.startsWith("http", true)
            val file = File(url)
            val isWebp = url.endsWith(".webp", true)

            LogUtil.d(TAG, "loadWebp -> isHttp:" + isHttp + ", isWebp:" + isWebp + ", url:" + url)

            return when {
                isHttp -> requestBuilder.load(url)
                file.exists() && file.isFile -> requestBuilder.load(file)
                isWebp -> loadLocalRes(requestBuilder)
                else -> null
            }
        }

        private fun <R> loadLocalRes(requestBuilder: RequestBuilder<R>): RequestBuilder<R>? {
            // An Int model is used directly as the resource id; a String goes through
            // resolveDrawableId.
            val resId = when (obj) {
                is Int -> obj as Int
                is String -> resolveDrawableId(obj as String)
                else -> 0
            }
            // Ids of zero or below mean the resource was not found, so no load is built.
            return if (resId > 0) requestBuilder.load(resId) else null
        }

        private fun <R> loadDrawable(requestBuilder: RequestBuilder<R>): RequestBuilder<R>? {
            return if (obj is Drawable) requestBuilder.load(obj as Drawable) else null
        }

        private fun <R> loadBuild(requestBuilder: RequestBuilder<R>): RequestBuilder<R>? {
            var resultBuilder = requestBuilder

            // Options are set on the builder before the model is loaded. Model types other than
            // String, Int and Drawable return null.
            if (width > 0 && height > 0) resultBuilder = resultBuilder.override(width, height)
            placeholder?.apply { resultBuilder = resultBuilder.placeholder(this) }
            fallback?.apply { resultBuilder = resultBuilder.fallback(this) }
            error?.apply { resultBuilder = resultBuilder.error(this) }

            return when (obj) {
                is String -> loadString(resultBuilder)
                is Int -> loadLocalRes(resultBuilder)
                is Drawable -> loadDrawable(resultBuilder)
                else -> null
            }
        }

    }

    /**
     * Builder gets the download flag when load() is called, so download() has to come before
     * load().
     */
    class Request constructor(private var ctx: Context) {

        private var isDownload: Boolean = false

        private fun build(obj: Any?): Builder<*> {
            return Builder<Any>(ctx, obj, isDownload)
        }

        fun load(url: String?) = build(url)
        fun load(@DrawableRes resId: Int) = build(resId)
        fun load(drawable: Drawable?) = build(drawable)
        fun download() = apply { isDownload = true }
    }

    /**
     * Each method returns true when it has handled the event itself. For Glide callbacks this
     * stops Glide's default handling, and for early failures in into() it stops the default image
     * from being set.
     */
    interface RequestListener {
        fun onReady(resource: Drawable?, model: Any?, isFirstResource: Boolean): Boolean
        fun onReadyDownload(resource: File, model: Any?, isFirstResource: Boolean): Boolean
        fun onError(e: GlideException?, model: Any?, isFirstResource: Boolean): Boolean
    }

    companion object {
        private const val TAG = "WebpManager"

        @JvmStatic
        fun with(context: Context) = Request(context)
        /**
         * Uses the view's context, so Glide is tied to whatever lifecycle that context gives.
         */
        @JvmStatic
        fun with(view: View) = Request(view.context)
    }
}

/*
 * Collects static helpers, callable from Java through @JvmStatic, that turn vectors, views,
 * layouts and solid colors into bitmaps, and that draw bitmaps on a canvas after shrinking them
 * under the GPU texture limit. It also converts between bitmaps, files, content Uris and paths,
 * and reads typed resources by id or by resource name. Drawing runs through toSafeBitmap, which
 * takes getMaxTextureSize as its default cap, and toSafeRect, which lets callers give the source
 * rectangle in original bitmap coordinates. Name lookups go through getIdentifier, so an unknown
 * name becomes id 0, and the typed getter then hits its catch and returns its default. Most
 * methods catch exceptions and return null, false or 0 instead of throwing.
 */
package com.ellevik.ybutils.utils

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.opengl.GLES10
import android.os.Build
import android.provider.MediaStore
import android.text.Html
import android.text.Spanned
import android.view.View

import androidx.annotation.AnimatorRes
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.IntegerRes
import androidx.annotation.LayoutRes
import androidx.annotation.Px
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.annotation.XmlRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.ellevik.ybutils.utils.log.LogUtil

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

import kotlin.Deprecated
import kotlin.ReplaceWith

/**
 * Stateless singleton with no properties, so calls share no state and need no order. The only
 * exception is getMaxTextureSize, which depends on the GL context of the calling thread.
 */
@Suppress("unused")
object ResUtil{
    /**
     * 获取GPU所能承受Bitmap的最大值
     * @return Int 最大尺寸
     */
    @JvmStatic
    fun getMaxTextureSize(minSize : Int = 2048) : Int{
        // glGetIntegerv reports the limit of the GL context current on this thread. If none is
        // current, the array can keep its initial 0, and coerceAtLeast then gives minSize: 0
        // becomes 2048, while a reported 16384 is kept.
        return try {
            val maxSize = IntArray(1)
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0)
            maxSize[0].coerceAtLeast(minSize)
        }catch (_ex : Exception){
            // Any exception from the GL call falls back to the floor value, so callers always get
            // a positive cap when minSize is positive.
            minSize
        }
    }

    /**
     * 将Bitmap图片缩放到GPU承受的尺寸范围，超出尺寸则进行输出前的缩放
     * @param sourceBitmap Bitmap?
     * @param maxSize Int GPU最大纹理尺寸值
     * @return Bitmap?
     */
    @JvmStatic
    @JvmOverloads
    fun toSafeBitmap(sourceBitmap : Bitmap?,
                     maxSize: Int = getMaxTextureSize()) : Bitmap? {
        return sourceBitmap?.let{
            val w = it.width
            val h = it.height
            // The return leaves the whole function from inside let. A bitmap with no pixels gives
            // null, which every drawBitmap overload turns into false.
            if (w <= 0 || h <= 0) return null
            // The scale is the smallest of the two fit ratios and 1, so images only shrink and
            // keep their aspect ratio. With maxSize 4096, an 8192x2048 bitmap gets ratios 0.5 and
            // 2.0, so scale 0.5 and an output of 4096x1024. A 1000x1000 bitmap gets scale 1 and is
            // returned as the same object.
            val scale = minOf(maxSize.toFloat() / w, maxSize.toFloat() / h, 1.0f)
            return if (scale < 1.0f) {
                // Filtering is on for a smoother downscale. This is a new bitmap, and the source
                // is not recycled here, so the caller still owns the original.
                Bitmap.createScaledBitmap(
                    it, (w * scale).toInt(), (h * scale).toInt(), true
                )
            } else it
        }
    }

    /**
     * Maps src, given in the source bitmap's coordinates, onto the possibly shrunk copy that is
     * drawn.
     */
    private fun toSafeRect(src: Rect?, source: Bitmap, safe: Bitmap): Rect? =
        if (src == null || source === safe) src
        else Rect(src.left * safe.width / source.width, src.top * safe.height / source.height,
            src.right * safe.width / source.width, src.bottom * safe.height / source.height)

    /**
     * Draws the bitmap into the integer rectangle dst after shrinking it to fit maxSize. src is
     * in the original bitmap's coordinates, also when the bitmap is scaled.
     */
    @JvmStatic
    @JvmOverloads
    fun drawBitmap(canvas: Canvas,
                   sourceBitmap : Bitmap?,
                   paint: Paint? = null,
                   src : Rect? = null,
                   dst : Rect,
                   maxSize : Int = getMaxTextureSize()) : Boolean =
        sourceBitmap?.run{
            // The try turns any exception thrown while drawing, such as drawing a recycled bitmap,
            // into a false result.
            try {
                // The original is kept so toSafeRect can compare by identity. When no shrink
                // happened, src passes unchanged. Otherwise each edge is scaled by the safe/source
                // size in integer math: left 1000 on an 8192-wide bitmap shrunk to 4096 becomes
                // 500.
                val source = this
                // canvas.drawBitmap returns Unit, so let { true } marks a draw that ran, and a
                // null from toSafeBitmap falls through to false.
                toSafeBitmap(this, maxSize)
                    ?.run { canvas.drawBitmap(this, toSafeRect(src, source, this), dst, paint) }
                    ?.let{ true } ?: false
            }catch(_ex : Exception){
                false
            }
        } ?: false

    /**
     * Same path as the Rect variant, but dst is a RectF so placement can use fractional pixels.
     * src stays an integer Rect in original bitmap coordinates.
     */
    @JvmStatic
    @JvmOverloads
    fun drawBitmap(canvas: Canvas,
                   sourceBitmap : Bitmap?,
                   paint: Paint? = null,
                   src : Rect? = null,
                   dst : RectF,
                   maxSize : Int = getMaxTextureSize()) : Boolean =
        sourceBitmap?.run{
            try {
                val source = this
                // The src rectangle is remapped exactly as in the Rect overload, so a caller can
                // switch between the two without changing src.
                toSafeBitmap(this, maxSize)
                    ?.run { canvas.drawBitmap(this, toSafeRect(src, source, this), dst, paint) }
                    ?.let{ true } ?: false
            }catch(_ex : Exception){
                false
            }
        } ?: false

    /**
     * Draws with the top-left corner at left, top and no scaling to a target, so a shrunk bitmap
     * also appears smaller on the canvas than the original would.
     */
    @JvmStatic
    @JvmOverloads
    fun drawBitmap(canvas: Canvas,
                   sourceBitmap : Bitmap?,
                   paint: Paint? = null,
                   left : Float = 0f,
                   top : Float = 0f,
                   maxSize : Int = getMaxTextureSize()) : Boolean =
        sourceBitmap?.run{
            try {
                toSafeBitmap(this, maxSize)
                    ?.run { canvas.drawBitmap(this, left, top, paint) }
                    ?.let{ true } ?: false
            }catch(_ex : Exception){
                false
            }
        } ?: false

    /**
     * Decodes the file and draws it through the position overload. On success it returns the
     * decoded full-size bitmap, not the shrunk copy, so the caller can reuse or recycle it.
     */
    @JvmStatic
    @JvmOverloads
    fun drawBitmap(canvas: Canvas,
                   pathName: String,
                   paint: Paint? = null,
                   left : Float = 0f,
                   top : Float = 0f,
                   maxSize : Int = getMaxTextureSize()) : Bitmap? =
        try {
            // decodeFile gives null for a missing or undecodable file, which ?.run passes on as a
            // null result.
            BitmapFactory.decodeFile(pathName)?.run {
                // A failed draw returns null even though decoding worked, so a non-null result
                // always means the bitmap was drawn.
                if(!drawBitmap(canvas, this, paint, left, top, maxSize))
                    null
                else this
            }
        } catch (_ex : Exception){
            null
        }

    /**
     * 矢量图转位图
     * @param context Context
     * @param vectorDrawableId DrawableRes
     * @param width 目标宽度
     * @param height 目标高度
     * @param config 目标质量
     * @return Bitmap?
     */
    @JvmStatic
    @JvmOverloads
    fun drawableToBitmap(
        context : Context,
        @DrawableRes
        vectorDrawableId: Int,
        /**-1表示使用原大小 */
        width : Int,
        /**-1表示使用原大小 */
        height : Int,
        config: Bitmap.Config = Bitmap.Config.ARGB_8888
    ): Bitmap? {
        try {
            //非矢量图则直接解码资源
            val resources = context.resources
            // The raster fallback returns the resource at its decoded size and does not use width,
            // height or config.
            val drawable = VectorDrawableCompat.create(resources, vectorDrawableId, null)
                ?: return BitmapFactory.decodeResource(resources, vectorDrawableId)
            //创建位图的画布
            val bitmap = Bitmap.createBitmap(
                width.coerceAtLeast(drawable.intrinsicWidth),
                height.coerceAtLeast(drawable.intrinsicHeight),
                config
            )
            // Each requested dimension is raised to at least the intrinsic size, so -1 gives the
            // intrinsic size and a larger value enlarges. With an intrinsic width of 24, width -1
            // gives 24 and width 96 gives 96. A request of 10 is also raised to 24.
            val canvas = Canvas(bitmap)
            // Bounds cover the whole canvas, so the vector is stretched to fill it, even when the
            // requested aspect ratio differs from the intrinsic one.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }catch (_ex : Exception){
            // Errors end here as null. This includes createBitmap rejecting a zero size, as with a
            // vector whose intrinsic size is 0 and a size request of -1.
            return null
        }
    }

    /**
     * 矢量图转位图，使用原大小
     * @param context Context
     * @param vectorDrawableId DrawableRes
     * @param config 目标质量
     * @return Bitmap?
     */
    @JvmStatic
    @JvmOverloads
    fun drawableToBitmap(
        context : Context,
        @DrawableRes
        vectorDrawableId: Int,
        config: Bitmap.Config = Bitmap.Config.ARGB_8888
    ): Bitmap? = drawableToBitmap(context, vectorDrawableId, -1, -1, config)

    /**
     * 获取View的截图
     * @param view View
     * @param width 目标宽度
     * @param height 目标高度
     * @param config 目标质量
     * @return Bitmap
     */
    @JvmStatic
    @JvmOverloads
    fun drawToBitmap(
        view: View,
        width: Int,
        height: Int,
        config: Bitmap.Config = Bitmap.Config.ARGB_8888
    ): Bitmap? {
        // createBitmap throws for non-positive sizes, so they return null up front. Every view and
        // layout capture in this object ends in this overload.
        if(width <= 0 || height <= 0) return null
        return try{
            // The bitmap is new and owned by the caller. view.draw paints the background and
            // children as well as the content.
            val b = Bitmap.createBitmap(width, height, config)
            val c = Canvas(b)
            // The canvas is offset by the view's scroll, so the visible content is captured.
            c.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
            view.draw(c)
            b
        }catch (_ex : Exception){
            null
        }
    }

    /**
     * 获取View的截图
     * @param view View
     * @param config 目标质量
     * @return Bitmap
     */
    @JvmStatic
    @JvmOverloads
    fun drawToBitmap(
        view: View,
        config: Bitmap.Config = Bitmap.Config.ARGB_8888
    ): Bitmap? {
        // A view that is laid out and has a size is captured as it is. Otherwise it is measured
        // and laid out at 0,0 first, which changes that view's layout state.
        if(view.isLaidOut && view.width > 0 && view.height > 0)
            return drawToBitmap(view, view.width, view.height, config)
        // UNSPECIFIED passed as a whole spec equals makeMeasureSpec(0, UNSPECIFIED), so the view
        // reports the size its content wants.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // A view that measures to 0 in either direction makes the sized overload return null.
        return drawToBitmap(view, view.measuredWidth, view.measuredHeight, config)
    }

    /**
     * Returns a bitmap fully filled with one color. Its type is inferred as Bitmap?, and a
     * non-positive size makes createBitmap throw, which gives null.
     */
    @JvmStatic
    @JvmOverloads
    fun drawToBitmap(@ColorInt color: Int,
                     width: Int,
                     height: Int,
                     config: Bitmap.Config = Bitmap.Config.ARGB_8888) = try{
        // The Canvas only serves to fill the pixels. The run block returns the bitmap itself, not
        // the canvas.
        Bitmap.createBitmap(width, height, config)
            .run{ Canvas(this).apply { drawColor(color) };this}
    } catch (_ex: Exception){
        null
    }

    /**
     * 获取xml的截图
     * @param context Context
     * @param resId LayoutRes
     * @param config 目标质量
     * @param width 目标宽度
     * @param height 目标高度
     * @return Bitmap
     */
    @JvmStatic
    @JvmOverloads
    fun drawToBitmap(
        context : Context,
        @LayoutRes
        resId: Int,
        width: Int,
        height: Int,
        config: Bitmap.Config = Bitmap.Config.ARGB_8888
    ): Bitmap? = View.inflate(context, resId, null).run{
        // The inflated view is measured and laid out at the target size before it is drawn.
        measure(View.MeasureSpec.makeMeasureSpec(width.coerceAtLeast(0), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height.coerceAtLeast(0), View.MeasureSpec.EXACTLY))
        // Inflating with a null parent drops the root's layout_ attributes, so the exact specs
        // above decide the size. A negative width or height still reaches the sized capture, which
        // returns null.
        layout(0, 0, width, height)
        drawToBitmap(this, width, height, config)}

    /**
     * 获取xml的截图
     * @param context Context
     * @param resId LayoutRes
     * @param config 目标质量
     * @return Bitmap
     */
    @JvmStatic
    @JvmOverloads
    fun drawToBitmap(
        context : Context,
        @LayoutRes
        resId: Int,
        config: Bitmap.Config = Bitmap.Config.ARGB_8888
    ): Bitmap? = View.inflate(context, resId, null).run{ drawToBitmap(this,  config)}

    /**
     * Decodes the full image from any Uri the resolver can open, without downsampling, so large
     * images load at full resolution. use closes the stream, and null covers both an unopenable
     * Uri and an undecodable stream.
     */
    @JvmStatic
    fun uriToBitmap(context: Context, uri: Uri): Bitmap? =
        try {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }catch (_ex : Exception){
            _ex.printStackTrace()
            null
        }

    /**
     * Renders the view, compresses it to PNG in memory and writes the bytes through the resolver
     * to cacheDir/fileName, a file exposed through fileToUri. PNG is lossless, so quality has no
     * effect.
     */
    @JvmStatic
    @JvmOverloads
    fun viewToUri(context: Context, view: View,
                  config: Bitmap.Config = Bitmap.Config.ARGB_8888,
                  quality: Int = 100,
                  fileName : String = "tmp_view_to_uri.png"): Uri {
        // The byte stream is the receiver, so this in compress and toByteArray below both refer to
        // it.
        ByteArrayOutputStream().run{
            drawToBitmap(view, config)?.compress(Bitmap.CompressFormat.PNG, quality, this)
            // fileToUri sits outside the try, so a provider whose paths do not cover cacheDir
            // throws to the caller. After that point the Uri is returned even if capture or the
            // write failed.
            fileToUri(context, File(context.cacheDir, fileName)).let{
                try{
                    // When capture gave null, nothing was compressed, and an empty byte array is
                    // written.
                    context.contentResolver.openOutputStream(it)?.use { os -> os.write(toByteArray()) }
                }catch (_ex : Exception){
                    _ex.printStackTrace()
                }
                return it
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun bitmapToUri(context: Context,
                    bitmap: Bitmap,
                    quality : Int = 100,
                    fileName : String = "tmp_bitmap_to_uri.png") : Uri? =
        File(context.externalCacheDir, "images").run{
            //创建存放图片的文件夹
            mkdirs()
            //生成文件
            File(this,fileName).let{ file ->
                try {
                    // FileOutputStream truncates an existing file, so a second call with the same
                    // fileName replaces the earlier image.
                    FileOutputStream(file).use { fos->
                        val imageType = Bitmap.CompressFormat.PNG
                        // The format is always PNG, so quality is ignored, as in viewToUri.
                        bitmap.compress(imageType, quality, fos)
                    }
                }catch(e: IOException) {
                    e.printStackTrace()
                    // Only IOException leads to null here. Exceptions from fileToUri below are not
                    // caught.
                    return null
                }
                // The file lies under externalCacheDir/images, so the provider must map that
                // directory for getUriForFile to succeed.
                fileToUri(context, file)
            }
        }

    /**
     * Uri 是否是文件定位
     * @param uri Uri?
     * @return Boolean
     */
    @JvmStatic
    fun isFile(uri : Uri?) = uri != null && uri.scheme == ContentResolver.SCHEME_FILE

    /**
     * Uri 是否是数据定位
     * @param uri Uri?
     * @return Boolean
     */
    @JvmStatic
    fun isContent(uri : Uri?) = uri != null && uri.scheme == ContentResolver.SCHEME_CONTENT

    /**
     * 获取图片(位图)大小
     * @param bitmap Bitmap
     * @return Int
     */
    @JvmStatic
    fun getBitmapSize(
        bitmap: Bitmap
    ) = bitmap.allocationByteCount

    /**
     * The authority defaults to the package name plus ".provider" and must match a declared
     * FileProvider whose paths include the file. Otherwise getUriForFile throws
     * IllegalArgumentException, which is not caught here.
     */
    @JvmStatic
    @JvmOverloads
    fun fileToUri(context: Context, file : File,
                  authorities : String = context.packageName + ".provider") : Uri =
        FileProvider.getUriForFile(context, authorities, file)

    /**
     * File Uris are decoded and looked up in the MediaStore images table. Content Uris read the
     * _data column and then fall back to GetPathFromUri4kitkat.getPath. Other schemes give null.
     * The returned File is not checked for existence.
     */
    @JvmStatic
    fun uriToImageFile(context: Context, uri: Uri): File? {
        var picPath: String? = null
        // 如果是文件
        if (isFile(uri)){
            picPath = uri.encodedPath
            if(picPath != null) {
                // Uri.decode turns percent escapes back into characters, so "%20" becomes a space,
                // letting the path match stored _data values exactly.
                picPath = Uri.decode(picPath)// 解码
                // 文件路径查询
                var fId = 0
                val cr = context.contentResolver
                val columns = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
                // 按路径精确匹配
                val selection = String.format("(%s=?)", MediaStore.Images.Media.DATA)
                // The path is bound as a selection argument rather than spliced into the text, so
                // quotes or other special characters in it cannot change the query.
                cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, arrayOf(picPath), null)
                    ?.use {
                        // id列的索引，不存在时为-1
                        val id = it.getColumnIndex(MediaStore.Images.Media._ID)
                        // _data列的索引，不存在时为-1
                        val p = it.getColumnIndex(MediaStore.Images.Media.DATA)
                        // Each row overwrites the id and path, so with duplicate rows the last one
                        // wins. With no rows, fId stays 0 and picPath stays the decoded Uri path.
                        while(it.moveToNext()) {
                            fId = if(id >= 0) it.getInt(id) else fId
                            picPath = if(p >= 0) it.getString(p) else picPath
                        }
                    }
                if (fId != 0) {
                    // 转换uri
                    val fileUri = Uri.parse("content://media/external/images/media/$fId")
                    LogUtil.d("uriToFile -> ${fileUri}")
                }
            }
            // The result is the MediaStore path when a row held one, otherwise the decoded path
            // from the Uri itself.
            return if(picPath != null) File(picPath!!) else null
        }else if (isContent(uri)) {
            val cr = context.contentResolver
            // Only the _data column is requested. Providers that lack it still return a row, which
            // the existing catch below handles.
            cr.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                ?.use{
                    if (it.moveToFirst()) {
                        // A provider without a _data column gives -1, whose getString throws.
                        val idx = it.getColumnIndex(MediaStore.Images.Media.DATA)
                        picPath = try {
                            it.getString(idx)
                        }catch (_ex : Exception){
                            null
                        }
                    }
                }
            // The fallback runs when there was no row, the column was null or empty, or reading it
            // threw.
            if(picPath.isNullOrEmpty()) picPath = GetPathFromUri4kitkat.getPath(context, uri)
            return picPath?.let{ File(it) }
        }
        // Schemes other than file and content, such as http, end here.
        return null
    }

    @JvmStatic
    fun uriToFile(uri: Uri) : File {
        // File Uris use their decoded path directly, without touching the resolver or MediaStore.
        if(uri.scheme == ContentResolver.SCHEME_FILE) uri.path?.let { return File(it) }
        return File(uri.path ?: "")
    }

    /**
     * Tries three sources in order: the _data column from the resolver, then
     * GetPathFromUri4kitkat.getPath, then the Uri's own path. A null Uri gives null. Exceptions
     * from query are not caught here.
     */
    @JvmStatic
    fun uriToPath(ctx: Context, uri: Uri?): String? {
        var str: String? = null
        val path: String? = uri?.path
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cr = ctx.contentResolver
        uri?.run{
            cr.query(this, projection, null, null, null)?.use{ cursor ->
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(projection[0])
                    // The column index is -1 when the provider has no _data column, and the check
                    // prevents getString from throwing for it.
                    if (columnIndex >= 0) str = cursor.getString(columnIndex)
                }
            }
            if (str.isNullOrEmpty()) str = GetPathFromUri4kitkat.getPath(ctx, this)
        }
        // If both lookups fail, the raw Uri path is returned, which for a content Uri is not a
        // file system path.
        return str ?: path
    }

    /**
     * Returns -1 for null, a missing file or a directory. Lengths above Int.MAX_VALUE are clamped,
     * so a 3 GB file reports 2147483647.
     */
    @JvmStatic
    fun getFileSize(file: File?) =
        if(file == null || !file.isFile) -1
        else file.length().coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    @JvmStatic
    fun isUri(path: String?): Boolean =
        (if(path.isNullOrBlank()) null else Uri.parse(path))?.run{ scheme != null } ?: false

    @Deprecated("请改用 fromHtmlOfResImg(context, content, tagHandler, cls, *resName)。旧接口默认 tagHandler 为 null。",
        ReplaceWith("fromHtmlOfResImg(context, content, null, cls, *resName)")
    )
    /**
     * Forwards to the overload that takes a tag handler, passing null, which makes Html use no
     * custom tag handling.
     */
    @JvmStatic
    fun fromHtmlOfResImg(context: Context, content : String,cls : Class<*>,vararg resName: String): Spanned =
        fromHtmlOfResImg(context, content, null, cls, *resName)

    /**
     * 解析Html内容，但内容中的图片都是通过对象中的内容进行查询并返回具体内容，即返回的内容不是实际内容
     * @param context Context
     * @param content String
     * @param tagHandler TagHandler?
     * @param cls Class<*>
     * @param resName Array<out String>
     * @return Spanned
     */
    @JvmStatic
    fun fromHtmlOfResImg(context: Context,
                         content : String,
                         tagHandler: Html.TagHandler? = null,
                         cls : Class<*>,
                         vararg resName: String) = content.run{
        // With names given, content acts as a format string, and all the img tags fill its first
        // %s. "<p>%s</p>" with "a" and "b" becomes "<p><img src='a'/><img src='b'/></p>". A second
        // %s has no argument and makes String.format throw, and a literal percent sign must be
        // written as %%.
        val tmpContent = if(resName.isEmpty()) this
                         else String.format(this, resName.run{
                               StringBuilder().apply {
                                   for (n in resName)
                                       append("<img src='").append(n).append("'/>")
                               }.toString()})

        // Html calls the getter once per img tag, passing the src value as source.
        val call = object : Html.ImageGetter {
            override fun getDrawable(source: String?): Drawable? {
                try{
                    source?.let{
                        //如果存在这个图片资源在字段内部
                        if(cls.getField(it).get(null) == null) return null
                        // The field only gates the lookup. The drawable itself comes from the
                        // drawable resource with the same name. Bounds must be set, since a fresh
                        // drawable has empty bounds and would render at 0x0 in the span.
                        return getDrawable(context, it)?.apply {
                            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                        }
                    }
                }catch (_ex:Exception){}
                // Null is returned for a null source, a failed check or any exception, so that
                // image is not resolved.
                return null
            }
        }
        // From API 24 the mode-taking overload is required, and LEGACY mode keeps the block
        // spacing of the older call below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
             Html.fromHtml(tmpContent, Html.FROM_HTML_MODE_LEGACY, call, tagHandler)
        else Html.fromHtml(tmpContent, call, tagHandler)
    }
    /**
     * Looks the name up in the app's own package. An unknown name gives 0, as does an exception or
     * null resources. The name may also be written in the qualified "type/name" form.
     */
    @JvmStatic
    fun getIdentifier(context: Context, name: String?, type : String?): Int =
        try {
            context.resources?.run{
                getIdentifier(name, type, context.packageName)
            }?: 0
        }catch(_ex : Exception){
            _ex.printStackTrace()
            0
        }

    /**
     * The wrappers below each pass one fixed resource type name, so the same name can resolve to
     * different ids per type.
     */
    @JvmStatic
    fun getViewId(context: Context, name: String) =
        getIdentifier(context, name,"id")

    @JvmStatic
    fun getLayoutId(context: Context, name: String) =
        getIdentifier(context, name,"layout")

    @JvmStatic
    fun getAnimId(context: Context, name: String) =
        getIdentifier(context, name,"anim")

    @JvmStatic
    fun getAnimatorId(context: Context, name: String) =
        getIdentifier(context, name,"animator")

    @JvmStatic
    fun getAttrId(context: Context, name: String) =
        getIdentifier(context, name,"attr")

    @JvmStatic
    fun getBoolId(context: Context, name: String) =
        getIdentifier(context, name,"bool")

    @JvmStatic
    fun getIntegerId(context: Context, name: String) =
        getIdentifier(context, name,"integer")

    @JvmStatic
    fun getDimenId(context: Context, name: String) =
        getIdentifier(context, name,"dimen")

    @JvmStatic
    fun getMipmapId(context: Context, name: String) =
        getIdentifier(context, name,"mipmap")

    @JvmStatic
    fun getStyleId(context: Context, name: String) =
        getIdentifier(context, name,"style")

    @JvmStatic
    fun getStyleableId(context: Context, name: String) =
        getIdentifier(context, name, "styleable")

    @JvmStatic
    fun getInterpolatorId(context: Context, name: String) =
        getIdentifier(context, name,"interpolator")

    @JvmStatic
    fun getXmlId(context: Context, name: String) =
        getIdentifier(context, name,"xml")

    @JvmStatic
    fun getStringId(context: Context, name : String) =
        getIdentifier(context, name,"string")

    /**
     * An id of 0 or an unknown id throws NotFoundException inside, which becomes null here.
     */
    @JvmStatic
    fun getString(context: Context, @StringRes id: Int): String? =
        try {
            context.resources?.getString(id)
        }catch(_ex : Exception){
            _ex.printStackTrace()
            null
        }

    /**
     * args fill the format specifiers of the string resource. Too few arguments for its specifiers
     * throw, and that gives null.
     */
    @JvmStatic
    fun getString(context: Context, @StringRes id: Int, vararg args: Any?): String? =
        try {
            context.resources?.getString(id, *args)
        }catch(_ex : Exception){
            _ex.printStackTrace()
            null
        }

    /**
     * Name to id to string. An unknown name resolves to 0, and the id overload then returns null.
     */
    @JvmStatic
    fun getString(context: Context, name: String): String? =
        getString(context, getStringId(context, name))

    /**
     * Uses the same "string" type as getStringId. The difference lies only in the getters: getText
     * keeps styling spans.
     */
    @JvmStatic
    fun getTextId(context: Context, name: String) =
        getIdentifier(context, name,"string")

    /**
     * Unlike getString, the result keeps styled markup from the resource, such as bold spans.
     */
    @JvmStatic
    fun getText(context: Context, @StringRes id: Int): CharSequence? =
        try {
            context.resources?.getText(id)
        }catch(_ex : Exception){
            _ex.printStackTrace()
            null
        }

    @JvmStatic
    fun getText(context: Context, @StringRes id: Int, def: CharSequence?): CharSequence? =
        try {
            // Resources returns def itself for id 0 or an unknown id, without throwing, so this
            // catch rarely applies.
            context.resources?.getText(id, def)
        }catch(_ex : Exception){
            _ex.printStackTrace()
            null
        }

    @JvmStatic
    fun getText(context: Context, name: String): CharSequence? =
        getText(context, getTextId(context, name))


    /**
     * The "array" type covers string-array, integer-array and typed array resources alike.
     */
    @JvmStatic
    fun getTextArrayId(context: Context, name: String) =
        getIdentifier(context, name,"array")

    /**
     * A missing id gives def.
     */
    @JvmStatic
    fun getTextArray(context: Context, @ArrayRes id: Int, def: Array<CharSequence?>): Array<CharSequence?>? =
        getTextArray(context, id) ?: def

    /**
     * Styled items keep their spans. A missing id gives null, which the def overload replaces with
     * its default.
     */
    @JvmStatic
    fun getTextArray(context: Context, @ArrayRes id: Int): Array<CharSequence?>? =
        try {
            context.resources?.getTextArray(id)
        }catch(_ex : Exception){
            _ex.printStackTrace()
            null
        }

    @JvmStatic
    fun getTextArray(context: Context, name: String): Array<CharSequence?>? =
        getTextArray(context, getTextArrayId(context, name))

    @JvmStatic
    fun getDrawableId(context: Context,name:String) =
        getIdentifier(context, name,"drawable")

    /**
     * The name is resolved under the drawable type only, so a name that exists only as a mipmap
     * gives id 0 and then null.
     */
    @JvmStatic
    fun getDrawable(context: Context,name:String): Drawable? =
        getDrawable(context, getDrawableId(context, name))

    /**
     * With a theme, Resources.getDrawable resolves theme attributes against it. Without one,
     * ContextCompat uses the context's theme. On failure a second attempt goes through
     * context.getDrawable, so id 0 prints two stack traces and ends as null.
     */
    @JvmStatic
    @SuppressLint("UseCompatLoadingForDrawables")
    fun getDrawable(context: Context, @DrawableRes id: Int, t : Resources.Theme?): Drawable? =
        try {
            if(t != null)
                context.resources?.run{ getDrawable(id, t) }
            else ContextCompat.getDrawable(context, id)
        }catch (_ex : Exception){
            _ex.printStackTrace()
            try{
                context.getDrawable(id)
            }catch(_ex : Exception){
                _ex.printStackTrace()
                null
            }
        }

    /**
     * Same as the themed overload with a null theme, so the context's own theme applies.
     */
    @JvmStatic
    @SuppressLint("UseCompatLoadingForDrawables")
    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? =
        getDrawable(context, id, null)

    @JvmStatic
    fun getColorId(context: Context, name: String) =
        getIdentifier(context, name,"color")

    @JvmStatic
    @ColorInt
    fun getColorInt(context: Context, @ColorRes id: Int): Int =
        getColorInt(context, id, null)

    /**
     * Failure returns 0, which is transparent black and cannot be told apart from a real color
     * resource of 0x00000000.
     */
    @JvmStatic
    @ColorInt
    fun getColorInt(context: Context, @ColorRes id: Int, t : Resources.Theme?): Int =
        try {
            context.resources?.run{
                when{
                    // The themed call is used only from API 23, where Resources.getColor with a
                    // theme first exists.
                    t != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> getColor(id, t)
                    else -> ContextCompat.getColor(context, id)//未指定主题或Android 6.0以下
                }
            }?: 0
        }catch(_ex : Exception){
            _ex.printStackTrace()
            0
        }

    /**
     * An unknown name gives id 0, which fails inside and returns the 0 color.
     */
    @JvmStatic
    fun getColorInt(context: Context, name: String): Int =
       getColorInt(context, getColorId(context, name))

    @JvmStatic
    fun getColorStateList(context: Context, @ColorRes id: Int): ColorStateList? =
        getColorStateList(context, id, null)

    /**
     * A plain color resource also yields a ColorStateList, holding that single color for every
     * state.
     */
    @JvmStatic
    @SuppressLint("UseCompatLoadingForColorStateLists")
    fun getColorStateList(context: Context, @ColorRes id: Int, t : Resources.Theme?): ColorStateList? =
        try {
            context.resources?.run{
                when{
                    t != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                        getColorStateList(id, t)
                    else -> ContextCompat.getColorStateList(context, id)//未指定主题或Android 6.0以下
                }
            }
        }catch (_ex : Exception){
            _ex.printStackTrace()
            null
        }

    /**
     * 根据维度id获取维度大小，以像素为单位
     * @param context Context
     * @param id DimenRes
     * @return Long
     */
    @JvmStatic
    @Px
    fun getDimension(context : Context, @DimenRes id : Int) =
        try {
            // Resources gives a float pixel value, and toLong truncates toward zero, so 10.7 px
            // becomes 10.
            context.resources?.getDimension(id)?.toLong() ?: 0L
        }catch (_ex : Exception){
            _ex.printStackTrace()
            0L
        }

    /**
     * 根据维度id获取维度大小（取整），以像素为单位
     * @param context Context
     * @param id DimenRes
     * @return Long
     */
    @JvmStatic
    @Px
    fun getDimensionPixelOffset(context: Context, @DimenRes id : Int) =
        try {
            // The pixel value is truncated, so 10.7 px gives 10. Widening to Long keeps the return
            // type in line with the other dimension getters.
            context.resources?.getDimensionPixelOffset(id)?.toLong() ?: 0L
        }catch (_ex : Exception){
            _ex.printStackTrace()
            0L
        }

    /**
     * 根据维度id获取维度大小（四舍五入），以像素为单位
     * @param context Context
     * @param id DimenRes
     * @return Long
     */
    @JvmStatic
    @Px
    fun getDimensionPixelSize(context: Context, @DimenRes id : Int) =
        try {
            // The pixel value is rounded, and any nonzero dimension gives at least 1 px, so 0.3 px
            // gives 1 and 10.5 px gives 11.
            context.resources?.getDimensionPixelSize(id)?.toLong() ?: 0L
        }catch (_ex : Exception){
            _ex.printStackTrace()
            0L
        }

    @JvmStatic
    fun getBool(context: Context, @BoolRes id:Int) =
        try {
            // A missing id and null resources both give false, which looks the same as a resource
            // set to false.
            context.resources?.getBoolean(id) ?: false
        }catch (_ex : Exception){
            _ex.printStackTrace()
            false
        }

    /**
     * Resources.getFloat exists only from API 29. It reads a float-typed resource, and failure
     * gives 0f.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    @JvmStatic
    fun getFloat(context: Context, @DimenRes id : Int) =
        try {
            context.resources?.getFloat(id) ?: 0f
        }catch (_ex : Exception){
            _ex.printStackTrace()
            0f
        }

    @JvmStatic
    fun getInt(context: Context, @IntegerRes id : Int) =
        try {
            // Failure gives 0, the same as a resource whose value is 0.
            context.resources?.getInteger(id) ?: 0
        }catch (_ex : Exception){
            _ex.printStackTrace()
            0
        }

    @JvmStatic
    fun getIntArray(context: Context, @ArrayRes id : Int) =
        try {
            // Returns the int array, or null when the id is missing or is not an integer array.
            context.resources?.getIntArray(id)
        }catch (_ex : Exception){
            _ex.printStackTrace()
            null
        }

    /**
     * Resources.getFont needs API 26 and returns a Typeface. A missing font gives null.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun getFont(context: Context,@FontRes id : Int) =
        try {
            context.resources.getFont(id)
        }catch (_ex : Exception){
            _ex.printStackTrace()
            null
        }

    @JvmStatic
    fun getLayout(context: Context, @LayoutRes id : Int) =
        try {
            // The returned XmlResourceParser holds an open resource and should be closed by the
            // caller.
            context.resources?.getLayout(id)
        }catch (_ex : Exception){
            _ex.printStackTrace()
            null
        }

    @JvmStatic
    fun getAnim(context: Context, @AnimatorRes id : Int) =
        try {
            // getAnimation returns an XmlResourceParser over the anim resource, not an Animation
            // object. The caller closes it as with getLayout.
            context.resources?.getAnimation(id)
        }catch (_ex : Exception){
            _ex.printStackTrace()
            null
        }

    @JvmStatic
    fun getXml(context: Context, @XmlRes id : Int) =
        try {
            // Also returns a parser the caller must close. It reads compiled XML from res/xml.
            context.resources?.getXml(id)
        }catch (_ex : Exception){
            _ex.printStackTrace()
            null
        }

    @JvmStatic
    fun getAssets(context: Context) =
        try {
            // Gives the app's AssetManager, or null when resources are null or access throws.
            context.resources?.assets
        }catch (_ex : Exception){
            _ex.printStackTrace()
            null
        }

    @JvmStatic
    fun getDisplayMetrics(context: Context) =
        try {
            // These metrics belong to the context's resources, so they follow that context's
            // configuration.
            context.resources?.displayMetrics
        }catch (_ex : Exception){
            _ex.printStackTrace()
            null
        }

    /**
     * Reads a whole asset as text through InputStreamReader with no charset, which uses the
     * platform default charset.
     */
    @JvmStatic
    fun getAssetsString(context: Context, fileName: String?): String{
        val sb = StringBuilder()
        context.let{
            try {
                val assetManager = it.assets
                // A null fileName throws a NullPointerException, which this catch does not handle.
                // The reader, and with it the asset stream, is closed when reading ends.
                BufferedReader(InputStreamReader(assetManager.open(fileName!!))).use { bf ->
                    var str = bf.read()
                    // read returns one character at a time and -1 at the end. The BufferedReader
                    // batches the underlying reads, so this stays buffered.
                    while( str != -1) {
                        sb.append(str.toChar())
                        str = bf.read()
                    }
                }
            } catch (e: IOException) {
                // A missing asset throws FileNotFoundException, an IOException, so the method
                // returns "". An error in the middle of the file returns what was read before it.
                e.printStackTrace()
            }
        }
        // An empty asset and a missing asset both give "", so callers cannot tell them apart from
        // the result.
        return sb.toString()
    }
}

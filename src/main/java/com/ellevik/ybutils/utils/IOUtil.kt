/*
 * Static helpers for app storage: they write, read and clear named SharedPreferences files, delete
 * files together with their media-store image rows, save byte arrays and log text to disk, and
 * encode bitmaps into files or byte arrays. Deletions and byte saves run on ThreadPool tasks. A
 * save hands its resulting length back through a handler obtained on the calling thread, while
 * deletion callbacks run on the pool thread itself. Deletion calls share a queue and a counter, so
 * a single worker drains them in the order they were added. Log saves go through saveFile, and
 * picture saves go through saveBitmap.
 */
package com.ellevik.ybutils.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.UiThread
import androidx.collection.ArraySet
import com.ellevik.ybutils.utils.handler.HandlerManage
import com.ellevik.ybutils.utils.handler.ThreadPool
import com.ellevik.ybutils.utils.time.DateTime
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

object IOUtil {
    /** 存储SharedPreferences数据 */
    @JvmStatic
    fun writeSharedPreferences(
        context: Context,
        cdName: String,
        data: Map<String, Any?>
    ): Boolean {
        // The file is opened in private mode. Every entry is staged on this one editor, and
        // nothing reaches storage until commit.
        val editor = context.getSharedPreferences(cdName, Context.MODE_PRIVATE).edit()
        
        data.forEach {
            // A null value is skipped rather than removed, so a key already stored keeps its old
            // value.
            when (val value = it.value ?: return@forEach) {
                is Int -> editor.putInt(it.key, value)
                is Long -> editor.putLong(it.key, value)
                is Float -> editor.putFloat(it.key, value)
                is Boolean -> editor.putBoolean(it.key, value)
                is Set<*> -> editor.putStringSet(
                    it.key,
                    ArraySet<String>().apply {
                        // Items are stored as strings and null items are dropped. Items whose
                        // strings match collapse into one entry, e.g. setOf(1, "1") stores only
                        // "1".
                        value.forEach { item -> item?.let { add(it.toString()) } }
                    }
                )
                
                else -> editor.putString(it.key, value.toString())
            }
        }
        
        // commit writes synchronously, and its Boolean is what apply returns to the caller.
        return editor.commit().apply {
            editor.clear() //将数据回收
        }
    }
    
    /** 从SharedPreferences读取数据 */
    @JvmStatic
    fun readSharedPreferences(context: Context, cdName: String): MutableMap<String, Any?> =
        HashMap(context.getSharedPreferences(cdName, Context.MODE_PRIVATE).all)
    
    /**
     * Removes every key in the named file. The == true check turns a null receiver into false.
     */
    @JvmStatic
    fun deleteSharedPreferences(context: Context, cdName: String): Boolean =
        context.getSharedPreferences(cdName, Context.MODE_PRIVATE)?.run {
            edit().clear().commit() //清空所有
        } == true
    
    /**
     * Only the listed keys are removed; keys that are not present are simply ignored.
     */
    @JvmStatic
    fun deleteSharedPreferences(context: Context, cdName: String, vararg keys: String): Boolean =
        context
            .getSharedPreferences(cdName, Context.MODE_PRIVATE)
            ?.run {
                edit().apply {
                    keys.forEach { remove(it) } //删除指定项
                }.commit()
            } == true
    
    /** 写入图片到公共目录 */
    @Deprecated(
        "insertImage",
        ReplaceWith(
            "MediaStore.Images.Media.insertImage(context.contentResolver, data, title, description)",
            "android.provider.MediaStore"
        )
    )
    /**
     * Returns the URI string that insertImage gives for the new image, or null when the insert
     * fails.
     */
    @JvmStatic
    @UiThread
    fun writeImageToDCIM(
        context: Context,
        title: String,
        description: String,
        data: Bitmap
    ): String? = MediaStore.Images.Media.insertImage(context.contentResolver, data, title, description)
    
    /** 删除文件缓存队列：每次调用的路径及其结果回调 */
    @JvmStatic
    private val deleteFilePathQueue =
        ConcurrentLinkedQueue<Pair<Array<out String>, ((status: Int, resultCode: Int) -> Unit)?>>()
    /** 队列中尚未删除完的调用数 */
    private val deleteFileCount = AtomicInteger()
    
    /**
     * 删除文件
     * @param context 需要上下文删除公共目录的图片
     * @param onResult 结果回调
     *      status 当前状态，			-1 全部完成   		非-1 未完成
     *      resultCode 当前执行结果，	-1 删除异常	 0 文件不存在或删除失败		1 文件删除成功
     * @param paths 被删除文件的完整路径
     */
    @JvmStatic
    fun deleteFile(
        context: Context,
        onResult: ((status: Int, resultCode: Int) -> Unit)?,
        vararg paths: String
    ) {
        // An empty call is never queued, so its callback gets no calls at all, not even the final
        // (-1, -1).
        if (paths.isEmpty()) return
        //将文件添加都缓存队列中
        deleteFilePathQueue.add(paths to onResult)
        
        //若已经开始删除，则不需要继续
        // The count goes up only after the add, and only the call that finds it at 0 starts a
        // worker; the worker counts each call down once done, so it also takes calls that join
        // while it drains.
        if (deleteFileCount.getAndIncrement() > 0) return
        // Each call's paths go to its own callback, which then gets (-1, -1) once.
        ThreadPool.get().execute {
            // Each pass handles one queued call and then consumes one count. For a call with paths
            // a (deleted) and b (missing), the callback sees (0, 1), (1, 0) and then (-1, -1).
            do {
                // When poll finds nothing, continue jumps straight to the while check, so the
                // count is still decremented.
                val (callPaths, callResult) = deleteFilePathQueue.poll() ?: continue
                var statusCode = 0  //当前删除的下标
                var resultCode: Int  //当前删除的结果
                for (path in callPaths) {
                    resultCode = 0
                    try {
                        val file = File(path)
                        // Deletion is attempted only when the file exists. A missing file or a
                        // failed delete leaves the result at 0.
                        if(file.exists() && file.delete()) {
                            //删除公共目录的图片
                            context.contentResolver
                                .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", arrayOf(path))
                            // The media-store row is removed only after the file itself is gone.
                            // If that call throws, the path reports -1 even though the file was
                            // deleted.
                            resultCode = 1
                        }
                    } catch (e: Exception) {
                        // Any exception only affects the current path; the loop moves on to the
                        // next one.
                        e.printStackTrace()
                        resultCode = -1
                    } finally {
                        // statusCode counts every path of the call, failed or not, so the callback
                        // index runs 0,1,2… in the call's order.
                        callResult?.invoke(statusCode++, resultCode)
                    }
                }
                //全部删除完成
                callResult?.invoke(-1, -1)
            } while (deleteFileCount.decrementAndGet() > 0)
        }
    }
    
    @JvmStatic
    fun deleteFile(context: Context, vararg paths: String?) {
        // Null entries are dropped. If nothing remains, the call returns without queuing anything
        // and without a callback.
        val nonNullPaths = paths.filterNotNull()
        if(nonNullPaths.isEmpty()) return
        deleteFile(context, onResult = null, *nonNullPaths.toTypedArray())
    }
    
    @JvmStatic
    fun getFile(path: String, fullName: String?): File {
        // A separator is added only when neither side already has one, e.g. "/data/x" with "a.log"
        // gives "/data/x/a.log". When both sides have one, the path gets a double separator. A
        // null name returns File(path) itself.
        var fileName = fullName
        return if (fileName != null) {
            if(!path.endsWith(File.separator) &&
                //没有分隔符，需手动添加
                !fileName.startsWith(File.separator))
                fileName = File.separator + fileName
            File(path + fileName)
        } else File(path)
    }
    
    /**
     * 保存文件
     * @param path 文件路径
     * @param fullName 文件完整名称
     * @param data 文件内容
     * @param append 是否追加数据，true 追加  false 覆盖
     * @param onResult 保存结果 Long {@link File#length()}
     */
    @JvmStatic
    @JvmOverloads
    fun saveFile(
        path: String?,
        fullName: String?,
        data: ByteArray,
        append: Boolean,
        onResult: ((retLen: Long) -> Unit)? = null
    ) {
        // A null or empty path reports -1 right away, on the calling thread and without the
        // handler.
        if(path.isNullOrEmpty()) {
            onResult?.invoke(-1)
            return
        }
        // The handler is obtained here on the calling thread, before the work moves to the pool,
        // and the result is later posted through it.
        val handler = HandlerManage.create()
        ThreadPool.get().execute {
            val file = getFile(path, fullName)
            var retLen = -1L
            try {
                // Missing parent directories are created. If creation fails, the IOException is
                // caught below and the result stays -1.
                file.parentFile?.let {
                    if (!it.exists() && !it.mkdirs())
                        throw IOException("Unable to create directory: ${it.absolutePath}")
                }
                // With append the bytes go to the end of the file; without it the file is
                // truncated first.
                FileOutputStream(file, append).use {
                    it.write(data)
                    it.flush()
                }
                // This is the length of the whole file, not of data: appending 20 bytes to a
                // 100-byte file reports 120.
                retLen = file.length()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // The callback is posted even when writing failed, carrying -1 in that case.
                handler.post { onResult?.invoke(retLen) }
            }
        }
    }
    
    /**
     * Same as the main saveFile with append false, so the file is overwritten.
     */
    @JvmStatic
    @JvmOverloads
    fun saveFile(
        path: String?,
        fullName: String?,
        data: ByteArray,
        onResult: ((retLen: Long) -> Unit)? = null
    ) = saveFile(path, fullName, data, false, onResult)
    
    /**
     * 保存文件
     * @param fullPath 完整的文件路径
     * @param data 文件内容
     * @param append 是否追加数据，true 追加  false 覆盖
     * @param onResult 保存结果 Long {@link File#length()}
     */
    @JvmStatic
    @JvmOverloads
    fun saveFile(
        fullPath: String?,
        data: ByteArray,
        append: Boolean,
        onResult: ((retLen: Long) -> Unit)? = null
    ) = saveFile(fullPath, null, data, append, onResult)
    
    /**
     * The whole path is used as the file, which is overwritten.
     */
    @JvmStatic
    @JvmOverloads
    fun saveFile(
        fullPath: String?,
        data: ByteArray,
        onResult: ((retLen: Long) -> Unit)? = null
    ) = saveFile(fullPath, null, data, false, onResult)
    
    /**
     * 保存日志文件
     * @param context 内部存储路径
     * @param name 文件名称如：app_03-24.log
     * @param data 文件内容
     * @param charset 日志编码，为空时使用系统默认编码
     * @param append 是否追加数据，true 追加  false 覆盖
     * @param onResult 保存结果 true 成功  false 失败
     */
    @JvmStatic
    @JvmOverloads
    fun saveLogFile(
        context: Context,
        name: String?,
        data: String,
        append: Boolean,
        charset: Charset?,
        onResult: ((b: Boolean) -> Unit)? = null
    ) = saveFile(
        context.getExternalFilesDir(null)?.let {
            // The target directory is "logs" under the app's external files directory. When that
            // directory is unavailable the path is null and the result is false. A null name makes
            // the logs directory itself the target, which cannot be opened as a file, so that case
            // also reports false. Any length other than -1 counts as success, including 0.
            it.absolutePath + File.separatorChar + "logs" + File.separatorChar
        },
        name,
        data.toByteArray(charset ?: Charset.defaultCharset()),
        append
    ) { retLen -> onResult?.invoke(retLen != -1L) }
    
    /**
     * 保存日志文件
     * @param context 内部存储路径
     * @param data 文件内容
     * @param append 是否追加数据，true 追加  false 覆盖
     * @param onResult 保存结果 true 成功  false 失败
     */
    @JvmStatic
    @JvmOverloads
    fun saveLogFile(
        context: Context,
        data: String,
        append: Boolean = false,
        onResult: ((b: Boolean) -> Unit)? = null
    ) = System.currentTimeMillis().let {
        // The file name is the DateTime.parse text of the current millis, an underscore, the raw
        // millis, and ".log", e.g. "<parsed>_12345.log".
        saveLogFile(
            context,
            "%s_%s.log".format(DateTime.parse(it), it),
            data, append, Charset.defaultCharset(), onResult
        )
    }
    
    /**
     * Android Q及以上存在SD内存中图片目录为：
     * /sdcard/Android/data/<包名>/files/Pictures
     * 否则为SD卡根目录
     * 请注意必须要有写SD卡的权限 */
    @JvmStatic
    fun createPicturesFile(context: Context, fileName: String?): File? {
        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // From Q onward the app-specific pictures directory is used; below Q the external storage
        // root is used.
        val fileDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        } else {
            Environment.getExternalStorageDirectory()
        }
        // Only a File object is built, and nothing is created on disk. A null name returns null.
        // If the directory is null, the file name becomes a relative path.
        return fileName?.let { File(fileDir, it) }
    }
    
    @JvmStatic
    @JvmOverloads
    fun saveBitmap(
        context: Context?,
        bitmap: Bitmap?,
        file: File?,
        quality: Int = 100	//压缩质量 0-100，100为原图质量
    ): Boolean {
        // Any null argument returns false without touching the disk.
        if (context != null && bitmap != null && file != null)
            try {
                // An existing file is overwritten. Missing parent directories are not created, so
                // the open throws and the method returns false.
                FileOutputStream(file).use {
                    // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the
                    // whole path is kept, which then falls back to JPEG. "a.PNG" becomes "png"
                    // after lowercasing and selects PNG.
                    val suffix = file.absolutePath.run {
                        substring(lastIndexOf(".") + 1)
                    }
                    var formatEnum = CompressFormat.JPEG
                    var isWebP = false
                    if(suffix.isNotEmpty())
                        when(suffix.lowercase(Locale.getDefault())) {
                            "png" -> formatEnum = CompressFormat.PNG
                            "webp" -> {
                                isWebP = true
                            }
                            else -> {}
                        }
                    if(isWebP) {
                        //如果当前文件的webp格式
                        formatEnum =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // From R onward, quality 100 selects lossless WebP and any other
                                // quality selects lossy. Older versions use the single WEBP
                                // format.
                                if(quality == 100)
                                //如果为最大则使用无损
                                    CompressFormat.WEBP_LOSSLESS
                                else    //否则使用有损
                                    CompressFormat.WEBP_LOSSY
                            } else
                                CompressFormat.WEBP
                    }
                    bitmap.compress(formatEnum, quality, it)
                    it.flush()
                }
                // True is returned whenever the stream closes without an IOException.
                return true
            } catch (e: IOException) {
                e.printStackTrace()
            }
        return false
    }
    
    @JvmStatic
    @JvmOverloads
    fun saveBitmapToPicture(
        context: Context,
        bitmap: Bitmap?,
        fileName: String?,
        quality: Int = 100
    ): File? {
        // A null fileName gives a null file, so saveBitmap returns false and this method returns
        // null.
        val imgFile = createPicturesFile(context, fileName)
        val saveResult = saveBitmap(context, bitmap, imgFile, quality)
        //刷新相册
        SysUtil.refreshSystemPicture(context, imgFile)
        // The gallery refresh above runs whether or not the save succeeded.
        return if(saveResult) imgFile else null
    }
    
    /**
     * 将bitmap转成bytes
     * @param bitmap 需要被转换的bitmap
     * @param format 转换的格式，默认 PNG
     * @param quality 生成质量，默认 100高质量
     */
    @JvmStatic
    @JvmOverloads
    fun bitmapToByteArray(
        bitmap: Bitmap,
        format: CompressFormat = CompressFormat.PNG,
        quality: Int = 100
    ) = ByteArrayOutputStream().run {
        // The bitmap is encoded into memory and the bytes are copied out. With the default PNG
        // format, the quality value has no effect.
        bitmap.compress(format, quality, this)
        toByteArray()
    }
}

/*
 * Resolves a Uri to a filesystem path string and returns null whenever no path can be worked out.
 * For document Uris, getPath splits the document id at ':' and picks a branch by the Uri's
 * authority. The downloads and media branches build a content Uri and pass it to getDataColumn,
 * which reads the _data column of the first matching row. Apart from document Uris, only
 * file-scheme Uris yield a path. Any other content Uri returns null here.
 */
package com.ellevik.ybutils.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * 由Uri取得文件路径（支持 file 与 document 类型的Uri）
 */
object GetPathFromUri4kitkat {

    /**
     * 返回Uri对应的文件路径，无法取得时返回null
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // For example, the id "primary:DCIM/a.jpg" splits into ["primary", "DCIM/a.jpg"], and
            // the raw id "42" splits into ["42"].
            val split = docId.split(":")
            return when (uri.authority) {
                // 外部存储：primary:路径
                "com.android.externalstorage.documents" ->
                    if ("primary".equals(split[0], true) && split.size > 1)
                        // "primary:DCIM/a.jpg" becomes the external storage directory plus
                        // "/DCIM/a.jpg". A non-primary volume, or an id with nothing after the
                        // colon, gives null.
                        Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    else null
                // 下载：raw:路径 或 数字id
                "com.android.providers.downloads.documents" ->
                    if (split[0] == "raw") split.getOrNull(1)
                    else docId.toLongOrNull()?.let {
                        getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), it), null, null)
                    }
                // 媒体：image|video|audio:id
                "com.android.providers.media.documents" -> {
                    // An unknown media type returns null from getPath at once, not only from this
                    // branch.
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    // The part after the colon is bound to the "_id=?" placeholder. An id such as
                    // "image" with no second part returns null before any query runs.
                    getDataColumn(context, contentUri, "_id=?", arrayOf(split.getOrNull(1) ?: return null))
                }
                else -> null
            }
        }
        // 普通content Uri的_data列已由调用方（ResUtil）查询过，这里不再重复查询
        return if (uri.scheme == ContentResolver.SCHEME_FILE) uri.path else null
    }

    /**
     * 查询_data列，无该列、无结果或为空时返回null
     */
    private fun getDataColumn(context: Context, uri: Uri, selection: String?,
                              selectionArgs: Array<String>?): String? = try {
        // Only the _data column is requested, and no sort order is given, so "first" means
        // whatever row the provider returns first.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA),
            selection, selectionArgs, null)?.use {
            // getColumnIndex gives -1 when the column is absent, so the index is checked before
            // reading. use closes the cursor on every exit path, including exceptions.
            val index = it.getColumnIndex(MediaStore.MediaColumns.DATA)
            // An empty string is turned into null, so callers see a single "no path" value.
            if (index >= 0 && it.moveToFirst()) it.getString(index)?.ifEmpty { null } else null
        }
    } catch (e: Exception) {
        // Any exception from the query or the cursor is printed and becomes null instead of
        // reaching the caller.
        e.printStackTrace()
        null
    }
}

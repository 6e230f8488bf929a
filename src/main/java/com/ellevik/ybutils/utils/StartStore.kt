/*
 * Opens the detail page of a package in an app store. StoreDataHelper, a lazily created singleton,
 * decodes its embedded data into a StoreInfo per StoreKey and caches it for the last package it
 * was given. start() turns that map into a list of intents and shows the first in a chooser,
 * offering the rest as extra choices. If no activity handles the chooser, start() picks a StoreKey
 * from the device manufacturer and opens that store's web URL. StoreDataHelper.init must run
 * before storeInfo or storeInfoList, because both only read the cached map.
 */
package com.ellevik.ybutils.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONObject

/**
 * 打开应用商店详情页
 */
object StartStore {
    /**
     * These are the keys inside each store's JSON object: store package, URI prefix, page prefix,
     * then the web detail prefixes for the CN and other locales.
     */
    private const val KEY_PKG_NAME = "a"
    private const val KEY_URI = "b"
    private const val KEY_PAGE = "c"
    private const val KEY_DETAIL_CN = "x"
    private const val KEY_DETAIL_GLOBAL = "y"

    /**
     * Returns false when context is null or every launch attempt fails. When packageName is null,
     * context.packageName is used instead. Returns true once an activity has been started.
     */
    @JvmStatic
    @JvmOverloads
    fun start(
        context: Context?,
        chooserTitle: String? = null,
        packageName: String? = context?.let { AppUtil.getPackageName(it) }
    ): Boolean {
        return context?.let {
            val pkg = packageName ?: context.packageName
            val storeHelper = StoreDataHelper.get().init(pkg)
            val pm = context.packageManager

            // No package is set, so any app that handles this URI may take it.
            val googlePlayIntent =
                storeHelper.storeInfo(StoreKey.GG)?.let { info ->
                    Intent(Intent.ACTION_VIEW, info.uri)
                        .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                }

            // getPackageInfo throws when the store app is not installed, so only installed stores
            // remain. The list covers every map entry, StoreKey.GG included.
            val vendorIntents = storeHelper.storeInfoList()
                .filter {
                    try {
                        pm.getPackageInfo(it.packageName, 0)
                        true
                    } catch (e: Exception) {
                        false
                    }
                }
                .map {
                    Intent(Intent.ACTION_VIEW, it.uri).apply {
                        // Pinning the package makes the store app itself open the URI.
                        setPackage(it.packageName)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }

            // Built from the same StoreKey.GG entry as googlePlayIntent and placed last in the
            // list.
            val webGooglePlayIntent =
                storeHelper.storeInfo(StoreKey.GG)?.let { info ->
                    Intent(Intent.ACTION_VIEW, info.uri)
                        .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                }

            // The order is GG, then the installed stores in StoreKey declaration order, then the
            // web GG intent.
            val allIntents = ArrayList<Intent>().apply {
                googlePlayIntent?.let { add(it) }
                addAll(vendorIntents)
                webGooglePlayIntent?.let { add(it) }
            }

            try {
                // The first intent becomes the chooser target, and the rest go in
                // EXTRA_INITIAL_INTENTS as extra choices.
                val rootIntent = allIntents.removeAt(0)
                val chooser = Intent.createChooser(rootIntent, chooserTitle ?: "")
                    .apply {
                        putExtra(
                            Intent.EXTRA_INITIAL_INTENTS,
                            allIntents.toTypedArray()
                        )
                    }
                context.startActivity(chooser)
                true
            } catch (e: ActivityNotFoundException) {
                // No store could handle the chooser: open the vendor's web detail page instead
                try {
                    // data is private to the nested class, so the outer object reads it through
                    // reflection from the same singleton.
                    val dataField = StoreDataHelper.get().javaClass
                        .getDeclaredField("data")
                        .apply { isAccessible = true }
                    val dataValue = dataField[StoreDataHelper.get()] as String

                    val jsonObj = JSONObject(Base64Utils.decodeToString(dataValue))

                    // The first StoreKey in declaration order wins when one of its lowercase
                    // substrings occurs in the manufacturer name. For example, "HUAWEI" becomes
                    // "huawei" and matches HW, whose jsonKey is "c". GG has no substrings, so it
                    // is only the fallback.
                    val manu = Build.MANUFACTURER.lowercase()
                    val key = StoreKey.values()
                        .firstOrNull { key -> key.manufacturers.any { manu.contains(it) } }
                        ?: StoreKey.GG

                    // A missing object or key throws JSONException, which the catch below turns
                    // into false.
                    val storeObj = jsonObj.getJSONObject(key.jsonKey)
                    val queryKey =
                        if (Locale.getDefault().country == "CN") KEY_DETAIL_CN else KEY_DETAIL_GLOBAL
                    // The package name is appended without encoding.
                    val linkUrl = storeObj.getString(queryKey) + pkg
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
                        .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                    context.startActivity(intent)
                    true
                } catch (ex: Exception) {
                    false
                }
            }
        } ?: false
    }

    /**
     * jsonKey names the store's top-level object in the decoded JSON, and manufacturers are
     * matched against Build.MANUFACTURER.
     */
    private enum class StoreKey(val jsonKey: String, val manufacturers: List<String>) {
        GG("a", emptyList()),
        MI("b", listOf("xiaomi")),
        HW("c", listOf("huawei")),
        VIVO("d", listOf("vivo")),
        OPPO("e", listOf("oppo", "heytap")),
        SAMSUNG("f", listOf("samsung")),
        TX("g", listOf("tencent", "qq"))
    }

    /**
     * uri is the full detail URI for the requested package, and page is only set for MI and TX.
     */
    private data class StoreInfo(
        val packageName: String,
        val uri: Uri,
        val page: String? = null
    )

    private class StoreDataHelper {
        companion object {
            @JvmStatic
            private val instance: StoreDataHelper by lazy { StoreDataHelper() }

            @JvmStatic
            fun get() = instance
        }

        /**
         * Insertion follows StoreKey declaration order, and that order fixes the order of the
         * vendor intents.
         */
        private val storeMap = linkedMapOf<StoreKey, StoreInfo>()
        /**
         * Holds the package the map was last built for, and is null before the first init.
         */
        private var initPkg: String? = null

        private val data =
            "eyJhIjogeyJhIjogIm1hcmtldDovL2RldGFpbHM/aWQ9IiwiYiI6ICJodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9In0sImIiOiB7ImEiOiAiY29tLnhpYW9taS5tYXJrZXQiLCJiIjogIm1pbWFya2V0Oi8vZGV0YWlscz9pZD0iLCJjIjogImh0dHA6Ly9hcHAubWkuY29tL2RldGFpbC8iLCJ4IjogImh0dHBzOi8vYXBwLm1pLmNvbS9kZXRhaWxzP2lkPSIsInkiOiAiaHR0cHM6Ly9nbG9iYWwuYXBwLm1pLmNvbS9kZXRhaWxzP2lkPSJ9LCJjIjogeyJhIjogImNvbS5odWF3ZWkuYXBwbWFya2V0IiwiYiI6ICJhcHBtYXJrZXQ6Ly9kZXRhaWxzP2lkPSIsIngiOiAiaHR0cHM6Ly9hcHBnYWxsZXJ5Lmh1YXdlaS5jb20vYXBwLyIsInkiOiAiaHR0cHM6Ly9hcHBnYWxsZXJ5LmNsb3VkLmh1YXdlaS5jb20vYXBwZGwvIn0sImQiOiB7ImEiOiAiY29tLmJiay5hcHBzdG9yZSIsImIiOiAidml2b21hcmtldDovL2RldGFpbHM/aWQ9IiwiYyI6ICJodHRwOi8vYS5hcHAucXEuY29tL28vc2ltcGxlLmpzcD9wa2duYW1lPSIsIngiOiAiaHR0cHM6Ly9hcGkudml2by5jb20uY24vYXBwL2RldGFpbC8iLCJ5IjogImh0dHBzOi8vZ2xvYmFsLmFwcC5taS5jb20vZGV0YWlscz9pZD0ifSwiZSI6IHsiYSI6ICJjb20uaGV5dGFwLm1hcmtldCIsImIiOiAib3Bwb21hcmtldDovL2RldGFpbHM/cGFja2FnZW5hbWU9IiwieCI6ICJodHRwczovL2hleXRhcC5tYXJrZXQvZGV0YWlsP3BhY2thZ2VOYW1lPSIsInkiOiAiaHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPSJ9LCJmIjogeyJhIjogImNvbS5zZWMuYW5kcm9pZC5hcHAuc2Ftc3VuZ2FwcHMiLCJiIjogInNhbXN1bmdhcHBzOi8vUHJvZHVjdERldGFpbC8iLCJ4IjogImh0dHBzOi8vYXBwcy5zYW1zdW5nLmNvbS9hcHBxdWVyeS9hcHBEZXRhaWwuYXM/YXBwUGFja2FnZU5hbWU9IiwieSI6ICJodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9In0sImciOiB7ImEiOiAiY29tLnRlbmNlbnQuYW5kcm9pZC5xcWRvd25sb2FkZXIiLCJiIjogIm1xcW9wZW5zZGthcGk6Ly9iaXpBZ2VudC9xbS9xcj91cmw9IiwiYyI6ICJodHRwOi8vYS5hcHAucXEuY29tL28vc2ltcGxlLmpzcD9wa2duYW1lPSIsIngiOiAiaHR0cHM6Ly9hcHAubWkuY29tL2RldGFpbHM/aWQ9IiwieSI6ICJodHRwczovL2dsb2JhbC5hcHAubWkuY29tL2RldGFpbHM/aWQ9In19"

        /**
         * The text returned by Base64Utils.decodeToString is parsed as JSON each time the package
         * changes.
         */
        fun init(pkg: String): StoreDataHelper {
            // The URIs are built for the package asked for, and rebuilt when another one is.
            if (pkg == initPkg) return this
            initPkg = pkg
            storeMap.clear()

            val jsonObj = JSONObject(Base64Utils.decodeToString(data))
            // Stores with no object in the JSON are skipped. An object without a package or URI
            // key makes getString throw, and that exception leaves init.
            StoreKey.values().forEach { key ->
                jsonObj.optJSONObject(key.jsonKey)?.also { obj ->
                    val packageName = obj.getString(KEY_PKG_NAME)

                    // optString yields "" for a missing page, so TX ends up with just pkg in that
                    // case.
                    val page = when (key) {
                        StoreKey.TX -> obj.optString(KEY_PAGE, "") + pkg
                        StoreKey.MI -> obj.optString(KEY_PAGE, "")
                        else -> null
                    }

                    val uriStr =
                        when (key) {
                            // For TX, the page is URL-encoded into the URI. For example, page
                            // "p?n=com.x.y" becomes "p%3Fn%3Dcom.x.y" after the prefix.
                            StoreKey.TX ->
                                obj.getString(KEY_URI) + URLEncoder.encode(page, "UTF-8")

                            else ->
                                obj.getString(KEY_URI) + pkg
                        }

                    storeMap[key] = StoreInfo(packageName, Uri.parse(uriStr), page)
                }
            }
            return this
        }

        /**
         * Returns null when the key's object was absent from the JSON.
         */
        fun storeInfo(key: StoreKey): StoreInfo? = storeMap[key]
        /**
         * Returns a copy of the values in insertion order.
         */
        fun storeInfoList(): List<StoreInfo> = storeMap.values.toList()
    }
}

/*
 * Opens other screens and apps through Intents and reports success as a Boolean instead of
 * throwing. The generic `startActivity(context, packageName, action, data)` builds the Intent, and
 * most other helpers go through it. The first `startActivity(context, intent)` overload launches
 * an Intent and turns a null context or an unresolvable Intent into false. The app-specific
 * helpers try a package-bound Intent first. They then fall back to a web URL, the store chooser in
 * `StartStore`, or both, so each step runs only after the previous one returns false or throws.
 */
package com.ellevik.ybutils.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.json.JSONObject

/**
 * 跳转控制
 */
object StartUtils {
    /**
     * 跳转
     * @param context Context?
     * @param intent Intent?
     * @return Boolean
     */
    @JvmStatic
    fun startActivity(context: Context?,intent: Intent?): Boolean {
        // Returns false when context is null or when no activity can handle the Intent.
        return try {
            // The Elvis return covers the null-context case, because the safe call then yields
            // null instead of Unit.
            context?.startActivity(intent) ?: return false
            true
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught here; other exceptions from `startActivity`
            // propagate to the caller.
            false
        }
    }

    /**
     * 自定义普通跳转
     * 当打开邮件、在线标记（https / http）时需指定data数据为Uri
     * @param context Context?
     * @param packageName AppPackageName 可为空，不指定则默认以action的方式查找能跳转的所有app
     * @param action String?
     * @param data T?
     * @return Boolean
     */
    @JvmStatic
    fun <T>startActivity(
        context: Context?,
        packageName: String?,
        action: String?,
        data: T?
    ) = try{
        if (context == null) false
        else startActivity(
            context,
            (
                /*
                当action和data都为空时，则表示要唤醒应用
                当data数据为空时为直接跳转到action的页面
                 */
                if (action.isNullOrEmpty() && data == null)
                    context.packageManager.getLaunchIntentForPackage(packageName ?: context.packageName)
                        ?: Intent().setAction(action)
                //根据不同跳转类型封装Intent
                else when (data) {
                    is Class<*> -> Intent(context, data) //普通跳转到固定页面
                    is Uri -> Intent(action, data) //打开邮件、网页等
                    is String -> Intent(action, Uri.parse(ObjUtils.parseString(data))) //打开邮件、网页等
                    is Intent -> Intent(data) //直接为Intent
                    else -> Intent(action) //数据不符合要求时，自动以action为指定跳转
                }
             ).setPackage(packageName)
        )
    }catch (e: Exception) {
        // Any exception while building or launching the Intent, not only a missing activity, is
        // reported as false.
        false
    }

    /**
     * 自定义普通跳转
     * 当打开邮件、在线标记（https / http）时需指定data数据为Uri
     * @param context Context?
     * @param action String?
     * @param data String?
     * @return Boolean
     */
    @JvmStatic
    fun startActivity(
        context: Context?,
        action: String?,
        data: String
    ) = startActivity(context, null, action, data)

    /**
     * 自定义普通跳转
     * @param context Context?
     * @param action String?
     * @return Boolean
     */
    @JvmStatic
    fun startActivity(
        context: Context?,
        action: String?
    ) = startActivity<Any>(context, null, action, null)

    @Deprecated(message = "The method is not perfect and has been abandoned.",
        replaceWith = ReplaceWith("startStore(Context?, String?)")
    )
    @JvmStatic
    @JvmOverloads
    fun startGooglePlay(
        context: Context?,
        packageName: String? = context?.let { AppUtil.getPackageName(it) }
    ): Boolean {
        // A null context also gives a null default packageName, so this check returns false before
        // any Intent is built.
        if (packageName == null) return false
        //使用Intent打开Google Play商店
        val playStoreIntent = Intent(Intent.ACTION_VIEW).apply {
            //Google Play商店URL
            val storeUrl = "market://details?id=${packageName}"
            // The store Intent is bound to the store package, so on devices without it the launch
            // throws ActivityNotFoundException and the catch branch runs.
            setData(Uri.parse(storeUrl))
                .setPackage("com.android.vending")
        }

        return try {
            //尝试在Google Play商店打开
            context?.startActivity(playStoreIntent)
            true
        } catch (e: ActivityNotFoundException) {
            //如果设备上没有Google Play商店应用，则回退到浏览器
            val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(
                    "https://play.google.com/store/apps/details?id=$packageName"
                )
            }
            context?.startActivity(browserIntent)
            // False here means the store app itself was not opened, even when the browser Intent
            // launched.
            false
        }
    }

    @Deprecated(message = "The method is not perfect and has been abandoned.",
        replaceWith = ReplaceWith("startStore(Context?, String?)")
    )
    @JvmStatic
    fun startMarketDetailsOfHW(
        context: Context?,
    ) = try {
        // A null context returns false without reading the JSON.
        if (context == null) {
            false
        }else {
            val pkName = AppUtil.getPackageName(context)

            val json = JSONObject(Base64Utils.decodeToString("eyJhIjoiY29tLmh1YXdlaS5hcHBtYXJrZXQiLCJi" +
                    "IjoiLmludGVudC5hY3Rpb24uQXBwRGV0YWlsIiwiYyI6Imh0dHBz" +
                    "Oi8vYXBwZ2FsbGVyeS5jbG91ZC5odWF3ZWkuY29tL2FwcERldGFp" +
                    "bD9wa2dOYW1lPSJ9"
            ))

            // Keys "a", "b" and "c" are read from the decoded JSON; a missing key becomes an empty
            // string, so the Intent action is the concatenation of the first two values and the
            // package is the first.
            val packageName = if (json.has("a")) json.getString("a") else ""
            val actionSuffix = if (json.has("b")) json.getString("b") else ""
            val data = if (json.has("c")) json.getString("c") else ""
            val intent = Intent(packageName + actionSuffix).apply {
                setPackage(packageName)
                // The calling app's own package name is passed as an extra, so the target screen
                // knows which app to show.
                putExtra("APP_PACKAGENAME", pkName)
            }
            // If the package-specific launch finds no activity, the web URL prefix with this app's
            // package appended is opened through a VIEW intent.
            if (startActivity(context,intent)) true
            else startActivity(context,"android.intent.action.VIEW",data + pkName)
        }
    }catch (e: Exception) {
        // Failures such as malformed JSON are printed and reported as false.
        e.printStackTrace()
        false
    }

    @Deprecated(message = "The method is not perfect and has been abandoned.",
        replaceWith = ReplaceWith("startStore(Context?, String?)")
    )
    /**
     * `context!!` throws on null before the generic method's null check can run, so this helper
     * requires a non-null context.
     */
    @JvmStatic
    fun startMarketDetails(context: Context?) = startActivity(
        context!!,
        null,
        Intent.ACTION_VIEW,
        Uri.parse("market://details?id=${AppUtil.getPackageName(context)}")
    )

    /**
     * 打开应用商店列表
     * @param context Context
     * @param packageName String
     * @return Boolean 是否成功跳转
     */
    @JvmStatic
    @JvmOverloads
    fun startStore(
        context: Context?,
        chooserTitle: String? = null,
        packageName: String? = context?.let { AppUtil.getPackageName(it) }
    ) = StartStore.start(context, chooserTitle, packageName)

    /**
     * 打开Facebook指定页面链接
     * @param context Context
     * @param url String
     * @param isAllowJumpGooglePlay Boolean
     * @param chooserTitle String?
     */
    @JvmStatic
    @JvmOverloads
    fun startFacebookPage(
        context: Context?,
        url: String,
        isAllowJumpGooglePlay: Boolean = true,
        chooserTitle: String? = null
    ): Boolean {
        // Both guards return false before the installed-package probe is attempted.
        context ?: return false
        if (url.isEmpty()) return false

        val packageName = "com.facebook.katana"
        return try {
            //为了检测是否存在安装版本才能打开，而非存在就跳转浏览器
            context.packageManager.getPackageInfo(packageName, 0)
            if (startActivity(
                context,
                null,
                Intent.ACTION_VIEW,
                "fb://page/${url.substring(url.lastIndexOf("-") + 1)}"
            )) true else throw ActivityNotFoundException(url)
        }catch (e: Exception) {
            //如果启动失败则尝试网页跳转
            if (startActivity(context, Intent.ACTION_VIEW, url)) {
                // The browser fallback opens the original URL with no package restriction, so any
                // app that handles the link may take it.
                true
            }else if (isAllowJumpGooglePlay) {
                // The store chooser is offered only after both the app and the browser attempts
                // fail.
                startStore(context, chooserTitle, packageName)
            }else false
        }
    }

    /**
     * WhatsApp打开聊天页
     * @param context Context?
     * @param mobileNum String 电话号码
     * @param isAllowJumpGooglePlay Boolean 没安装是否允许跳转GP下载
     * @param chooserTitle String?
     * @return Boolean
     */
    @JvmStatic
    @JvmOverloads
    fun startWhatsApp(
        context: Context?,
        mobileNum: String,
        isAllowJumpGooglePlay: Boolean = true,
        chooserTitle: String? = null
    ): Boolean {
        val packageName = "com.whatsapp"
        val url = "https://api.whatsapp.com/send?phone=$mobileNum"
        return try {
            // The VIEW Intent is restricted to the app's package, so when that app is absent
            // resolution fails and the generic method returns false; the throw sends that case to
            // the store fallback.
            if (startActivity(context, packageName, Intent.ACTION_VIEW, url)) true
            else throw ActivityNotFoundException(url)
        }catch (e: Exception) {
            //如果启动失败则尝试跳转应用商店
            if (isAllowJumpGooglePlay) startStore(context, chooserTitle, packageName)
            else false
        }
    }

    /**
     * 跳转到邮箱
     * @param context Context?
     * @param address String
     * @return Boolean
     */
    @JvmStatic
    fun startEmail(
        context: Context?,
        address: String,
        title: String? = null,
        content: String? = null,
        chooserTitle: String? = null
    ): Boolean {
        context ?: return false
        if (address.isEmpty()) return false
        // SENDTO with a mailto Uri limits the candidates to apps that handle mail addresses.
        return startActivity(
            context,
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${address}"))
                .apply {
                    // Mail apps read EXTRA_EMAIL as a String array.
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
                    if (!title.isNullOrEmpty()) putExtra(Intent.EXTRA_SUBJECT, title)
                    if (!content.isNullOrEmpty()) putExtra(Intent.EXTRA_TEXT, content)
                    // chooserTitle 可为空
                }.run {
                // With a non-empty chooserTitle the Intent is wrapped in a chooser, so the user
                // picks the mail app each time; otherwise the system's default handling applies.
                if (!chooserTitle.isNullOrEmpty()) Intent.createChooser(this, chooserTitle) else this
            }
        )
    }

    @JvmStatic
    fun startEmail(
        context: Context?,
        address: String,
        title: String?,
        content: String?,
        chooserTitleResId: Int
    ): Boolean {
        // The resource id is resolved here, and a null context returns false before the lookup; an
        // invalid id makes `getString` throw to the caller.
        val res = context?.resources ?: return false
        return startEmail(
            context, address, title, content,
            res.getString(chooserTitleResId)
        )
    }
}

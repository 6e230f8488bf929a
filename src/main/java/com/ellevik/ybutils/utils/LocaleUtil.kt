package com.ellevik.ybutils.utils

import java.util.Locale

/**
 * 地区工具
 */
object LocaleUtil {

    /**
     * 当前应用显示所用的地区
     */
    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault(Locale.Category.DISPLAY)
}

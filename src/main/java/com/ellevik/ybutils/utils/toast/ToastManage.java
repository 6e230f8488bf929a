/*
 * Keeps one lazily created ToastManage, whose default Build is shared by every caller. Each call
 * to showToast builds a new ToastXView, styles it from a Build and shows it inside a platform
 * Toast.
 */
package com.ellevik.ybutils.utils.toast;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

/**
 * Toast管理，以 {@link ToastXView} 显示文字
 */
public class ToastManage {
    private final Build mBuild = new Build();

    /**
     * The holder class is loaded on the first get(), and the class loader creates INSTANCE exactly
     * once, even across threads.
     */
    private static final class SingletonHolder{
        private static final ToastManage INSTANCE = new ToastManage();
    }

    private ToastManage(){}

    public static ToastManage get(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * 默认的外观参数
     */
    public Build getBuild(){
        return mBuild;
    }

    /**
     * 显示Toast（需在主线程调用）
     * @param build 外观参数，为null时用 {@link #getBuild()}
     */
    @SuppressWarnings("deprecation")
    public void showToast(Context context, String text, @Nullable Build build){
        if(context == null) return;
        // Changes made through getBuild() therefore affect every later call that passes null.
        if(build == null) build = mBuild;
        ToastXView view = new ToastXView(context);
        view.setText(text);
        build.apply(view);
        Toast toast = Toast.makeText(context, text, build.getDuration());
        // The text is given to both the view and makeText. What appears on screen is the custom
        // view.
        toast.setView(view);
        toast.show();
    }
}

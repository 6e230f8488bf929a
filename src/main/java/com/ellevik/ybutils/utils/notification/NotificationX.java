package com.ellevik.ybutils.utils.notification;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ellevik.ybutils.utils.AppUtil;
import com.ellevik.ybutils.utils.ObjUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * 消息通知
 * @apiNote
 * <uses-permission android:name="android.permission.POST_NOTIFICATIONS" />
 */
public class NotificationX {
    /**
     * 单例模式
     */
    public static NotificationX get(){
        // The instance is created lazily on first access through the nested holder class, so class
        // initialisation gives thread-safe one-time construction without locking.
        return NotificationX.SingletonHolder.INSTANCE;
    }
    
    private NotificationManager mNotifyManage;
    
    
    /**
     * 初始化
     * @param app 应用程序实例
     */
    public void init(@NonNull Application app){
        mNotifyManage = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    /**
     * 获取NotificationManager
     */
    public NotificationManager getNotificationManager(){
        return mNotifyManage;
    }
    
    
    /**
     * 创建Notification
     * @param context   上下文
     * @param notifyBld NotificationBuild构建器
     * @return 返回Notification实例，上下文为空则返回null
     */
    @Nullable
    public Notification createNotification(Context context, NotificationBuild notifyBld){
        // A null context returns null, which show() turns into false instead of throwing.
        if(context == null) return null;
        //使用渠道
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotifyManage != null){
            // From API 26 a notification is dropped unless its channel is registered first, so the
            // channel is created before building; creating an existing channel again is harmless.
            // Without init there is no manager, and show() then returns false.
            addChannel(notifyBld.getChannel().getNotificationChannel());
        }
        return notifyBld.build(context);
    }
    
    /**
     * 显示通知
     * @param context  上下文
     * @param notifyId 通知id
     * @param notification 已创建的Notification实例
     * @return 是否已成功显示
     */
    public boolean show(Context context, int notifyId, Notification notification){
        if(notification == null){
            return false;
        }
        
        // Before API 24 this check is skipped entirely, so the reflective fallback in
        // areNotificationsEnabled is never reached from here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if(!areNotificationsEnabled(context)){
                return false;
            }
        }
    
        try{
            // Throws NullPointerException if init was not called; the catch turns that and any
            // other failure into false.
            getNotificationManager().notify(notifyId, notification);
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 显示通知
     * @param context   上下文
     * @param notifyId  通知id
     * @param notifyBld NotificationBuild构建器
     * @return 是否已成功显示
     */
    public boolean showNotification(Context context, int notifyId, NotificationBuild notifyBld){
        return show(context, notifyId, createNotification(context, notifyBld));
    }
    /**
     * 显示通知
     * @param context          上下文
     * @param notifyId         通知id
     * @param channelId        队列id
     * @param channelName      队列名，默认Notification
     * @param importance       队列重要级别
     * @param smallIcon        小图标id
     * @param largeIcon        大图标id
     * @param title            标题
     * @param content          内容
     * @param openIntent       打开界面Intent
     * @param deleteIntent     删除通知Intent
     * @param autoCancel       是否自动取消
     * @param isShowBadge      是否显示角标
     * @return 是否已成功显示
     */
    public boolean showNotification(Context context,
                                    int notifyId,
                                    @NonNull String channelId,
                                    @Nullable String channelName,
                                    int importance,
                                    int smallIcon, int largeIcon,
                                    @Nullable CharSequence title,
                                    @Nullable CharSequence content,
                                    @Nullable Intent openIntent,
                                    @Nullable Intent deleteIntent,
                                    boolean autoCancel, boolean isShowBadge
    ){
        return showNotification(
                context,
                notifyId,
                new NotificationBuild(channelId, channelName, importance, isShowBadge)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(largeIcon)
                        .setTitle(title)
                        .setContent(content)
                        .setOpenIntent(openIntent)
                        .setDeleteIntent(deleteIntent)
                        .setAutoCancel(autoCancel)
        );
    }
    /**
     * 显示通知
     * @param context      上下文
     * @param notifyId     通知id
     * @param smallIcon    小图标id
     * @param largeIcon    大图标id
     * @param title       标题
     * @param content     内容
     * @param openIntent   打开界面Intent
     * @param deleteIntent 删除通知Intent
     * @param autoCancel   是否自动取消
     * @param isShowBadge  是否显示角标
     */
    public boolean showNotification(Context context,
                                    int notifyId,
                                    int smallIcon, int largeIcon,
                                    @Nullable CharSequence title,
                                    @Nullable CharSequence content,
                                    @Nullable Intent openIntent,
                                    @Nullable Intent deleteIntent,
                                    boolean autoCancel, boolean isShowBadge
    ){
        // A null context would fail in AppUtil.getPackageName, so it is rejected before building
        // the channel id.
        if(context == null) return false;
        
        String pkgName = AppUtil.getPackageName(context);
        // When no package name is available, the channel id falls back to a fixed prefix plus this
        // instance's hash code, so all calls through the singleton share the same fallback
        // channel.
        if(pkgName == null) pkgName = "com.ellevik.ybutils_" + this.hashCode();
        
        // Channel replaces IMPORTANCE_UNSPECIFIED with IMPORTANCE_DEFAULT; a null channel name
        // becomes "Notification" there as well.
        return showNotification(
                context, notifyId,
                pkgName, null, NotificationManager.IMPORTANCE_UNSPECIFIED,
                smallIcon, largeIcon,
                title, content,
                openIntent, deleteIntent,
                autoCancel, isShowBadge
        );
    }
    /**
     * 显示通知
     * @param context      上下文
     * @param notifyId     通知id
     * @param smallIcon    小图标id
     * @param title       标题
     * @param content     内容
     * @param openIntent   打开界面Intent
     * @param deleteIntent 删除通知Intent
     * @param autoCancel   是否自动取消
     * @param isShowBadge  是否显示角标
     */
    public boolean showNotification(Context context,
                                    int notifyId,
                                    int smallIcon,
                                    @Nullable CharSequence title,
                                    @Nullable CharSequence content,
                                    @Nullable Intent openIntent,
                                    @Nullable Intent deleteIntent,
                                    boolean autoCancel, boolean isShowBadge
    ){
        return showNotification(
                context, notifyId,
                smallIcon, 0,
                title, content,
                openIntent, deleteIntent,
                autoCancel, isShowBadge
        );
    }
    /**
     * 显示通知
     * @param context      上下文
     * @param notifyId     通知id
     * @param smallIcon    小图标id
     * @param title       标题
     * @param content     内容
     * @param openIntent   打开界面Intent
     * @param deleteIntent 删除通知Intent
     * @param isShowBadge  是否显示角标
     */
    public boolean showNotification(Context context,
                                    int notifyId,
                                    int smallIcon,
                                    @Nullable CharSequence title,
                                    @Nullable CharSequence content,
                                    @Nullable Intent openIntent,
                                    @Nullable Intent deleteIntent, boolean isShowBadge
    ){
        return showNotification(
                context, notifyId,
                smallIcon,
                title, content,
                openIntent, deleteIntent, true, isShowBadge
        );
    }
    /**
     * 显示通知
     * @param context      上下文
     * @param notifyId     通知id
     * @param title       标题
     * @param content     内容
     * @param openIntent   打开界面Intent
     * @param deleteIntent 删除通知Intent
     * @param isShowBadge  是否显示角标
     */
    public boolean showNotification(Context context,
                                    int notifyId,
                                    @Nullable CharSequence title,
                                    @Nullable CharSequence content,
                                    @Nullable Intent openIntent,
                                    @Nullable Intent deleteIntent, boolean isShowBadge
    ){
        return showNotification(
                context, notifyId,
                0,
                title, content,
                openIntent, deleteIntent, true, isShowBadge
        );
    }
    /**
     * 显示通知
     * @param context      上下文
     * @param notifyId     通知id
     * @param smallIcon    小图标id
     * @param title       标题
     * @param content     内容
     * @param openIntent   打开界面Intent
     * @param isShowBadge  是否显示角标
     */
    public boolean showNotification(Context context,
                                    int notifyId,
                                    int smallIcon,
                                    @Nullable CharSequence title,
                                    @Nullable CharSequence content,
                                    @Nullable Intent openIntent,
                                    boolean isShowBadge
    ){
        return showNotification(
                context, notifyId,
                smallIcon, title, content,
                openIntent,
                null, isShowBadge
        );
    }
    /**
     * 显示通知
     * @param context      上下文
     * @param notifyId     通知id
     * @param title       标题
     * @param content     内容
     * @param openIntent   打开界面Intent
     * @param isShowBadge  是否显示角标
     */
    public boolean showNotification(Context context,
                                    int notifyId,
                                    @Nullable CharSequence title,
                                    @Nullable CharSequence content,
                                    @Nullable Intent openIntent,
                                    boolean isShowBadge
    ){
        return showNotification(
                context, notifyId,
                0,
                title, content,
                openIntent,
                null, isShowBadge
        );
    }
    /**
     * 显示通知
     * @param context      上下文
     * @param notifyId     通知id
     * @param smallIcon    小图标id
     * @param title       标题
     * @param content     内容
     * @param isShowBadge  是否显示角标
     */
    public boolean showNotification(Context context,
                                    int notifyId,
                                    int smallIcon,
                                    @Nullable CharSequence title,
                                    @Nullable CharSequence content,
                                    boolean isShowBadge
    ){
        return showNotification(
                context, notifyId,
                smallIcon, title, content,
                null, isShowBadge
        );
    }
    /**
     * 显示通知
     * @param context      上下文
     * @param notifyId     通知id
     * @param title       标题
     * @param content     内容
     * @param isShowBadge  是否显示角标
     */
    public boolean showNotification(Context context,
                                    int notifyId,
                                    @Nullable CharSequence title,
                                    @Nullable CharSequence content,
                                    boolean isShowBadge
    ){
        return showNotification(
                context, notifyId,
                0, title, content,
                isShowBadge
        );
    }
    
    /**
     * 取消Notify通知
     */
    public void cancel(int notifyId){
        // Requires init to have been called, otherwise the manager is null and this throws.
        getNotificationManager().cancel(notifyId);
    }
    
    /**
     * 取消全部Notify通知
     */
    public void cancelAll(){
        getNotificationManager().cancelAll();
    }
    
    /**
     * 创建渠道组
     * @param channelId   渠道id
     * @param channelName 渠道名
     * @return 返回NotificationChannelGroup对象
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationChannelGroup createChannelGroup(@NonNull String channelId,
                                                       @NonNull CharSequence channelName
    ){
        return new NotificationChannelGroup(channelId, channelName);
    }
    /**
     * 添加渠道组
     * @param notificationChannelGroup NotificationChannelGroup对象
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationX addChannelGroup(NotificationChannelGroup notificationChannelGroup){
        getNotificationManager().createNotificationChannelGroup(notificationChannelGroup);
        return this;
    }
    /**
     * 添加渠道组
     * @param notificationChannelGroupList List<NotificationChannelGroup>集合
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationX addChannelGroups(List<NotificationChannelGroup> notificationChannelGroupList){
        getNotificationManager().createNotificationChannelGroups(notificationChannelGroupList);
        return this;
    }
    /**
     * 删除渠道组
     * @param channelId 渠道id
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationX deleteChannelGroup(String channelId){
        getNotificationManager().deleteNotificationChannelGroup(channelId);
        return this;
    }
    
    /**
     * 创建渠道
     * @param channelId   渠道id
     * @param channelName 渠道名
     * @param importance  渠道等级
     * @return 返回NotificationChannel对象
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationChannel createChannel(@NonNull String channelId,
                                             @NonNull CharSequence channelName,
                                             int importance
    ){
        return new NotificationChannel(channelId, channelName, importance);
    }
    /**
     * 添加渠道
     * @param notificationChannel NotificationChannel对象
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationX addChannel(NotificationChannel notificationChannel){
        getNotificationManager().createNotificationChannel(notificationChannel);
        return this;
    }
    /**
     * 添加渠道
     * @param notificationChannelList List<NotificationChannel>集合
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationX addChannels(List<NotificationChannel> notificationChannelList){
        getNotificationManager().createNotificationChannels(notificationChannelList);
        return this;
    }
    /**
     * 删除渠道
     * @param channelId 渠道id
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationX deleteChannel(String channelId){
        getNotificationManager().deleteNotificationChannel(channelId);
        return this;
    }
    
    /**
     * 是否允许消息通知以气泡形式显示
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    public boolean areBubblesEnabled(){
        // Returns false rather than throwing when init was not called.
        return mNotifyManage != null && mNotifyManage.areBubblesEnabled();
    }
    
    /**
     * 检查权限
     * @param context 上下文
     * @return 是否授予通知权限
     */
    public boolean areNotificationsEnabled(Context context) {
        // Returns false when init was never called or context is null, so show() refuses to post
        // rather than failing on a null manager.
        if(mNotifyManage == null || context == null) return false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mNotifyManage.areNotificationsEnabled();
        }
        
        try{
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            
            // Before API 24 there is no public query, so the post-notification app-op is read and
            // checked through reflection on AppOpsManager.
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            int opPostNoticeKey = ObjUtils.parseInt(
                    appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(null)
            );
            int mode = ObjUtils.parseInt(
                    appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                            .invoke(appOpsManager, opPostNoticeKey, appInfo.uid, pkg)
            );
            // Only MODE_ALLOWED counts as enabled; ignored, errored or default modes all report
            // false.
            return mode == AppOpsManager.MODE_ALLOWED;
        }catch(
                ClassNotFoundException | NoSuchMethodException | NoSuchFieldException |
                InvocationTargetException | IllegalAccessException | RuntimeException e
        ){ return true; }
    }
    
    /**
     * 是否已暂停通知
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean areNotificationsPaused(){
        return mNotifyManage != null && mNotifyManage.areNotificationsPaused();
    }
    
    /**
     * 通知设置是否允许将消息通知以气泡形式显示。
     * 仅当此通知允许通知以气泡形式显示且将显示气泡时，才会返回true。
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean areBubblesAllowed(){
        return mNotifyManage != null && mNotifyManage.areBubblesAllowed();
    }
    
    /**
     * 获取授权
     */
    public boolean requestNotification(Context context){
        // Returns false only for a null context or when starting the settings screen fails, for
        // example when no activity handles the intent or a non-Activity context lacks
        // FLAG_ACTIVITY_NEW_TASK.
        if(context == null) return false;
        
        try{
            Intent intent = new Intent();
            String pkgName = context.getPackageName();
            
            //打开本应用的通知设置页
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkgName);
            }else{
                // Before API 26 the settings screen reads the package and uid from the
                // "app_package" and "app_uid" extras instead of EXTRA_APP_PACKAGE.
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", pkgName);
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            
            context.startActivity(intent);
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    
    private static final class SingletonHolder{
        private static final NotificationX INSTANCE = new NotificationX();
    }
}

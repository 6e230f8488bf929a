/*
 * Collects channel settings and notification content through chained setters, then turns them into
 * a platform Notification in build. The four channel fields are fixed at construction. getChannel
 * wraps them on Android O and later, while build passes only channelId, to the O-and-later builder
 * constructor. build resolves the small icon through a fallback chain and attaches PendingIntents.
 * Their request codes come from a static counter shared by every instance, so each intent gets its
 * own code.
 */
package com.ellevik.ybutils.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ellevik.ybutils.utils.R;
import com.ellevik.ybutils.utils.notification.channel.Channel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Notification构建器
 */
public class NotificationBuild {
    /* 每个PendingIntent取不同的请求码，通知之间不共用 */
    private static final AtomicInteger requestCodes = new AtomicInteger();
    private final String channelId;
    private final String channelName;
    /* NotificationManager.IMPORTANCE_UNSPECIFIED 为未指定，由 {@link Channel} 取默认级别 */
    private final int importance;
    private final boolean isShowBadge;
    private int smallIcon, largeIcon;
    private CharSequence title, content;
    private Intent openIntent, deleteIntent;
    private boolean autoCancel;

    /**
     * importance and isShowBadge reach the system only through getChannel; build uses channelId
     * alone.
     */
    public NotificationBuild(@NonNull String channelId, @Nullable String channelName,
                             int importance, boolean isShowBadge) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.importance = importance;
        this.isShowBadge = isShowBadge;
    }

    /**
     * @param smallIcon 小图标id，为0时取应用图标，应用图标也为0时取库的默认图标
     */
    public NotificationBuild setSmallIcon(int smallIcon) { this.smallIcon = smallIcon; return this; }
    /**
     * @param largeIcon 大图标id，为0时不设置
     */
    public NotificationBuild setLargeIcon(int largeIcon) { this.largeIcon = largeIcon; return this; }
    public NotificationBuild setTitle(@Nullable CharSequence title) { this.title = title; return this; }
    public NotificationBuild setContent(@Nullable CharSequence content) { this.content = content; return this; }
    /**
     * @param openIntent 点击通知时打开的Activity
     */
    public NotificationBuild setOpenIntent(@Nullable Intent openIntent) { this.openIntent = openIntent; return this; }
    /**
     * @param deleteIntent 删除通知时发出的广播
     */
    public NotificationBuild setDeleteIntent(@Nullable Intent deleteIntent) { this.deleteIntent = deleteIntent; return this; }
    public NotificationBuild setAutoCancel(boolean autoCancel) { this.autoCancel = autoCancel; return this; }

    /**
     * Each call returns a new Channel built from the constructor values.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Channel getChannel() {
        return new Channel(channelId, channelName, importance, isShowBadge);
    }

    public Notification build(@NonNull Context context) {
        // Before Android O the builder is created without a channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        // Fallback chain: a non-zero smallIcon wins, then the application's icon. If both are 0,
        // the library drawable on the next line is used.
        int icon = smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : R.drawable.ic_notification_default)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(autoCancel);
        // A largeIcon of 0 means no large icon is set.
        if (largeIcon != 0) {
            // The bitmap is decoded again on every build call, and decodeResource gives null when
            // the resource cannot be decoded.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras.
        // FLAG_IMMUTABLE meets Android 12's requirement that every PendingIntent state its
        // mutability.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (openIntent != null) {
            // incrementAndGet hands out a new code on each call. The first build with both intents
            // uses 1 for opening and 2 for deleting, and the next build continues at 3.
            builder.setContentIntent(PendingIntent.getActivity(context, requestCodes.incrementAndGet(), openIntent, flags));
        }
        if (deleteIntent != null) {
            // The delete intent is sent as a broadcast, so it must target a receiver, not an
            // Activity.
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, requestCodes.incrementAndGet(), deleteIntent, flags));
        }
        // Setters may still be called after build, and later builds pick up the changed values.
        return builder.build();
    }
}

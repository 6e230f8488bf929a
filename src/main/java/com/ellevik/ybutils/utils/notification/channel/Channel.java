/*
 * Wraps one Android notification channel that is built in the constructor and exposed for
 * registration. The overloads fill in a default name, importance and badge setting before the last
 * constructor builds it, and the class is only usable on API 26 and up.
 */
package com.ellevik.ybutils.utils.notification.channel;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.O)
public class Channel {
    /**
     * Built once and never replaced, so getNotificationChannel always hands out this same object.
     */
    private final NotificationChannel channel;
    @SuppressLint("WrongConstant")
    public Channel(@NonNull String channelId,
                   CharSequence channelName,
                   int importance, boolean isShowBadge
    ){
        // Both a null and an empty name fall back to "Notification".
        if(TextUtils.isEmpty(channelName)) channelName = "Notification";
        // IMPORTANCE_UNSPECIFIED means no importance was chosen; any other value is passed
        // through unchecked, hence the WrongConstant suppression.
        if(importance == NotificationManager.IMPORTANCE_UNSPECIFIED) {
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        }
        
        channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(isShowBadge);
    }
    
    public Channel(@NonNull String channelId,
                   CharSequence channelName,
                   boolean isShowBadge
    ){ this(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT, isShowBadge); }
    
    public Channel(@NonNull String channelId, boolean isShowBadge){
        this(channelId, "Notification", isShowBadge);
    }
    
    /**
     * Same as the two-argument form with the badge turned off.
     */
    public Channel(@NonNull String channelId){
        this(channelId, "Notification", false);
    }
    
    public String getChannelId(){ return channel.getId(); }
    
    public NotificationChannel getNotificationChannel(){ return channel; }
}

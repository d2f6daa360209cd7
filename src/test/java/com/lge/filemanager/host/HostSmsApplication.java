package com.lge.filemanager.host;

import android.content.ComponentName;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The hidden SmsApplication finds the default SMS app through package and role queries that
 * Robolectric does not answer; a phone has one. Answers the compose screen of the device's
 * messaging app (AOSP Messaging) for "send to".
 */
@Implements(className = "com.android.internal.telephony.SmsApplication", isInAndroidSdk = false)
public class HostSmsApplication {
    public static final ComponentName MESSAGING = new ComponentName("com.android.messaging",
            "com.android.messaging.ui.conversation.LaunchConversationActivity");

    @Implementation
    protected static ComponentName getDefaultSendToApplication(Context context,
            boolean updateIfNeeded) {
        return MESSAGING;
    }
}

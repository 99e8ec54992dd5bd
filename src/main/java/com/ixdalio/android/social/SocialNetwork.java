package com.ixdalio.android.social;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The networks Sharer can share to directly: the app component that takes a plain-text
 * ACTION_SEND, and the web page that shares a url when the app is missing.
 */
public enum SocialNetwork {

    PINTEREST("com.pinterest", "com.pinterest.activity.create.PinItActivity",
            "https://www.pinterest.com/pin/create/button/?url={url}&description={text}&media={image}"),
    FACEBOOK("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias",
            "https://www.facebook.com/dialog/share?app_id={appId}&href={url}&display=touch"),
    LINKEDIN("com.linkedin.android", "com.linkedin.android.publishing.sharing.ShareActivity",
            "https://www.linkedin.com/shareArticle?mini=true&url={url}&title={title}&summary={text}"),
    XING("com.xing.android", "com.xing.android.share.ShareActivity",
            "https://www.xing.com/spi/shares/new?url={url}"),
    QZONE("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity",
            "https://sns.qzone.qq.com/cgi-bin/qzshare/cgi_qzshare_onekey?url={url}&title={title}&summary={text}&pics={image}"),
    /** Text messages have no web page. */
    SMS("com.android.mms", "com.android.mms.ui.ComposeMessageActivity", null);

    private final String packageName;
    private final String activityName;
    private final String shareUrlTemplate;

    SocialNetwork(String packageName, String activityName, String shareUrlTemplate) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.shareUrlTemplate = shareUrlTemplate;
    }

    public ComponentName getComponentName() {
        return new ComponentName(packageName, activityName);
    }

    public boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getActivityInfo(getComponentName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the web page sharing url with the given texts and image (each may be null), or null
     *         for a network without one
     */
    public String getShareUrl(String url, String title, String text, String imageUrl, String fbAppId) {
        if (shareUrlTemplate == null) {
            return null;
        }
        return shareUrlTemplate.replace("{url}", encode(url))
                .replace("{title}", encode(title))
                .replace("{text}", encode(text))
                .replace("{image}", encode(imageUrl))
                .replace("{appId}", encode(fbAppId));
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}

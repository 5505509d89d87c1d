package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link share content (ShareLinkContent and its Builder): the link
 * to share.
 */
public final class ShareLinkContent {
    public final Uri contentUrl;

    public ShareLinkContent(Builder builder) {
        this.contentUrl = builder.contentUrl;
    }

    public static final class Builder {
        public Uri contentUrl;
    }
}

// Stand-in for Branch deep links (io.branch.referral), offline: builds the link locally from its
// parameters (tags, channel, feature, stage and the added key/values, e.g. the referrer's id).
package io.branch.referral;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BranchShortLinkBuilder {
    private static final String LINK_BASE = "https://gems.link/";
    private final List<String> mTags = new ArrayList<>();
    private final Map<String, String> mParameters = new LinkedHashMap<>();
    private String mChannel;
    private String mFeature;
    private String mStage;

    public BranchShortLinkBuilder(Context context) {
    }

    public BranchShortLinkBuilder addTag(String tag) {
        mTags.add(tag);
        return this;
    }

    public BranchShortLinkBuilder setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public BranchShortLinkBuilder setFeature(String feature) {
        mFeature = feature;
        return this;
    }

    public BranchShortLinkBuilder setStage(String stage) {
        mStage = stage;
        return this;
    }

    public BranchShortLinkBuilder addParameters(String key, String value) {
        mParameters.put(key, value);
        return this;
    }

    /** Calls back at once with the built link and no error. */
    public void generateShortUrl(Branch.BranchLinkCreateListener callback) {
        // Unlike Branch, which asks its server for a short link, this builds a long link locally,
        // one query parameter per set value, skipping nulls.
        Uri.Builder link = Uri.parse(LINK_BASE).buildUpon();
        appendIfSet(link, "channel", mChannel);
        appendIfSet(link, "feature", mFeature);
        appendIfSet(link, "stage", mStage);
        for (String tag : mTags) {
            link.appendQueryParameter("tags", tag);
        }
        for (Map.Entry<String, String> parameter : mParameters.entrySet()) {
            appendIfSet(link, parameter.getKey(), parameter.getValue());
        }
        callback.onLinkCreate(link.build().toString(), null);
    }

    private static void appendIfSet(Uri.Builder link, String key, String value) {
        if (value != null) {
            link.appendQueryParameter(key, value);
        }
    }
}

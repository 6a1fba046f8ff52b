/*
 * Builds VIEW intents for Twitter web addresses. One opens the tweet composer prefilled with share
 * text, the referral link and a hashtag. The other opens an account profile. Callers start the
 * returned intent themselves.
 */
package org.mimerel.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.getgems.R;

public class TwitterHelper {
    public static Intent postToTwitter(Context context){
        final String url = ReferralLinkUseCases.getTwitterReferralUrl(context);
        final String text = context.getString(R.string.GemsTwitterShareText);
        // Text and link are encoded separately, so spaces or & in them cannot break the query. The
        // trailing space separates the text from the appended link.
        final String tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(text + " ") + "&url=" + Uri.encode(url) + "&hashtags=btc";
        final Uri uri = Uri.parse(tweetUrl);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Intent followTwitter(){

        final String tweetUrl = "https://twitter.com/exampleapp";
        final Uri uri = Uri.parse(tweetUrl);
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, uri);

        return twitterIntent;
    }
}

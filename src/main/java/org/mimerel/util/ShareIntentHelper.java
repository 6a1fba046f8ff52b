/*
 * Opens a share chooser built from the activities that handle an intent's action and type. A
 * single held instance keeps the latest activity, which both queries the package manager and
 * starts the chooser. Resolved activities are filtered by a blacklist, sorted by label, and turned
 * into per-activity copies of the prototype, with preferred packages moved to the front. The last
 * copy becomes the chooser's main target and the rest its initial intents. When nothing resolves
 * or passes the filter, a plain chooser for the prototype is used instead.
 */
package org.mimerel.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ShareIntentHelper {


    /**
     * Packages whose share targets are put ahead of the others.
     */
    private static final List<String> PREFERABLE_PACKAGES = Arrays.asList(
            "org.getgemsmessenger.app",
            "com.facebook.orca",
            "com.facebook.katana",
            "com.whatsapp",
            "com.google.android.talk",
            "com.twitter.android",
            "jp.naver.line.android",
            "com.snapchat.android",
            "com.tencent.mm",
            "com.viber.voip",
            "com.bbm",
            "com.kakao.talk",
            "com.skype.raider",
            "com.imo.android.imoim",
            "kik.android",
            "com.sgiggle.production",
            "com.p1.chompsms",
            "com.android.mms",
            "com.google.android.gm",
            "com.google.android.apps.messaging"
    );

    /**
     * Packages excluded from the chooser list.
     */
    private static final List<String> BLACKLIST = Arrays.asList(
            "org.telegram.messenge"
    );

    /**
     * Double-checked locking on a volatile field. Each call replaces the kept activity with the
     * one passed.
     */
    private static volatile ShareIntentHelper Instance = null;

    private Activity activity;

    public static  ShareIntentHelper getInstance(final Activity activity) {

        ShareIntentHelper localInstance = Instance;

        if (localInstance == null) {
            synchronized (ShareIntentHelper.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new ShareIntentHelper(activity);
                }
            }
        }

        localInstance.activity = activity;
        return localInstance;
    }

    private ShareIntentHelper(Activity activity) {
        this .activity = activity;
    }

    /**
     * Passes an empty package list, which lets every resolved, non-blacklisted target through; the
     * caption is empty.
     */
    public void openIntent(Intent intent) {
        activity.startActivity(generateCustomChooserIntent(intent, new ArrayList<String>(), BLACKLIST, ""));
    }

    public void openIntent(Intent intent, String caption) {
        activity.startActivity(generateCustomChooserIntent(intent, new ArrayList<String>(), BLACKLIST, caption));
    }

    private Intent generateCustomChooserIntent(Intent prototype, List<String> packages, List<String> forbiddenChoices, String caption) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<HashMap<String, String>> intentMetaInfo = new ArrayList<HashMap<String, String>>();
        Intent chooserIntent;

        // Queries with only action and type, so the prototype's extras and other fields don't
        // narrow the match.
        Intent dummy = new Intent(prototype.getAction());
        dummy.setType(prototype.getType());
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(dummy, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                // Entries without activityInfo have no package or class to target and are skipped.
                if (resolveInfo.activityInfo == null || forbiddenChoices.contains(resolveInfo.activityInfo.packageName)) {
                    continue;
                }

                HashMap<String, String> info = new HashMap<String, String>();
                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                // String.valueOf keeps the label non-null for the comparator below.
                info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(activity.getPackageManager())));
                intentMetaInfo.add(info);
            }

            if (!intentMetaInfo.isEmpty()) {
                Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
                        return map.get("simpleName").compareTo(map2.get("simpleName"));
                    }
                });

                for (HashMap<String, String> metaInfo : intentMetaInfo) {
                    // Cloning keeps the prototype's extras in each copy, while package and class
                    // are set per target.
                    Intent targetedShareIntent = (Intent) prototype.clone();
                    targetedShareIntent.setPackage(metaInfo.get("packageName"));
                    // Targets whose package name contains this substring get an empty subject
                    // extra.
                    if (metaInfo.get("packageName").contains("whatsapp")) {
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    }

                    targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
                    if (packages.isEmpty() || packages.contains(metaInfo.get("packageName"))) {

                        // Preferred targets are inserted at index 0, so among them the later label
                        // comes first: sorted A, B(pref), C, D(pref) builds D, B, A, C.
                        if (PREFERABLE_PACKAGES.contains(metaInfo.get("packageName"))) {
                            targetedShareIntents.add(0, targetedShareIntent);
                        } else {
                            targetedShareIntents.add(targetedShareIntent);
                        }
                    }
                }

                // In that example C is removed as the chooser's main target, and D, B, A go into
                // EXTRA_INITIAL_INTENTS.
                chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), caption);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                return chooserIntent;
            }
        }

        // The caption is ignored here; the fallback title is fixed.
        chooserIntent = Intent.createChooser(prototype, "Share");
        return chooserIntent;
    }
}

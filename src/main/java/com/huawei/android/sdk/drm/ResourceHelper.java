/*
 * Looks up string resource ids by name in the app's own package.
 */
package com.huawei.android.sdk.drm;

import android.content.Context;
import android.content.res.Resources;

/**
 * 读取资源的帮助类
 */
public final class ResourceHelper {

    private static String packageName = null;
    private static Resources resources = null;

    public final static int getStringId(Context context, String name) {
        // Resources and package name are cached from the first context given, so later calls
        // ignore their context for these.
        if (resources == null) {
            resources = context.getResources();
        }
        if (packageName == null) {
            packageName = context.getPackageName();
        }

        return resources.getIdentifier(name, "string", packageName);
    }
}

/*
 * Turns a file into a URI another app can write to: a FileProvider content URI on Android N and
 * later, or a plain file URI before that. The provider authority is looked up from the app's
 * declared providers and cached in a static field.
 */
package com.quarador.android.album;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * <p>Description: 获取FileProvider URI </p>
 */

final class FileUriHelper {
    private static String authority;

    static Uri getUri(Context context, File file) {
        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context.getApplicationContext(), getAuthority(context), file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private static String getAuthority(Context context) {
        // The authority is recomputed for as long as the cached value is null or empty.
        if (TextUtils.isEmpty(authority)) {
            authority = buildAuthority(context);
        }
        return authority;
    }

    private static String buildAuthority(Context context) {
        String pkg = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = info.providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    // Only a provider declared under exactly this class name matches; a provider
                    // declared under any other class name is not matched.
                    if (TextUtils.equals("android.support.v4.content.FileProvider", provider.name)) {
                        return provider.authority;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        // When no provider matches or the package lookup fails, the authority is the package name
        // plus ".fileprovider"; for example, package a.b gives a.b.fileprovider.
        return pkg + ".fileprovider";
    }
	
}

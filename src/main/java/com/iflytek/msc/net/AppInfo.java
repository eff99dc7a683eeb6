/*
 * Copies the app's package name, data directory and label, resolved through the PackageManager,
 * from the context's ApplicationInfo into the given ParamMap under app.* keys.
 */
package com.iflytek.msc.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.iflytek.param.ParamMap;

public final class AppInfo
{
  private static int count = 0;

  public static void fillAppInfo(ParamMap params, Context context)
  {
    ApplicationInfo appInfo = context.getApplicationInfo();
    params.put("app.pkg", appInfo.packageName);
    params.put("app.path", appInfo.dataDir);
    params.put("app.name", appInfo.loadLabel(context.getPackageManager()).toString());
  }
}

/*
 * Reports which of a comma-separated list of package names are installed, answering the page with
 * the installed ones joined by commas.
 */
package com.ai.ipu.mobile.plugin;

import android.content.pm.PackageManager;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

/**
 * 检测应用是否已安装的插件
 */
public class InstalledApps extends Plugin {

    public InstalledApps(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * 检测指定包名的应用是否已安装, 回调已安装的包名, 以逗号分隔
     *
     * @param params  第一个参数为以逗号分隔的包名
     * @throws Exception
     */
    public void detectApps(JSONArray params) throws Exception {
        String packages = params.getString(0);
        String result = detectApps(packages);
        callback(result);
    }

    /**
     * Each name is trimmed only for the lookup, but the untrimmed text is appended: "com.a, com.b"
     * with both installed gives "com.a, com.b", the second keeping its space.
     */
    public String detectApps(String packages) {
        String[] pkgs = packages.split(",");
        PackageManager pm = context.getPackageManager();
        StringBuilder builder = new StringBuilder();
        for (String pkg : pkgs) {
            try {
                // Lookup with flags 0 only checks presence; NameNotFoundException means the
                // package is not installed and it is skipped.
                pm.getPackageInfo(pkg.trim(), 0);
                // Every appended name is followed by a comma, so the result always ends in one
                // that has to be cut off.
                builder.append(pkg).append(",");
            } catch (PackageManager.NameNotFoundException e) {
                //ignore
            }
        }
        // Drops the trailing comma; when nothing is installed the builder is empty and "" is
        // returned.
        if (builder.length() > 1) {
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }
}

/*
 * Gathers the app version, OS release, model and a telephony device id into four public static
 * fields that other code reads after init has run. Each getter can also be called on its own; init
 * just stores their results.
 */
package net.kk.finddoctor.doctor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 手机设备管理类工具
 *
 */

public class DeviceManagerUtils {
    public static String id;				//deviceId
    public static String version;			//version
    public static String type;				//sys_version
    public static String name;				//model

    public DeviceManagerUtils() {
    }

    public static void init(Context context) {
        DeviceManagerUtils.version = DeviceManagerUtils.getApplicationVersionInfo(context);
        DeviceManagerUtils.type = DeviceManagerUtils.getDeviceType();
        DeviceManagerUtils.name = DeviceManagerUtils.getDeviceName();
        // The device id is read last, so if that lookup throws, the other three fields are already
        // set.
        DeviceManagerUtils.id = DeviceManagerUtils.getDeviceId(context);
    }

    /**
     * Application的版本信息
     */
    public static String getApplicationVersionInfo(Context context){
        String versionCode = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // This stores the version name text. The result stays the empty string when the
            // package lookup fails.
            versionCode = packageInfo.versionName;

        } catch (Exception e) {
            Log.e("Versioninfo", "Exception", e);
        }
        return versionCode;
    }

    /**
     * 获取设备/手机的类型
     * @return
     */
    public static String getDeviceType() {
        String currentSystemVersionString = android.os.Build.VERSION.RELEASE; //这里获取Android系统版本号
        String deviceType = "Android" + " " + currentSystemVersionString;

        return deviceType;
    }

    /**
     * 获取设备/手机的名称
     * @return
     */
    public static String getDeviceName() {
        String deviceName = Build.MODEL; //设备型号
        return deviceName;
    }

    /**
     * 获取设备/手机的ID
     * @param mContext
     * @return
     */
    public static String getDeviceId(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the phone-state permission, and it may return null,
        // for example on devices without telephony.
        String m_szImei = tm.getDeviceId();
        return m_szImei;
    }

}

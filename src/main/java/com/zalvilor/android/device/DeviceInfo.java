/*
 * Builds a JSON string with a hardware network address and a device identifier. hasPermission
 * decides whether the telephony identifier may be read. collectDeviceInfo then reads the address
 * from the sysfs entry for wlan0 or eth0. It sets device_id to the first non-empty value among the
 * telephony ID, that address and Settings.Secure.ANDROID_ID. Both methods are static and keep no
 * state between calls.
 */
package com.zalvilor.android.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * device information
 */
public class DeviceInfo {

    public static boolean hasPermission(Context context, String permission) {
        // On API 23 and later the runtime check goes through Context.checkSelfPermission, looked
        // up by reflection; earlier versions ask PackageManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method checkSelfPermissionMethod = Class.forName("android.content.Context")
                        .getMethod("checkSelfPermission", String.class);
                // invoke returns a boxed Integer, which the cast unboxes for the comparison with
                // PERMISSION_GRANTED.
                if ((int) checkSelfPermissionMethod.invoke(context, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            } catch (Exception e) {
                // reflection failure counts as not granted
            }
        } else if (context.getPackageManager()
                .checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }


    public static String collectDeviceInfo(Context context) {
        try {
            JSONObject deviceInfo = new JSONObject();
            String svn = "";
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE, svn stays empty, which sends device_id to the fallbacks
            // below.
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                svn = tm.getDeviceId();
            }
            String macAddress = null;
            FileReader wifiaddr = null, ethaddr = null;
            BufferedReader wifiin = null, ethin = null;
            try {
                // When the wlan0 file is absent, the catch opens eth0 instead. If that is absent
                // too, its FileNotFoundException leaves this try and reaches the outer catch, and
                // the method returns null.
                wifiaddr = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException fileEx) {
                //地址找不到继续查eth0地址
                ethaddr = new FileReader("/sys/class/net/eth0/address");
            }

            try {
                if (wifiaddr != null) {
                    wifiin = new BufferedReader(wifiaddr, 1024);
                    // Only the first line of the file is read and used as the address.
                    macAddress = wifiin.readLine();
                } else {
                    ethin = new BufferedReader(ethaddr, 1024);
                    macAddress = ethin.readLine();
                }

            } catch (IOException e) {
                // read failure leaves the mac address empty
            } finally {
                // Only one of the two FileReaders was opened, so only that one is closed here; the
                // BufferedReader wrapping it is closed below.
                if (wifiaddr != null) {
                    try {
                        wifiaddr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (ethaddr != null) {
                    try {
                        ethaddr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (wifiin != null) {
                    try {
                        wifiin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ethin != null) {
                    try {
                        ethin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // If macAddress is null, Android's JSONObject.put removes the key, so the result then
            // has no mac entry.
            deviceInfo.put("mac", macAddress);
            // fall back to the mac address, then to ANDROID_ID
            if (TextUtils.isEmpty(svn)) {
                svn = macAddress;
            }
            // Worked case: permission denied, so svn is "", and the wlan0 read gives an address,
            // so device_id is that address. If the read failed, macAddress is null,
            // TextUtils.isEmpty(null) is true, and ANDROID_ID is used.
            deviceInfo.put("device_id", TextUtils.isEmpty(svn) ? Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID) : svn);
            return deviceInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any other failure, such as a JSON error, is printed and yields null, so callers must
        // handle a null result.
        return null;
    }
}

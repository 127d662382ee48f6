package com.zenvito.servicecentre.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * A device id: the MD5 of the system's ANDROID_ID and the build's make and model, or a random UUID
 * where the system gives no ANDROID_ID.
 */
public class GenerateDeviceUniqueID {

    public String uniqueId(Context context) throws Exception {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() == 0) {
            // A new random value on each call: without ANDROID_ID the id differs every time unless
            // the caller stores it.
            return UUID.randomUUID().toString().replace("-", "");
        }
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((androidId + Build.MANUFACTURER + Build.MODEL).getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Two lowercase hex digits per byte. The 16 MD5 bytes give a 32-character id, the same
            // length as a UUID without dashes.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

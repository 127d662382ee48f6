package com.cytalin.liveness.sample.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.cytalin.libcommon.utility.LogUtil;
import com.cytalin.libcommon.utility.PackageNameManager;

/**
 * Plays the sample screens' spoken hints, raw resources of the host app looked up by name. A
 * hint that cannot be played is skipped.
 */
public class AudioModule {
    private static final String TAG = "AudioModule";
    private MediaPlayer mPlayer;

    public void playAudio(Context context, String resName) {
        // Stops and frees the hint still playing, so only one hint plays at a time.
        release();
        String packageName = PackageNameManager.isPackageNameSet()
                ? PackageNameManager.getPackageName() : context.getPackageName();
        // 0 means the package has no raw resource of that name.
        int id = context.getResources().getIdentifier(resName, "raw", packageName);
        try {
            mPlayer = id == 0 ? null
                    : MediaPlayer.create(context, Uri.parse("android.resource://" + packageName + "/" + id));
            if (mPlayer != null) {
                mPlayer.start();
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "Cannot play " + resName, e);
            mPlayer = null;
        }
    }

    /**
     * Call this when the screen closes, so that no player is kept.
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}

package com.zenvito.servicecentre.ui;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.AppUpdate;
import com.zenvito.servicecentre.AppConfig;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends Backend {

    @Before
    public void storage() {
        // AppConfig keeps the external storage folder of the first test that read it.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.SDCARD_FOLDER).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        new File(AppConfig.SAVEFILENAME).delete();
    }

    private static Update open(boolean forced) {
        AppUpdate release = new AppUpdate();
        release.versionCode = "2";
        release.content = "修复若干问题";
        release.filePath = SERVER.baseUrl() + "download/app.apk";
        Intent intent = new Intent().putExtra("result", release).putExtra("isForce", forced);
        return Robolectric.buildActivity(Update.class, intent).setup().get();
    }

    @Test
    public void theDownloadReachesAllOfItAndInstallHandsItToTheSystem() {
        Update update = open(false);
        assertEquals(update.getString(R.string.update_code, "2"), ((TextView) update.findViewById(R.id.tv_update_code)).getText().toString());
        assertEquals("修复若干问题", ((TextView) update.findViewById(R.id.tv_update_context)).getText().toString());

        update.findViewById(R.id.bt_update_immediately).performClick();
        Button install = update.findViewById(R.id.bt_intall_immediately);
        await(install::isEnabled);
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.pb_update_down_load_progress)).getProgress());
        assertEquals(new File("target/resources.ap_").length(), new File(AppConfig.SAVEFILENAME).length());

        install.performClick();
        Intent view = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.zenvito.servicecentre.fileprovider", view.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void cancellingDeletesThePartDownloaded() {
        Update update = open(false);
        update.findViewById(R.id.bt_update_immediately).performClick();
        await(() -> new File(AppConfig.SAVEFILENAME).exists());
        update.findViewById(R.id.iv_cancel).performClick();
        assertFalse(new File(AppConfig.SAVEFILENAME).exists());
        assertTrue(update.isFinishing());
    }
}

/*
 * Exercises the update screen on its own, built from an AppUpdate extra rather than reached from
 * the home screen. It must show the version and notes, download the package to
 * AppConfig.SAVEFILENAME and enable the install button, then hand the file to the system through a
 * content URI. It must also delete a partial file when cancelled, finish a download sent without a
 * length, and report a failed one by toast. Each test first points external storage at the folder
 * AppConfig already fixed and removes any earlier download, so the size and existence checks start
 * from nothing.
 */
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
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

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
        // Reading the saved package needs the storage permission granted on the shadow
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        new File(AppConfig.SAVEFILENAME).delete();
    }

    /**
     * Builds a non-forced Update for version 2 whose package comes from filePath; setup() takes it
     * through create, start and resume before the test touches its views.
     */
    private static Update open(String filePath) {
        AppUpdate release = new AppUpdate();
        release.versionCode = "2";
        release.content = "修复若干问题";
        release.filePath = filePath;
        Intent intent = new Intent().putExtra("result", release).putExtra("isForce", false);
        return Robolectric.buildActivity(Update.class, intent).setup().get();
    }

    @Test
    public void theDownloadReachesAllOfItAndInstallHandsItToTheSystem() {
        Update update = open(SERVER.baseUrl() + "download/app.apk");
        assertEquals(update.getString(R.string.update_code, "2"), ((TextView) update.findViewById(R.id.tv_update_code)).getText().toString());
        assertEquals("修复若干问题", ((TextView) update.findViewById(R.id.tv_update_context)).getText().toString());

        update.findViewById(R.id.bt_update_immediately).performClick();
        Button install = update.findViewById(R.id.bt_intall_immediately);
        // The test takes the install button becoming enabled as the end of the download. It then
        // expects the progress bar at 100 and a saved file as long as target/resources.ap_, the
        // package served at download/app.apk.
        await(install::isEnabled);
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.pb_update_down_load_progress)).getProgress());
        assertEquals(new File("target/resources.ap_").length(), new File(AppConfig.SAVEFILENAME).length());

        // Install must start an ACTION_VIEW of the package MIME type on a content URI under the
        // app's file provider authority.
        install.performClick();
        Intent view = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.zenvito.servicecentre.fileprovider", view.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void cancellingDeletesThePartDownloaded() {
        Update update = open(SERVER.baseUrl() + "download/app.apk");
        update.findViewById(R.id.bt_update_immediately).performClick();
        // Cancel is pressed once the file exists, so it cancels a download in progress; the part
        // written must be deleted and the screen must be finishing.
        await(() -> new File(AppConfig.SAVEFILENAME).exists());
        update.findViewById(R.id.iv_cancel).performClick();
        assertFalse(new File(AppConfig.SAVEFILENAME).exists());
        assertTrue(update.isFinishing());
    }

    @Test
    public void aDownloadOfNoGivenLengthIsWholeAtItsEndAndAFailedOneIsTold() throws Exception {
        byte[] apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        // Binding to loopback port 0 lets the system pick a free port, read back below to build
        // the URL. This server sends the package without a length, so the screen cannot know the
        // total in advance.
        HttpServer unsized = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        unsized.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);    // chunked, with no Content-Length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        unsized.start();
        Update update = open("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + unsized.getAddress().getPort() + "/app.apk");
        update.findViewById(R.id.bt_update_immediately).performClick();
        await(((Button) update.findViewById(R.id.bt_intall_immediately))::isEnabled);
        // Without a length, completeness is shown only by the file size matching the bytes sent.
        assertEquals(apk.length, new File(AppConfig.SAVEFILENAME).length());
        unsized.stop(0);

        // failNext makes the next download request fail; the screen must then show the
        // network_request_error string as a toast.
        SERVER.failNext("download/app.apk");
        Update failed = open(SERVER.baseUrl() + "download/app.apk");
        failed.findViewById(R.id.bt_update_immediately).performClick();
        await(() -> failed.getString(R.string.network_request_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}

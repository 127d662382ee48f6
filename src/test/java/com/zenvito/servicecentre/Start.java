package com.zenvito.servicecentre;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zenvito.servicecentre.ui.UIAppStart;
import com.zenvito.servicecentre.ui.UINavi;
import com.zenvito.servicecentre.ui.UIService;
import com.zenvito.servicecentre.ui.UISubMain;
import com.zenvito.servicecentre.ui.uimine.UIMerchantCenterActivity;
import com.zenvito.servicecentre.ui.login.UIChooseCustomer;
import com.zenvito.servicecentre.ui.login.UILogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as a phone would: the launcher opens UIAppStart, which leads to
 * login; the user logs in with the code the backend stand-in sends and picks a customer, which
 * opens the main screen and its three tabs. Each screen is named and drawn to target/screens.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Backend {

    @Test
    public void run() throws Exception {
        System.out.println("Backend stand-in at " + Backend.SERVER.baseUrl());
        // Same action and category a home-screen launch sends, so UIAppStart takes its normal
        // launch path.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), UIAppStart.class.getName());
        Activity start = show(Robolectric.buildActivity(UIAppStart.class, launcher).setup().get());
        // Advances the main looper clock 600 ms so work the start screen posts with a delay runs
        // and it starts UILogin; without it awaitStarted has nothing to find.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Builds each next screen from the intent the previous one started, so any extras it
        // passed arrive.
        UILogin login = show(Robolectric.buildActivity(UILogin.class, Backend.awaitStarted(start, UILogin.class)).setup().get());
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800138000");
        Backend.tap(login.findViewById(R.id.rl_send_code));
        // The code request is asynchronous; reading it before the server records one would type
        // null.
        Backend.await(() -> Backend.SERVER.verificationCode("13800138000") != null);
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(Backend.SERVER.verificationCode("13800138000"));
        Backend.tap(login.findViewById(R.id.tv_login));

        UIChooseCustomer chooser = show(Robolectric.buildActivity(UIChooseCustomer.class,
                Backend.awaitStarted(login, UIChooseCustomer.class)).setup().get());
        android.support.v7.widget.RecyclerView list = chooser.findViewById(R.id.rv_customer_list);
        // show has already laid the list out; before layout the RecyclerView has no children and
        // getChildAt(0) is null.
        Backend.tap(list.getChildAt(0).findViewById(R.id.rl_root));

        show(Robolectric.buildActivity(UINavi.class, Backend.awaitStarted(chooser, UINavi.class)).setup().get());
        // Robolectric does not run the activities a TabActivity embeds, so each tab is opened on its own.
        show(Robolectric.buildActivity(UISubMain.class).setup().get());
        show(Robolectric.buildActivity(UIService.class).setup().get());
        show(Robolectric.buildActivity(UIMerchantCenterActivity.class).setup().get());
    }

    /** Prints which screen shows and writes it to target/screens/<name>.png. */
    private static <T extends Activity> T show(T activity) throws Exception {
        // Runs posted work, such as replies and first layouts, before measuring so the picture
        // shows the loaded screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Fixed exact 480×800 so every picture has the same size whatever the configured display
        // is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        // If the folder cannot be made, the FileOutputStream below throws, so the return value is
        // not checked.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getName() + " -> " + png);
        return activity;
    }
}

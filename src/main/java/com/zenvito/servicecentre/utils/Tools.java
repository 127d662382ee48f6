package com.zenvito.servicecentre.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.AppManager;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.login.UILogin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Shared helpers of the screens: notices, the loading dialog, the network check, input checks,
 * the return to login and the banner cache's serialization.
 */
public class Tools {
    /**
     * The whole string must be a 1, then 3 to 9, then nine digits. 13812345678 passes; 12812345678
     * and 013812345678 do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Random RANDOM = new Random();
    /**
     * One loading dialog for the whole app; showing a new one closes the previous one.
     */
    private static ProgressDialog dialog;

    public static void showNotify(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNotify(String msg) {
        // Uses the application context, so it works without a screen at hand.
        showNotify(AppContext.appContext, msg);
    }

    public static void showToast(Context context, String msg) {
        showNotify(context, msg);
    }

    public static void toastNoNetWork(Context context) {
        showNotify(context, context.getString(R.string.no_net_conn));
    }

    /** Shows the one loading dialog, replacing one that is still open. */
    public static void showDialog(Context context) {
        closeDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.loading));
        dialog.setCancelable(true);
        dialog.show();
    }

    /** Closes the loading dialog if one is open; safe to call at any time. */
    public static void closeDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException e) {
                // its window is already gone with its activity
            }
            // Dropped even when dismiss threw, so the reference to the finished activity is not
            // kept.
            dialog = null;
        }
    }

    public static boolean isNetAvail(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline; a network that is still
        // connecting counts as offline too.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** The view's text, trimmed. */
    public static String s(TextView view) {
        return view.getText().toString().trim();
    }

    public static double parse(String value) {
        try {
            // Null or unparseable text reads as 0: "12.5" gives 12.5, "abc" gives 0.
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** n random digits. */
    public static String getRandom(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Each digit is 0 to 9 and leading zeros are kept, so getRandom(6) can give "004217".
            // An n of 0 or less gives an empty string.
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** An amount in yuan with thousands separators and two decimals; other text comes back as it is. */
    public static String amountTradeFormat(String amount) {
        try {
            // BigDecimal keeps the text's exact value, and rounding is half-even. "1234567.5"
            // gives "1,234,567.50" and "2.345" gives "2.34". Null or non-numeric text is returned
            // as it was.
            return new DecimalFormat("#,##0.00").format(new BigDecimal(amount.trim()));
        } catch (RuntimeException e) {
            return amount;
        }
    }

    /** Ends the session and opens login, closing the other screens. */
    public static void reLogin(Activity activity) {
        AppContext.logout(activity);
        Intent intent = new Intent(activity, UILogin.class);
        // Clearing the task means back cannot return to the screens of the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        AppManager.getInstance().exit();
    }

    public static void figureCount(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /** Nothing in the code tells what this did for the home screen; it does nothing. */
    public static void getinte(Activity activity) {
    }

    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Depth first: a folder is emptied before it is deleted. For a plain file,
                // listFiles gives null and the file is deleted directly.
                deleteDir(file);
            }
        }
        dir.delete();
    }

    public static String SceneList2String(List<?> list) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(list);
        // Closed before the bytes are taken, so everything the stream buffered is in them.
        out.close();
        // DEFAULT breaks the text into lines; String2SceneList decodes it with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    /** The list SceneList2String wrote; an empty text gives an empty list. */
    public static List<?> String2SceneList(String text) throws IOException, ClassNotFoundException {
        if (text == null || text.isEmpty()) {
            return new java.util.ArrayList<>();
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
        try {
            // The cast checks only that the object is a List; its elements are whatever was
            // written.
            return (List<?>) in.readObject();
        } finally {
            in.close();
        }
    }
}

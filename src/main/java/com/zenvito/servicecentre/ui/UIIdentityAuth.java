/*
 * Runs an identity check: a tap on the start-scan view gets camera, storage and phone-state
 * permissions where the platform asks for them at run time, then starts the ID-card scanner from
 * ScanInfo. The scanner's result comes back in onActivityResult. There the code takes an ID number
 * and a name out of the comma-separated recognition text and reads the saved head photo into
 * bytes. check compares that number with the registered one in AppContext.idCardNo and rejects a
 * missing photo. Only when check passes are the photo and AppContext.mPackageByteArray sent
 * through the shared CardInfoModel. mfaceOption2Observer then closes the progress dialog, hands
 * the outcome back to the caller as a result and finishes the screen.
 */
package com.zenvito.servicecentre.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvito.okhttp.responseBean.FaceInfoBean;
import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.AppLog;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.model.CardInfoModel;
import com.zenvito.servicecentre.utils.MPermissionUtils;
import com.zenvito.servicecentre.utils.Tools;
import com.wintone.bankcard.camera.Devcode;
import com.wintone.smartvision_in.ScanInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 身份认证界面
 */
public class UIIdentityAuth extends BaseActivity {
    /**
     * Filled in by UIIdentityAuth_ViewBinding and set back to null by its unbind, like mTVScan.
     */
    @BindView(R.id.tv_identify_hint_content)
    TextView mTvHintContent;

    @BindView(R.id.tv_start_scan)
    TextView mTVScan;

    /**
     * Shared CardInfoModel instance, set in initViews; it sends the face-recognition request once
     * check passes.
     */
    private CardInfoModel appModel;

    @Override
    public int layoutResId() {
        return R.layout.activity_identity_auth;
    }

    @Override
    public void initViews() {
        setTitle(R.string.face_recognition_title);
        // Set during view setup, so it is in place before any tap can start the scanner.
        Devcode.setDevCode("YOUR_DEV_CODE");
        appModel = CardInfoModel.getInstance();
    }

    @OnClick({R.id.tv_start_scan})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_start_scan:
                // API level 23 is where runtime permissions begin; below it they are granted at
                // install, so the scanner starts at once.
                if (Integer.valueOf(Build.VERSION.SDK_INT) >= 23) {
                    // Request code 1 tags this permission request; the scan starts only from
                    // onPermissionGranted, and a denial only shows a notice.
                    MPermissionUtils.requestPermissionsResult(this, 1, new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE},
                            new MPermissionUtils.OnPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    ScanInfo.scaningIdCard(UIIdentityAuth.this, 0);
                                }

                                @Override
                                public void onPermissionDenied() {
                                    Tools.showNotify(UIIdentityAuth.this, "未授权");
                                }
                            });
                } else {
                    ScanInfo.scaningIdCard(UIIdentityAuth.this, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.e("requestCode=======" + requestCode);
        AppLog.e("resultCode====" + resultCode);
        AppLog.e("data====" + data);
        // Results that are not RESULT_OK are ignored: no dialog opens and the screen stays open.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // Only request code 8888 is handled; any other code does nothing.
                case 8888:
                    if (null != data) {
                        String error = data.getStringExtra("error");
                        // A non-empty error extra from the scanner is shown as a timeout message
                        // and ends processing.
                        if (!TextUtils.isEmpty(error)) {
                            Tools.showNotify(this, getString(R.string.face_out_time_error));
                            return;
                        }


                        String recogResult = data.getStringExtra("recogResult");

                        String imagePath = data.getStringExtra("imagepath");//图片地址 无数据时为空为空

                        String pathHead = data.getStringExtra("headpath");// 半身照存储路径
                        String name = "";
                        String idCardNo = "";
                        // The loop overwrites idCardNo on every pass, so afterwards it holds the
                        // last comma-separated field, while show gathers every field, one per
                        // line.
                        String[] splite_Result = recogResult.split(",");
                        String show = "";
                        for (int i = 0; i < splite_Result.length; i++) {
                            if (show.equals("")) {
                                show = splite_Result[i] + "\n";
                            } else {
                                show += splite_Result[i] + "\n";
                            }
                            idCardNo = splite_Result[i];
                        }

                        // A last field longer than 10 characters loses its first 7: a 25-character
                        // field keeps its final 18.
                        if (idCardNo.length() > 10)
                            idCardNo = idCardNo.substring(7, idCardNo.length());

                        // The name is the first field without its first 3 characters; a
                        // 5-character field leaves 2, and a field of exactly 3 leaves an empty
                        // name.
                        name = splite_Result[0];
                        if (name.length() >= 3)
                            name = name.substring(3, name.length());


                        // Null if the head photo cannot be opened or read, which check then
                        // rejects as a missing image.
                        byte[] originImageContent = image2byte(pathHead);
                        if (check(idCardNo, originImageContent)) {
                            // The dialog opened here is closed by mfaceOption2Observer on both a
                            // reply and an error.
                            Tools.showDialog(this);
                            appModel.faceRecogntionoption2(AppContext.mPackageByteArray, originImageContent, mfaceOption2Observer);
                        }

                    }

                    break;
            }
        }
    }

    /**
     * 检查数据
     *
     * @param idCardNo
     * @param file
     * @return
     */
    private boolean check(String idCardNo, byte[] file) {
        // The checks run in order and the first failure shows its own notice: no registered ID,
        // then a scanned number shorter than 15 characters, then a null or empty image.
        boolean loignCheckv = false;
        if (TextUtils.isEmpty(AppContext.idCardNo)) {
            Tools.showNotify(UIIdentityAuth.this, "未获取到注册身份信息");
        } else if (TextUtils.isEmpty(idCardNo) || idCardNo.length() < 15) {
            Tools.showNotify(UIIdentityAuth.this, getString(R.string.face_identify_auth_error_hint));
        } else if (file == null || file.length == 0) {
            Tools.showNotify(UIIdentityAuth.this, getString(R.string.face_identify_auth_error_hint1));
        } else {
            // The number matches if the registered ID contains any one of three windows that each
            // drop two characters: the last two, the first and the last, or the first two. For an
            // 18-character number each window is 16 characters long.
            int len = idCardNo.length();
            // 验证身份证是否扫描正确
            if (AppContext.idCardNo.contains(idCardNo.substring(0, len - 2))
                    || AppContext.idCardNo.contains(idCardNo.substring(1, len - 1))
                    || AppContext.idCardNo.contains(idCardNo.substring(2, len))) {
                loignCheckv = true;
            } else {
                Tools.showNotify(UIIdentityAuth.this, getString(R.string.face_identify_auth_error_hint));

            }
        }
        return loignCheckv;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; on FileNotFoundException or
     * IOException it prints the trace and returns null.
     */
    public byte[] image2byte(String path) {
        byte[] data = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(new File(path));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int numBytesRead = 0;
            while ((numBytesRead = input.read(buf)) != -1) {
                baos.write(buf, 0, numBytesRead);
            }
            data = baos.toByteArray();
            baos.close();
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Finishes this screen with a result for the caller: RESULT_OK with the new limit as "msg" on
     * code "0000", otherwise RESULT_CANCELED with the reason as "msg". The caller's own intent is
     * reused as the result intent.
     */
    private SimpleObserver<JSONEntity<FaceInfoBean>> mfaceOption2Observer = new SimpleObserver<JSONEntity<FaceInfoBean>>() {
        @Override
        public void onParse(JSONEntity<FaceInfoBean> response) {
            // Closes the dialog opened before the request, whatever the reply.
            Tools.closeDialog();
            Intent intent = getIntent();
            if (response != null) {
                AppLog.i("方案二返回的数据为＝＝＝" + response);
                String code = response.getCode();
                // Only code 0000 counts as success; any other code passes the server's msg back
                // with RESULT_CANCELED.
                if ("0000".equals(code)) {
                    // A null data object still gives RESULT_OK, with a null msg extra.
                    FaceInfoBean fb = response.getData();
                    // The caller shows "msg" as the new limit.
                    intent.putExtra("msg", fb == null ? null : fb.getLimitAmount());
                    setResult(RESULT_OK, intent);
                } else {// 抱错
                    intent.putExtra("msg", response.getMsg());
                    setResult(RESULT_CANCELED, intent);
                }
            } else {
                // A null reply is handled like a network error and gets the same message as
                // onError.
                intent.putExtra("msg", getString(R.string.face_recognition_fail_hint4));
                setResult(RESULT_CANCELED, intent);
            }
            // Every branch sets a result first, so the caller always gets one when this screen
            // closes.
            finish();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            Tools.closeDialog();
            Intent intent = getIntent();
            // Same failure text and result code as a null reply.
            intent.putExtra("msg", getString(R.string.face_recognition_fail_hint4));
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };
}

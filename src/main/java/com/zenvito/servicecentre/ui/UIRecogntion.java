/*
 * Runs face verification by one of two paths and shows the outcome on one screen. The start button
 * first requests camera and storage permission where needed, then launches a liveness check
 * through ChooseWay.ActivityCheck. Its byte package returns in onActivityResult and goes to the
 * server through CardInfoModel.faceRecogntionoption1, and mfaceOption1Observer turns the reply
 * into success, re-login or failure. A refused package sets isOption2Fail, so the next tap starts
 * the second path, UIIdentityAuth, whose result comes back under returnCode. Launching with the
 * "isFinish" extra set shows the finished state at once.
 */
package com.zenvito.servicecentre.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.cytalin.liveness.sample.utils.ChooseWay;

/**
 * 人脸识别
 */
public class UIRecogntion extends BaseActivity {

    @BindView(R.id.iv_face_image) ImageView mIvImg;
    @BindView(R.id.tv_face_fail_hint) TextView mTvHintTitle;
    @BindView(R.id.tv_face_hint_content) TextView mTvHintContent;
    @BindView(R.id.tv_face_start) TextView mTVStart;
    @BindView(R.id.tv_face_safe_hint) TextView mTvSafeHint;
    /**
     * Request code for UIIdentityAuth; onActivityResult matches it in both the OK and the CANCELED
     * branch.
     */
    private static final int returnCode = 10010;
    /**
     * Read from the launch intent, defaulting to false; when true, the start button is hidden, so
     * no check can be started from this screen.
     */
    private boolean isFinish;
    /**
     * Set when the server refuses the first path's liveness package, or the second path comes back
     * cancelled with data; from then on the start button opens UIIdentityAuth instead of the
     * liveness check.
     */
    private boolean isOption2Fail;
    private String originImageContent;
    /**
     * Last "msg" extra from UIIdentityAuth, passed to SucShow as the amount argument or to
     * FailShow as the reason.
     */
    private String showMsg;
    private CardInfoModel appModel;


    @Override public int layoutResId() {
        return R.layout.activity_face_recognition;
    }


    @Override public void initViews() {
        setTitle(R.string.face_recognition_title);
        isFinish = getIntent().getBooleanExtra("isFinish", false);
        if (isFinish) {
            mIvImg.setImageResource(R.drawable.img_face_yes);
            mTVStart.setVisibility(View.GONE);
            mTvHintContent.setVisibility(View.GONE);
            mTvSafeHint.setVisibility(View.GONE);

        }

        // onActivityResult calls appModel for the liveness package, so this must be set before any
        // result arrives.
        appModel = CardInfoModel.getInstance();
    }




    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Success state: amount is the format argument of face_recognition_suc, and the start button
     * is hidden so no retry is offered.
     */
    private void SucShow(String amount) {
        mIvImg.setImageResource(R.drawable.img_face_yes);
        mTVStart.setVisibility(View.GONE);
        mTvHintTitle.setVisibility(View.GONE);
        mTvHintContent.setText(getString(R.string.face_recognition_suc, amount));
        mTvHintContent.setTextColor(getResources().getColor(R.color._0096FF));
        mTvSafeHint.setVisibility(View.GONE);
    }

    /**
     * Failure state: the start button stays visible and is relabelled as a retry, and a null or
     * empty reason falls back to the default hint; isOption2Fail is left to the caller.
     */
    private void FailShow(String reason){
        mTvHintTitle.setVisibility(View.VISIBLE);
        mTVStart.setText(getString(R.string.face_recognition_redone));
        if(TextUtils.isEmpty(reason)){
            mTvHintContent.setText(getString(R.string.face_recognition_fail_hint));
        }else {
            mTvHintContent.setText(reason);
        }

    }

    @Override public void destroy() {

    }

    @OnClick({R.id.tv_face_start}) @Override public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_face_start:
                //方案二失败后，重新跳转UIIdentityAuth
                if (isOption2Fail) {
                    Intent intent = new Intent(this, UIIdentityAuth.class);
                    startActivityForResult(intent, returnCode);
                    return;
                }

                // Runtime permissions exist only from API 23, so on older versions the check is
                // launched directly.
                if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= 23) {
                    // The grant or denial arrives in onRequestPermissionsResult, which passes it
                    // to MPermissionUtils for this listener.
                    MPermissionUtils.requestPermissionsResult(this, 1, new String[] {
                            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
                    }, new MPermissionUtils.OnPermissionListener() {
                        @Override public void onPermissionGranted() {
                            ChooseWay.ActivityCheck(UIRecogntion.this);
                        }

                        @Override public void onPermissionDenied() {
                            Tools.showNotify(UIRecogntion.this, "相机未授权");
                        }
                    });
                } else {
                    ChooseWay.ActivityCheck(this);
                }

                break;
        }
    }


    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                     int[] grantResults) {
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than OK and CANCELED are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Liveness result: the package is stored in the static
                // AppContext.mPackageByteArray and the progress dialog opens before the upload;
                // onError closes it.
                case 30097:
                    if(data!=null){
                        //人脸识别方案一，活体检测成功,获取字节数组
                        AppContext.mPackageByteArray =
                                data.getByteArrayExtra("mPackageByteArray");
                        Tools.showDialog(this);
                        AppLog.info(
                                "getCustomerNo========" + AppContext.getCustomerNo());
                        // The login key is logged only as "***" when present, or as an empty
                        // string.
                        AppLog.info("getLoginKey==========" + (TextUtils.isEmpty(AppContext.getLoginKey()) ? "" : "***"));
                        appModel.faceRecogntionoption1(AppContext.mPackageByteArray,
                                mfaceOption1Observer);
                    }
                    break;
                case returnCode:
                    //人脸识别方案二，成功
                    if(data!=null){
                        showMsg=data.getStringExtra("msg");
                        SucShow(showMsg);
                    }
                    break;
                default:
                    break;
            }
        }else if(resultCode == Activity.RESULT_CANCELED){
            switch (requestCode){
                // A cancel with data shows the failure and switches the button to UIIdentityAuth;
                // a cancel with null data leaves both the screen and the flag unchanged.
                case returnCode:
                    //人脸识别方案二，失败
                    if(data!=null){
                        showMsg=data.getStringExtra("msg");
                        FailShow(showMsg);
                        isOption2Fail=true;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private SimpleObserver<JSONEntity<FaceInfoBean>> mfaceOption1Observer =
            new SimpleObserver<JSONEntity<FaceInfoBean>>() {

                @Override public void onParse(JSONEntity<FaceInfoBean> response) {
                    if (response!=null) {
                        AppLog.info("方案一返回的数据为＝＝＝" + response);
                        String code = response.getCode();
                        AppLog.info("方案一返回的数据为＝11＝＝" + code);
                        // Code "00" shows success with the limit amount from the reply data.
                        if ("00".equals(code)) {
                            AppLog.info("amount＝＝＝"+response.getData().getLimitAmount());

                            SucShow(response.getData().getLimitAmount());
                        } else if (TextUtils.equals(code, "9999")) {
                            Tools.reLogin(UIRecogntion.this);
                        } else {
                            // The flag is set before FailShow, so the retry button now opens
                            // UIIdentityAuth; an empty server msg shows the default hint.
                            isOption2Fail = true;
                            FailShow(response.getMsg());
                        }
                    }else {
                        // A null reply shows the default hint but leaves isOption2Fail unset, so a
                        // retry repeats the liveness check.
                        FailShow(getString(R.string.face_recognition_fail_hint));
                    }
                }

                @Override public void onError(Throwable e) {
                    super.onError(e);
                    // A transport error closes the dialog and shows the default hint without
                    // switching paths.
                    Tools.closeDialog();
                    AppLog.info("amount＝＝＝"+"onError  onError  onError  onError");
                    FailShow(getString(R.string.face_recognition_fail_hint));
                }
            };
}

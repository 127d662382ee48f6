/*
 * Shows the merchant's current limit and the status of the card and face checks, and links to the
 * card web page and to face recognition. On every resume it asks the CardInfoModel singleton for
 * the limit and statuses, and mgetInfoCall redraws the views from the reply. A tap on the face row
 * opens a hint dialog; its confirm button fetches the ID number through mgetIdObserver, which then
 * opens UIRecogntion with the face status kept in isFinish.
 */
package com.zenvito.servicecentre.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.CustomerLimitBean;
import com.zenvito.okhttp.responseBean.FaceInfoBean;
import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.responseBean.T0ProgressData;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppLog;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.model.CardInfoModel;
import com.zenvito.servicecentre.utils.Tools;

public class UIMyRights extends Activity implements View.OnClickListener {

    private TextView mTvAmount;
    private RelativeLayout mRlCardIdentify;
    private RelativeLayout mRlFaceIdentify;
    private TextView mTvCardIdentifyState;
    private TextView mTvFaceIdentifyState;
    private T0ProgressData t0ProgressData;
    /**
     * Taken from the launching intent's "url" extra and handed unchanged to UIADWebShow when the
     * card row is tapped.
     */
    private String url;
    private CardInfoModel model;
    /**
     * True once the last limit reply gave any face status other than "0". It is forwarded to
     * UIRecogntion and stays false until a reply arrives.
     */
    private boolean isFinish;
    /**
     * Panel shown only when the parsed limit is zero.
     */
    private LinearLayout mNoOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rights_new);
        initViews();

    }
    public void initViews() {
        mTvAmount = (TextView) findViewById(R.id.tv_my_limit);
        mRlCardIdentify = (RelativeLayout) findViewById(R.id.rl_card_identify);
        mRlFaceIdentify = (RelativeLayout) findViewById(R.id.rl_face_identify);
        mTvCardIdentifyState = (TextView) findViewById(R.id.tv_card_identify_state);
        mTvFaceIdentifyState = (TextView) findViewById(R.id.tv_face_identify_state);
        mNoOpen = (LinearLayout) findViewById(R.id.ll_product_no_open);
        findViewById(R.id.tv_header_left_btn).setOnClickListener(this);
        mRlCardIdentify.setOnClickListener(this);
        mRlFaceIdentify.setOnClickListener(this);

        t0ProgressData = (T0ProgressData) getIntent().getSerializableExtra("progressData");
        url = getIntent().getStringExtra("url");
        // Shared model instance. Both network calls in this screen go through it, and they report
        // back to the two observer fields.
        model = CardInfoModel.getInstance();


    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_header_left_btn:
                finish();
                break;
            case R.id.rl_card_identify://跳转到信用卡认证
                Intent intentCredit = new Intent(this, UIADWebShow.class);
                intentCredit.putExtra("url",url);
                startActivity(intentCredit);
                break;
            case R.id.rl_face_identify://跳转到人脸识别
                // This row accepts taps only while the face check is pending, because a finished
                // status turns its clickable flag off.
                showDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the limit and statuses are fetched again after
        // coming back from the card page or the recognition screen.
        model.getposCustLimit(mgetInfoCall);
    }

    /**
     * 获取额度，认证状态回调
     */
    private SimpleObserver<JSONEntity<CustomerLimitBean>> mgetInfoCall = new SimpleObserver<JSONEntity<CustomerLimitBean>>() {

        @Override
        public void onCompleted() {
            Tools.closeDialog();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // The views keep whatever they showed before the failure.
            Tools.showNotify(getApplicationContext(), "数据获取失败");
        }

        @Override
        public void onParse(JSONEntity<CustomerLimitBean> response) {
            // A code other than "00" or "9999", or a null response, changes nothing on screen.
            if (response != null && TextUtils.equals(response.getCode(), "00")) {//请求成功
                CustomerLimitBean bean = response.getData();
                // The amount is read back from the TextView below.
                mTvAmount.setText(bean.getCurrentLimit());

                // An amount of exactly zero, e.g. "0" or "0.00", shows the not-open panel, and so
                // does a blank or non-numeric limit.
                double limit;
                try {
                    limit = Double.parseDouble(Tools.s(mTvAmount));
                } catch (NumberFormatException e) {
                    limit = 0;
                }
                if (0 == limit) {//不开通
                    mNoOpen.setVisibility(View.VISIBLE);
                } else {
                    mNoOpen.setVisibility(View.GONE);
                }
                // Only the IC status decides the label: IC "0" shows "go auth" in red and IC "1"
                // shows "finished" in blue, whether CT is "0" or "1". For example, CT "1" with IC
                // "0" still reads "go auth". Any other value, such as "2" or null, leaves the
                // label as it was.
                if("0".equals(bean.getCreditCardCTAuthStatus()) && "0".equals(bean.getCreditCardICAuthStatus())){//磁条卡未认证,ic卡未认证  去认证
                    mTvCardIdentifyState.setText(getString(R.string.promotion_quota_go_auth));
                    mTvCardIdentifyState.setTextColor(getResources().getColor(R.color._FF1014));//设置待认证的文字颜色
                }else if("1".equals(bean.getCreditCardCTAuthStatus()) && "0".equals(bean.getCreditCardICAuthStatus())){//磁条卡已认证,ic卡未认证  去认证
                    mTvCardIdentifyState.setText(getString(R.string.promotion_quota_go_auth));
                    mTvCardIdentifyState.setTextColor(getResources().getColor(R.color._FF1014));//设置待认证的文字颜色
                }else if("0".equals(bean.getCreditCardCTAuthStatus()) && "1".equals(bean.getCreditCardICAuthStatus())){//磁条卡未认证,ic卡已认证  已完成
                    mTvCardIdentifyState.setText(getString(R.string.promotion_quota_finish));
                    mTvCardIdentifyState.setTextColor(getResources().getColor(R.color._0096FF));//设置已认证的文字颜色
                }else if("1".equals(bean.getCreditCardCTAuthStatus()) && "1".equals(bean.getCreditCardICAuthStatus())){//磁条卡已认证,ic卡已认证  已完成
                    mTvCardIdentifyState.setText(getString(R.string.promotion_quota_finish));
                    mTvCardIdentifyState.setTextColor(getResources().getColor(R.color._0096FF));//设置已认证的文字颜色
                }

                // Only "0" counts as pending. Every other value, null included, marks the face
                // check done and stops further taps on the row.
                if("0".equals(bean.getFaceRecAuthStatus())){//待认证
                    isFinish = false;
                    mTvFaceIdentifyState.setText(getString(R.string.promotion_quota_go_auth));
                    mTvFaceIdentifyState.setTextColor(getResources().getColor(R.color._FF1014));
                    mRlFaceIdentify.setClickable(true);
                }else{//已认证
                    isFinish = true;
                    mTvFaceIdentifyState.setText(getString(R.string.promotion_quota_finish));
                    mTvFaceIdentifyState.setTextColor(getResources().getColor(R.color._0096FF));
                    mRlFaceIdentify.setClickable(false);
                }

            } else if(response != null && TextUtils.equals(response.getCode(),"9999")) {
                // Expired session: login is requested again and this screen closes.
                Tools.reLogin(UIMyRights.this);
                finish();
            }
        }
    };

    /** 获取身份证号回调，结束后跳转到人脸识别 */
    private SimpleObserver<JSONEntity<FaceInfoBean>> mgetIdObserver = new SimpleObserver<JSONEntity<FaceInfoBean>>() {

        @Override
        public void onParse(JSONEntity<FaceInfoBean> response) {
            // The dialog is closed first, so it goes away on every parsed reply, including failed
            // ones.
            Tools.closeDialog();
            if (response != null) {
                AppLog.info("response===="+response);
                String code = response.getCode();

                // Only "0000" stores the ID number. On any other code, AppContext.idCardNo keeps
                // its previous value.
                if ("0000".equals(code)) {
                    String idNo = response.getObject().getIdNo();
                    AppContext.idCardNo = idNo;
                    AppLog.info("身份证号===="+AppContext.idCardNo);

                }

            }
            // The recognition screen opens whatever code came back.
            Intent intent = new Intent(UIMyRights.this, UIRecogntion.class);
            intent.putExtra("isFinish",isFinish);
                startActivity(intent);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            AppLog.error("e===="+e.getMessage());
            // A failed request still opens the recognition screen, with the same isFinish flag.
            Intent intent = new Intent(UIMyRights.this, UIRecogntion.class);
            intent.putExtra("isFinish",isFinish);
            startActivity(intent);
        }
    };


    /**
     * A new dialog is built on each tap. "Cancel" only dismisses it, and "confirm" dismisses it
     * and starts the ID-number request whose observer moves on to recognition.
     */
    private void showDialog(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE );
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View layout = inflater.inflate(R.layout.me_dialog_face_hint, null);
        dialog.addContentView(layout, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
        dialog.setCanceledOnTouchOutside(true); // 设置窗口外可点击

        layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The next screen opens from mgetIdObserver once this request ends, not from here.
                model.getIdCardNo(mgetIdObserver);
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

}

/*
 * Lists the customers passed in the intent and logs the user in as the one chosen. A choice
 * arrives as an EventBus Message with what 1 and a CustomerBean, delivered on the main thread
 * while the screen is registered through BaseActivity's hooks. It calls CardInfoModel.login with
 * the stored user name and that customer's number. A "00" code stores the customer fields in
 * AppContext and opens UINavi.
 */
package com.zenvito.servicecentre.ui.login;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvito.okhttp.responseBean.CustomerBean;
import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.responseBean.LoginBean;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.adptr.AdptLoginCustomer;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.model.CardInfoModel;
import com.zenvito.servicecentre.ui.UINavi;
import com.zenvito.servicecentre.utils.Tools;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Use:展示用户选择客户
 */
public class UIChooseCustomer extends BaseActivity {

    @BindView(R.id.rv_customer_list)
    RecyclerView mRvList;
    private AdptLoginCustomer mAdapter;
    private LoginBean mLoginBean;
    private CustomerBean mBean;

    @Override
    public int layoutResId() {
        return R.layout.activity_choose_customer;
    }

    @Override
    public void initViews() {
        setTitle(R.string.choose_customer);
        mVLine.setVisibility(View.VISIBLE);
        // Holds the serialized customer list under the key "list"; its contents are handed
        // unchanged to the adapter.
        ArrayList<CustomerBean> list = (ArrayList<CustomerBean>) getIntent().getSerializableExtra("list");
        mAdapter = new AdptLoginCustomer();
        mRvList.setLayoutManager(new LinearLayoutManager(mRvList.getContext()));
        mRvList.setAdapter(mAdapter);
        mAdapter.setCustomerList(list);
    }

    @Override
    protected void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message msg) {
        switch (msg.what) {
            // 选择了客户
            case 1:
                // Without a network the event is ignored after a notice, and no dialog is opened.
                if (!Tools.isNetAvail(this)) {
                    Tools.showNotify(this, getResources().getString(R.string.network_unused));
                    break;
                }
                mBean = (CustomerBean) msg.obj;
                // The dialog stays open until onParse closes it.
                Tools.showDialog(this);
                Tools.figureCount(UIChooseCustomer.this, "login_succ_event");
                CardInfoModel.getInstance().login(AppContext.getUserName(), mBean.customerNo, mLoginObserver);
                break;
        }
    }

    private SimpleObserver<JSONEntity<LoginBean>> mLoginObserver = new SimpleObserver<JSONEntity<LoginBean>>() {

        @Override
        public void onParse(JSONEntity<LoginBean> response) {
            Tools.closeDialog();
            // A null response closes the dialog and shows nothing.
            if (null != response) {
                if (!TextUtils.isEmpty(response.getCode())) {
                    // Only the code "00" counts as success; any other code shows the server's
                    // message, or a default text when that message is empty.
                    if (TextUtils.equals("00", response.getCode())) {
                        mLoginBean = response.getData();
                        loginSuccess(mLoginBean);
                    } else {
                        Tools.showNotify(UIChooseCustomer.this, TextUtils.isEmpty(response.getMsg()) ? "获取数据失败" : response.getMsg());
                    }
                } else {
                    Tools.showNotify(UIChooseCustomer.this, "获取数据失败");
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    };

    private void loginSuccess(LoginBean bean) {
        // All four fields must be non-empty before anything is stored; otherwise nothing is saved,
        // but UINavi is still opened below.
        if (null != bean && !TextUtils.isEmpty(bean.key_identify) && !TextUtils.isEmpty(bean.custType) && !TextUtils.isEmpty(bean.customerNo) && !TextUtils.isEmpty(bean.customerName)) {
            AppContext.setIdentifyKey(this, bean.key_identify);
            AppContext.setCustType(this, bean.custType);
            AppContext.setCustomerNo(this, bean.customerNo);
            AppContext.setCustomerName(this, bean.customerName);
            AppContext.setLoginStatus(this, true);
        }
        // Finishing removes this screen, so back from UINavi does not return to the customer list.
        startActivity(new Intent(this, UINavi.class));
        finish();
    }

    @OnClick({R.id.tv_header_left_btn})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The header's left button only closes this screen.
            case R.id.tv_header_left_btn:
                finish();
                break;
        }
    }
}

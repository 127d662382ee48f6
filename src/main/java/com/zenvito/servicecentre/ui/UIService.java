/*
 * Shows self-service entries in a grid and a banner image, loaded by SelfHelpPresenter with "FW",
 * which reports back through the ServieViewInterface callbacks onSuccess, onError and onTimeOut.
 * Pull-to-refresh reloads, and isRefresh keeps a second pull from starting another load before a
 * callback arrives. Tapping an entry adds customer and source parameters to its linkUrl and either
 * opens a page or shows the entry's prompt, depending on its status.
 */
package com.zenvito.servicecentre.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;

import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.adptr.SelfHelpAdapter;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.common.ServieViewInterface;
import com.zenvito.servicecentre.presenter.SelfHelpPresenter;
import com.zenvito.servicecentre.utils.Tools;
import com.zenvito.servicecentre.utils.vo.SelfHelpBean;
import com.zenvito.servicecentre.utils.vo.SelfHelpVo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自助服务界面
 */
public class UIService extends BaseActivity implements ServieViewInterface, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.tv_header_left_btn)
    TextView mLeftBtn;
    @BindView(R.id.activity_service_gridview)
    GridView gridView;
    @BindView(R.id.sub_self_fre)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.self_help_img)
    SimpleDraweeView simpleDraweeView;
    SelfHelpAdapter selfHelpAdapter;
    boolean isRefresh = false; //是否刷新状态
    /**
     * Replaced as a whole in onSuccess; the grid click handler reads entries from it by position.
     */
    List<SelfHelpBean> serviceList = new ArrayList<>();
    List<SelfHelpBean> bannerVoList = new ArrayList<>();

    @Override
    public int layoutResId() {
        return R.layout.activity_service;
    }

    @Override
    public void initViews() {
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("自助服务");

        mLeftBtn.setVisibility(View.GONE);
        selfHelpAdapter = new SelfHelpAdapter(this, serviceList);
        gridView.setAdapter(selfHelpAdapter);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a network nothing is opened or counted.
                if (!Tools.isNetAvail(UIService.this)) {
                    Tools.showNotify(UIService.this, UIService.this.getResources().getString(R.string.network_unused));
                    return;
                }
                if (serviceList != null && serviceList.size() > 0) {
                    // Each entry is counted under "service_" plus its abbreviation.
                    Tools.figureCount(UIService.this, "service_" + serviceList.get(position).abbreviation);
                    String url = serviceList.get(position).linkUrl;
                    // The separator depends on whether the link already has a query: "page"
                    // becomes "page?customerNo=…", while "page?a=1" becomes
                    // "page?a=1&customerNo=…"; openId is also the customer number.
                    if (!url.contains("?")) {
                        url = url + "?customerNo=" + AppContext.getCustomerNo() + "&openId=" + AppContext.getCustomerNo() + "&source=APP" + "&v=" + Tools.getRandom(4);
                    } else {
                        url = url + "&customerNo=" + AppContext.getCustomerNo() + "&openId=" + AppContext.getCustomerNo() + "&source=APP" + "&v=" + Tools.getRandom(4);
                    }

                    // Only "TRUE" opens a page, with "miaodaotie" going to UIMyRights and others
                    // to UIADWebShow; "SPARE" shows the entry's prompt, and any other status does
                    // nothing.
                    if ("TRUE".equals(serviceList.get(position).status)) {
                        if ("miaodaotie".equals(serviceList.get(position).abbreviation)) {
                            Intent intent = new Intent();
                            intent.setClass(UIService.this, UIMyRights.class);
                            intent.putExtra("url", url);
                            UIService.this.startActivity(intent);

                        } else {
                            Intent intent = new Intent();
                            intent.setClass(UIService.this, UIADWebShow.class);
                            intent.putExtra("url", url);
                            UIService.this.startActivity(intent);
                        }
                    } else if ("SPARE".equals(serviceList.get(position).status)) {
                        Tools.showNotify(serviceList.get((position)).prompt);
                    }
                }
            }
        });


        // The first load needs a network; it shows the progress dialog and creates the presenter
        // with this activity as its callback.
        if (!Tools.isNetAvail(this)) {
            Tools.showNotify(this, "无网络连接");
        } else {
            Tools.showDialog(this);
            new SelfHelpPresenter("FW", this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, not only the first open.
        Tools.figureCount(this, "enter_self_service");
    }

    //错误接口
    @Override
    public void onTimeOut(String errorCode, String errorMsg) {
        // Clearing isRefresh lets the next pull start a new load.
        isRefresh = false;
        mSwipeLayout.setRefreshing(false);
    }

    // 执行数据加载显示
    @Override
    public void onSuccess(SelfHelpVo selfHelpBean) {
        isRefresh = false;
        mSwipeLayout.setRefreshing(false);
        // An empty selfService list keeps the entries already shown; only the first "other" entry
        // supplies the banner, and with none the bundled banner image is used.
        if (selfHelpBean.selfService.size() > 0) {
            serviceList = selfHelpBean.selfService;
            selfHelpAdapter.setUiList(selfHelpBean.selfService);
        }
        if (selfHelpBean.other.size() > 0) {
            bannerVoList = selfHelpBean.other;
            simpleDraweeView.setImageURI(selfHelpBean.other.get(0).btnUrl);

        } else {
            simpleDraweeView.setImageResource(R.drawable.img_banner);
        }
    }

    // 请求错误信息处理
    @Override
    public void onError(String errorCode, String errorMsg) {
        // "9999" sends the user to log in again; other codes only end the refresh state.
        if ("9999".equals(errorCode)) {
            Tools.reLogin(this);
        } else {
            isRefresh = false;
            mSwipeLayout.setRefreshing(false);
        }

    }



    @Override
    public void onRefresh() {
        if (!Tools.isNetAvail(this)) {
            mSwipeLayout.setRefreshing(false);
            Tools.showNotify(this, "无网络连接");
        } else {
            // A pull while a load is pending starts nothing new; isRefresh is cleared by
            // onSuccess, onTimeOut and non-"9999" onError, and the first load in initViews does
            // not set it.
            if (!isRefresh) {
                new SelfHelpPresenter("FW", this, this);
                isRefresh = true;
            }
        }
    }
}

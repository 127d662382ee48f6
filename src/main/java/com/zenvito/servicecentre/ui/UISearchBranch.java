/*
 * Lets the user search bank branches by keyword for the bankCode and areaCode passed in the launch
 * intent, and returns the chosen branch to the caller. Each text edit sends ReqSubbranch through
 * MobileExtraserverModel, and SubbranchResObserver shows either a result list, a single-match hint
 * button or a no-match panel. A choice is written as branchesBank, cnapsNo and clearingBankCode
 * extras onto the launching intent and returned with RESULT_OK: a list item, the single-match
 * button, or the typed text as a custom branch. Cancel finishes without setting a result, so the
 * caller receives RESULT_CANCELED.
 */
package com.zenvito.servicecentre.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.adptr.AdptBankInfo;
import com.zenvito.servicecentre.model.MobileExtraserverModel;
import com.zenvito.servicecentre.utils.Tools;
import com.zenvito.servicecentre.utils.vo.BankName;
import com.zenvito.servicecentre.utils.vo.Subbranch;
import com.zenvito.servicecentre.utils.vo.SubbranchRes;
import com.zenvito.servicecentre.widget.ExpandableEditText;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 查询开户支行,自定义支行
 */

public class UISearchBranch extends Activity
        implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private ExpandableEditText mEtSearch;
    private TextView mTvCancel;
    private ListView mListView;
    private LinearLayout llPartNone;
    private TextView mTvHint;
    private Button mBtSure, mBtHint;
    /**
     * Backing list shared with mAdapter; it is cleared and refilled in place so the adapter sees
     * the change after notifyDataSetChanged.
     */
    private ArrayList<Subbranch> list = new ArrayList<>();
    private AdptBankInfo mAdapter;
    private MobileExtraserverModel mModel;
    private BankName banklist;
    private BankName mBankname;
    private String bankCode;
    private String areaCode;
    private String bankName;
    /**
     * CnapsNo and clen_code, with bankName, hold the last single-match reply and are returned by
     * the hint button.
     */
    private String CnapsNo;
    private String clen_code;
    /**
     * Branch requests are sent through this instance, set in onCreate before initViews.
     */
    private MobileExtraserverModel mMesModel;
    private Subscription search;    // the branch request last sent
    private String talkingDataHomeEvenTId="搜索支行";
    /**
     * Handles the branch search reply; an empty or null list clears the results and shows the
     * no-match panel, with only the custom branch to choose.
     */
    SimpleObserver<SubbranchRes> SubbranchResObserver=new SimpleObserver<SubbranchRes>() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
        @Override
        public void onParse(SubbranchRes subbranchRes) {
            List<Subbranch> mList=subbranchRes.data;
            if(mList!=null&&!mList.isEmpty()){
                // One result with a name is shown as a hint button naming it instead of a one-row
                // list; for example, a reply with one branch named X sets the button text from
                // search_on_result_hint with X, and a tap returns X with its code and clearing
                // bank code.
                if(mList.size()==1){
                    if(mList.get(0).name!=null){
                        bankName=mList.get(0).name;
                        CnapsNo=mList.get(0).code;
                        clen_code=mList.get(0).clearingBankCode;
                        // The list is hidden but not cleared here, so the adapter still holds the
                        // previous results.
                        mListView.setVisibility(View.GONE);
                        llPartNone.setVisibility(View.VISIBLE);
                        mBtHint.setVisibility(View.VISIBLE);
                        mBtHint.setText(getString(R.string.search_on_result_hint, bankName));
                    }else {
                        mListView.setVisibility(View.VISIBLE);
                        llPartNone.setVisibility(View.GONE);
                        list.clear();
                        list.addAll(mList);
                        mAdapter.notifyDataSetChanged();
                    }
                }else {
                    mListView.setVisibility(View.VISIBLE);
                    llPartNone.setVisibility(View.GONE);
                    list.clear();
                    list.addAll(mList);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mListView.setVisibility(View.GONE);
                llPartNone.setVisibility(View.VISIBLE);
                // The hint button is hidden so values left from an earlier single match cannot be
                // returned.
                mBtHint.setVisibility(View.GONE);
                list.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.me_activity_search_branch);
        mMesModel=MobileExtraserverModel.getInstance();
        initViews();
    }




    private void initViews() {
        mEtSearch = (ExpandableEditText) this.findViewById(R.id.et_search_branch_search);
        this.findViewById(R.id.tv_search_branch_cancel).setOnClickListener(this);
        mListView = (ListView) this.findViewById(R.id.ll_search_branch_city_list);
        llPartNone = (LinearLayout) this.findViewById(R.id.ll_search_branch_part);
        mTvHint = (TextView) this.findViewById(R.id.tv_search_branch_none_hint);
        mBtSure = (Button) this.findViewById(R.id.bt_search_branch_sure);
        mBtHint = (Button) this.findViewById(R.id.bt_search_branch_hint);
        mEtSearch.addTextChangedListener(this);
        bankCode = getIntent().getStringExtra("bankCode");
        areaCode = getIntent().getStringExtra("areaCode");
        // The adapter is given the same list object that the observer and onItemClick use.
        mAdapter = new AdptBankInfo(this, list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mModel = MobileExtraserverModel.getInstance();
        mBtSure.setOnClickListener(this);
        mBtHint.setOnClickListener(this);
    }

    /**
     * 请求支行
     * keyWord - 输入的查询支行关键词
     */
    private void ReqSubbranch(String bankCode, String keyWord, String areaCode){
        if (search != null) {
            search.unsubscribe();
        }
        search = mMesModel.ReqSubbranch(SubbranchResObserver,bankCode,keyWord,areaCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_branch_cancel:
                this.finish();
                break;
            case R.id.bt_search_branch_sure:
                // The launching intent is reused as the result, so its own extras such as bankCode
                // and areaCode go back with the choice.
                Intent intent = getIntent();
                // Custom branch: the typed text is sent as the branch name, with fixed cnapsNo and
                // clearingBankCode values in place of server codes.
                intent.putExtra("branchesBank", Tools.s(mEtSearch));
                intent.putExtra("cnapsNo", "123456");
                intent.putExtra("clearingBankCode", "自定义");
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
            case R.id.bt_search_branch_hint:
                Intent hintIntent = getIntent();
                hintIntent.putExtra("branchesBank", bankName);
                hintIntent.putExtra("cnapsNo", CnapsNo);
                hintIntent.putExtra("clearingBankCode", clen_code);
                setResult(Activity.RESULT_OK, hintIntent);
                this.finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each edit sends a new request and drops the reply to the one before, so a late reply cannot
     * overwrite a newer one.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ReqSubbranch(bankCode, Tools.s(mEtSearch), areaCode);
        // The no-match hint is rebuilt from the HTML in no_count_hint on every edit so that it
        // names the current keyword.
        mTvHint.setText(Html.fromHtml(getString(R.string.no_count_hint, Tools.s(mEtSearch))));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getIntent();
        // position indexes the adapter's backing list, so the returned values belong to the row
        // that was tapped.
        intent.putExtra("branchesBank", list.get(position).name);
        intent.putExtra("cnapsNo", list.get(position).code);
        intent.putExtra("clearingBankCode", list.get(position).clearingBankCode);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }
}

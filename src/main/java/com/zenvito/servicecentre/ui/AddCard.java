/*
 * Lets the user change the settlement card at one index of the shared list
 * AppContext.mTraceMyDebitCardRes.data; the index comes from the "wich" intent extra. initData
 * fills read-only fields from that entry. Three choices are then made: a bank from a popup picker
 * built from resource arrays, a province and city from a two-wheel popup whose cities are fetched
 * per province through MobileExtraserverModel, and a branch returned by UISearchBranch. Each
 * confirmed choice is written straight into the shared entry, so the list itself carries the
 * edits. Submission checks the form and sends the whole list with the index, and the result is
 * shown in a dialog.
 */
package com.zenvito.servicecentre.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.AppManager;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.model.MobileExtraserverModel;
import com.zenvito.servicecentre.utils.vo.BankBean;
import com.zenvito.servicecentre.utils.vo.CommiteCarsRes;
import com.zenvito.servicecentre.utils.vo.DebCars;
import com.zenvito.servicecentre.utils.vo.DialogListViewEntity;
import com.zenvito.servicecentre.utils.vo.ProgressBarForNet;
import com.zenvito.servicecentre.utils.vo.ProviceRes;
import com.zenvito.servicecentre.utils.vo.Province;
import com.zenvito.servicecentre.widget.DoubleSpinner;
import com.zenvito.servicecentre.widget.ScrollerObjectPicker;
import com.zenvito.servicecentre.widget.SingleSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddCard extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for starting UISearchBranch; onActivityResult handles only this code.
     */
    private static final int SUC_RQUES = 2002;
    private ProgressBarForNet bar;

    private EditText m_bk_nmss, m_put_no;

    private String txt_ProCache;

    private TextView m_open_nm, m_open_id, m_open_typ, m_open_bin, m_pt_nin, m_cle_bk, m_open_hank, m_proCtyTxt, m_dilg_confirm;

    private String[] bankCodes, bankNames;

    /**
     * Response code that onParse treats as a successful change; any other code shows the failure
     * dialog.
     */
    private final String NET_SUCESS_TG = "00";

    /**
     * Holds the same object as listCards.get(mSelctWitch), not a copy of it.
     */
    private DebCars catcheStoreDebCars;

    /**
     * bankCode is sent to the branch search and is checked before submission, where the value
     * "OTHER" blocks both. areaCode starts as the card's stored area and becomes the chosen city's
     * id once the province popup is confirmed.
     */
    private String clearingBankCode, branchesBank, cnapsNo, bankCode, areaCode, mProvince, mCity;

    private String mBankName;

    private Button m_change_cmit;

    /**
     * Step counter for onItemClick: at 0 a tap records a province, and only at 2 does a tap append
     * a city; proReq.onError resets it to 0.
     */
    private int cursor = 0;

    private volatile boolean canBeClik = true;

    private List<String> lis = new ArrayList<String>();

    private List<String> data = null;

    private volatile String cancheCarNo;

    private ImageView backTag, m_id_bc_rack, m_id_pro_rack, m_id_nin_rack;

    private ArrayList<BankBean> banklist = new ArrayList<>();
    private ArrayList<DialogListViewEntity> provinceList = new ArrayList<>();
    private List<Province> cityByCode = new ArrayList<>();
    private ScrollerObjectPicker mParentPicker, mSubPicker, mSinglePicker;
    private SingleSpinner mSinglechooser;
    private DoubleSpinner mDoubleChooser;
    private PopupWindow mSingleWindow, mDoubleWindow;
    /**
     * Set on every onResume and cleared by the first city response that arrives after it.
     */
    private boolean init;
    private AlertDialog dialog;

    /**
     * isFinishBranch becomes true only after UISearchBranch returns a branch whose clearing code
     * is not "自定义".
     */
    private boolean isFinishBranch, isFinishOpenBank, isFinishProvince;
    private ArrayList<DebCars> listCards;
    /**
     * Index into listCards, parsed from the "wich" string extra; a missing or non-numeric extra
     * makes Integer.valueOf throw NumberFormatException.
     */
    private int mSelctWitch;
    private ArrayAdapter<String> m_DlogAdapter;

    private MobileExtraserverModel mMesModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().putActivity(this);
        bar = new ProgressBarForNet(AddCard.this);
        setContentView(R.layout.me_add_card_info);
        mMesModel = MobileExtraserverModel.getInstance();
        // The order matters here: views must exist before the popups are wired, and initPopWindow
        // loads bankNames and bankCodes, which initData needs for the bank lookup.
        iniView();
        initPopWindow();
        initData();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        init = true;
    }

    /**
     * Builds both popups once. The bank wheel pairs names and codes by index from two string
     * arrays, and the province wheel pairs names and codes the same way. Each loop runs over the
     * name array, so it needs the matching code array to be at least as long, or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public void initPopWindow() {
        // 开户行选择
        View sigleView = LayoutInflater.from(this).inflate(R.layout.dialog_single_choose, null);
        // Full-screen and created without focus; setOutsideTouchable lets a touch outside close
        // it, and the finish and cancel labels close it through onClick.
        mSingleWindow = new PopupWindow(sigleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        mSingleWindow.setOutsideTouchable(true);
        sigleView.findViewById(R.id.tv_single_choose_finish).setOnClickListener(this);
        sigleView.findViewById(R.id.tv_single_choose_cancel).setOnClickListener(this);
        ((TextView) sigleView.findViewById(R.id.tv_single_choose_title)).setText("请选择开户行");
        mSinglechooser = (SingleSpinner) sigleView.findViewById(R.id.dp_date_picker);
        mSinglePicker = mSinglechooser.getChooser();
        bankNames = getResources().getStringArray(R.array.me_bank_array);
        bankCodes = getResources().getStringArray(R.array.bancks_code);
        // The same counter serves both loops below.
        int i;
        for (i = 0; i < bankNames.length; i++) {
            banklist.add(new BankBean(bankNames[i], bankCodes[i]));
        }
        mSinglePicker.setData(banklist);

        // 省市选择
        View doubleView = LayoutInflater.from(this).inflate(R.layout.dialog_double_choose, null);
        mDoubleWindow = new PopupWindow(doubleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        mDoubleWindow.setOutsideTouchable(true);
        doubleView.findViewById(R.id.tv_double_choose_finish).setOnClickListener(this);
        doubleView.findViewById(R.id.tv_double_choose_cancel).setOnClickListener(this);
        ((TextView) doubleView.findViewById(R.id.tv_double_choose_title)).setText("请选择开户省市");
        mDoubleChooser = (DoubleSpinner) doubleView.findViewById(R.id.dp_date_picker);
        mParentPicker = mDoubleChooser.getParentPicker();
        mSubPicker = mDoubleChooser.getSubPicker();
        String[] arrProvince = getResources().getStringArray(R.array.me_province_array);
        String[] arrProcode = getResources().getStringArray(R.array.me_province_code);
        for (i = 0; i < arrProvince.length; i++) {
            provinceList.add(new Province(arrProvince[i], arrProcode[i]));
        }
        mParentPicker.setData(provinceList);
        // Only the province wheel reacts to scrolling. The city and bank wheels have empty
        // listeners, and their choices are read with getSelected when finish is tapped.
        mParentPicker.setOnSelectListener(new ScrollerObjectPicker.OnSelectListener() {
            @Override
            public void endSelect(int index, String id, String text) {
                // Each settled province scroll fetches that province's cities, replacing the sub
                // picker's contents asynchronously; until they come, the old ones are gone.
                cityByCode.clear();
                mSubPicker.setData(cityByCode);
                reQueCitys(id);
            }

            @Override
            public void selecting(int index, String id, String text) {
            }
        });
        mSubPicker.setOnSelectListener(new ScrollerObjectPicker.OnSelectListener() {
            @Override
            public void endSelect(int index, String id, String text) {
            }

            @Override
            public void selecting(int index, String id, String text) {
            }
        });

        mSinglePicker.setOnSelectListener(new ScrollerObjectPicker.OnSelectListener() {
            @Override
            public void selecting(int index, String id, String text) {
            }

            @Override
            public void endSelect(int index, String id, String text) {
            }
        });
        mParentPicker.setDefault(0);
    }

    /**
     * Only binds views to fields and shows the back arrow; listeners are attached later in
     * initEvents.
     */
    private void iniView() {

        ((TextView) findViewById(R.id.main_head_title)).setText("变更结算卡");
        backTag = (ImageView) findViewById(R.id.main_head_back);
        backTag.setVisibility(View.VISIBLE);
        m_change_cmit = (Button) findViewById(R.id.change_cmit);
        m_open_nm = (TextView) findViewById(R.id.open_nm);// 户主姓名
        m_open_id = (TextView) findViewById(R.id.open_id);// 身份证号
        m_open_typ = (TextView) findViewById(R.id.open_typ);// 账户类型
        m_open_bin = (TextView) findViewById(R.id.open_bin);// 开户省市
        m_pt_nin = (TextView) findViewById(R.id.pt_nin);// 所属支行
        m_open_hank = (TextView) findViewById(R.id.open_hank);//支行号

        m_cle_bk = (TextView) findViewById(R.id.cle_bk);// 清算行号
        m_put_no = (EditText) findViewById(R.id.put_no);// 银行卡号

        m_bk_nmss = (EditText) findViewById(R.id.bk_nmss);// 银行名称
        m_change_cmit = (Button) findViewById(R.id.change_cmit);// 变更确认
        m_id_bc_rack = (ImageView) findViewById(R.id.id_bc_rack);// 开户行弹出
        m_id_pro_rack = (ImageView) findViewById(R.id.id_pro_rack);// 弹出省市
        m_id_nin_rack = (ImageView) findViewById(R.id.id_nin_rack); // 弹出支行
    }

    /**
     * 从内存中取出所选结算卡信息
     */
    private void initData() {
        mSelctWitch = Integer.valueOf(getIntent().getStringExtra("wich"));
        // The list is held by reference, so every later edit to listCards.get(mSelctWitch) changes
        // the shared data in AppContext.
        listCards = AppContext.mTraceMyDebitCardRes.data;
        catcheStoreDebCars = listCards.get(mSelctWitch);
        areaCode = listCards.get(mSelctWitch).areaCode;
        // 相关信息从mTraceMyDebitCardRes中获取
        m_open_nm.setText(listCards.get(mSelctWitch).cardholder);
        // Masks the ID number down to its first six and last four characters. For example, an
        // 18-character number shows 6 characters, seven asterisks, then 4 characters. The number
        // needs at least six characters, or substring throws.
        m_open_id.setText(listCards.get(mSelctWitch).idCardNo.substring(0, 6) + "*******"
                + listCards.get(mSelctWitch).idCardNo.substring(listCards.get(mSelctWitch).idCardNo.length() - 4));
        // Only the exact value "OPEN" gets the corporate-account label (对公账户); any other account
        // type is labelled personal (对私账户).
        if ((listCards.get(mSelctWitch).accountType).equals("OPEN")) {
            m_open_typ.setText("对公账户");
        } else {
            m_open_typ.setText("对私账户");
        }
        m_open_hank.setText(listCards.get(mSelctWitch).subbranchCode);
        cancheCarNo = listCards.get(mSelctWitch).cardNo;
        m_cle_bk.setText(listCards.get(mSelctWitch).clearingBankCode); // 清算行号
        // Maps the stored bank name to its code by position: bankNames holds names and bankCodes
        // holds codes at the same index. If no name matches, bankCode stays "OTHER", and both the
        // branch search and submission refuse that value.
        for (int i = 0; i < bankNames.length; i++) {
            // The stored name is trimmed before comparing, so "X " matches an array entry "X"; the
            // match is exact and case-sensitive.
            if ((listCards.get(mSelctWitch).bankName).toString().trim().equals(bankNames[i])) {
                bankCode = bankCodes[i];
                // The matched code is also written back into the card entry as bankNo.
                listCards.get(mSelctWitch).bankNo = bankCode;
                break;
            } else {
                bankCode = "OTHER";
            }
        }
    }

    /**
     * 提交变更请求
     */
    private void reqCommiteCard(ArrayList<DebCars> listCr) {

        // The spinner is shown here and hidden in both the onError and onParse callbacks of
        // cmitCarsObserver.
        bar.showCircleBar();
        // Sends the full list together with the selected index rather than the single card.
        mMesModel.reqCommiteCard(cmitCarsObserver, listCr, mSelctWitch);

    }

    /**
     * Receives the submit result. A code equal to NET_SUCESS_TG opens the success dialog; anything
     * else opens the failure dialog with the server's message.
     */
    SimpleObserver<CommiteCarsRes> cmitCarsObserver = new SimpleObserver<CommiteCarsRes>() {

        @Override
        public void onError(Throwable e) {
            bar.disShowCircleBar();
            super.onError(e);
        }

        @Override
        public void onParse(CommiteCarsRes commiteCarsRes) {
            bar.disShowCircleBar();
            if (commiteCarsRes.code.equals(NET_SUCESS_TG)) {
                bomArea("变更成功", "变更成功");
            } else {
                if (TextUtils.isEmpty(commiteCarsRes.msg)) {
                    // Falls back to a fixed failure text when the server sends no message, so the
                    // dialog never has an empty body.
                    commiteCarsRes.msg = "此次变更失败了";
                }
                bomArea("变更失败", commiteCarsRes.msg);
            }
        }
    };


    private void initEvents() {
        m_change_cmit.setOnClickListener(this);
        m_id_bc_rack.setOnClickListener(this);
        m_id_pro_rack.setOnClickListener(this);
        m_id_nin_rack.setOnClickListener(this);
        m_change_cmit.setOnClickListener(this);
        backTag.setOnClickListener(this);
        m_pt_nin.setOnClickListener(this);
        m_open_bin.setOnClickListener(this);
        m_bk_nmss.setOnClickListener(this);
    }

    /**
     * One dispatcher for every click: the page's fields and arrows, the finish and cancel labels
     * inside both popups, and the id_oktx button.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_double_choose_cancel:
                if (mDoubleWindow != null && mDoubleWindow.isShowing()) {
                    mDoubleWindow.dismiss();
                }
                break;
            case R.id.tv_double_choose_finish:
                // Finish waits for the chosen province's cities.
                if (mDoubleWindow != null && mDoubleWindow.isShowing() && !cityByCode.isEmpty()) {
                    mDoubleWindow.dismiss();
                    // 点击确定后保存省市
                    isFinishProvince = true;
                    // getSelected returns wheel positions, and these index provinceList and
                    // cityByCode directly. For example, province 3 with city 0 shows the two names
                    // joined with no separator and takes the city entry's id as areaCode.
                    provinceCode = mParentPicker.getSelected();
                    cityCode = mSubPicker.getSelected();
                    m_open_bin.setText(provinceList.get(provinceCode).getText() + cityByCode.get(cityCode).getText());
                    listCards.get(mSelctWitch).province = provinceList.get(provinceCode).getText();
                    listCards.get(mSelctWitch).city = cityByCode.get(cityCode).getText();
                    // This city id is what the branch search receives as areaCode.
                    areaCode = cityByCode.get(cityCode).getId();
                    mProvince = provinceList.get(provinceCode).getText();
                    mCity = cityByCode.get(cityCode).getText();
                }
                break;
            case R.id.tv_single_choose_cancel:
                if (mSingleWindow != null && mSingleWindow.isShowing()) {
                    mSingleWindow.dismiss();
                }
                break;
            case R.id.tv_single_choose_finish:
                if (mSingleWindow != null && mSingleWindow.isShowing()) {
                    mSingleWindow.dismiss();
                }
                // The picker position is read and stored even when the window was not showing, so
                // the current wheel entry is taken as the choice.
                int witchItem = mSinglePicker.getSelected();
                m_bk_nmss.setText(banklist.get(witchItem).getText());
                // Only the bank confirmed here goes into the selected card entry.
                bankCode = banklist.get(witchItem).getId();
                listCards.get(mSelctWitch).bankNo = bankCode;
                listCards.get(mSelctWitch).bankName = banklist.get(witchItem).getText();
                break;
            case R.id.main_head_back:
                finish();
                break;
            case R.id.bk_nmss:
                // Reloads the bank list and moves the wheel back to the first bank on every open,
                // so an earlier choice is not kept on the wheel. Tapping again while it is open
                // closes it instead.
                mSinglePicker.setData(banklist);
                mSinglePicker.setDefault(0);
                if (mSingleWindow != null && mSingleWindow.isShowing()) {
                    mSingleWindow.dismiss();
                } else {
                    mSingleWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.id_bc_rack:
                mSinglePicker.setData(banklist);
                mSinglePicker.setDefault(0);
                if (mSingleWindow != null && mSingleWindow.isShowing()) {
                    mSingleWindow.dismiss();
                } else {
                    mSingleWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
                break;
            // Tapping the field or its arrow toggles the province and city popup; the wheels keep
            // their last positions between opens.
            case R.id.open_bin:
                if (mDoubleWindow != null && mDoubleWindow.isShowing()) {
                    mDoubleWindow.dismiss();
                } else {
                    mDoubleWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.id_pro_rack:
                if (mDoubleWindow != null && mDoubleWindow.isShowing()) {
                    mDoubleWindow.dismiss();
                } else {
                    mDoubleWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.pt_nin:
                // Branch search needs both a bank name and a card number to be typed first; each
                // missing value gets its own toast.
                if (TextUtils.isEmpty(m_bk_nmss.getText().toString().trim())) {
                    Toast.makeText(AddCard.this, "开户行不能为空！", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(m_put_no.getText().toString().trim())) {
                    Toast.makeText(AddCard.this, "请填写结算卡卡号!", Toast.LENGTH_LONG).show();
                } else {
                    isFinishOpenBank = true;
                    isFinishProvince = true;
                    if (isFinishOpenBank && isFinishProvince) {
                        Intent intent = new Intent(AddCard.this, UISearchBranch.class);
                        // A bank not found in the resource list blocks the search. Otherwise
                        // bankCode and areaCode go to UISearchBranch, which answers through
                        // onActivityResult with SUC_RQUES.
                        if (bankCode.equals("OTHER")) {
                            Toast.makeText(this, "此银行不支持变更业务", Toast.LENGTH_SHORT).show();
                        } else if (bankCode.equals("OTHER")) {
                            Toast.makeText(this, "此银行不支持变更业务", Toast.LENGTH_SHORT).show();
                            String bNo = m_put_no.getText().toString().trim();
                            if (TextUtils.isEmpty(bNo)) {
                                Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String regs = "^([0-9]{16}|[0-9]{19})$";
                            if (match(regs, bNo)) {
                                bankCode = bNo;
                            } else {
                                Toast.makeText(this, "银行卡号不正确", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        } else {
                            intent.putExtra("bankCode", bankCode);
                            intent.putExtra("areaCode", areaCode);
                            startActivityForResult(intent, SUC_RQUES);
                        }
                    }
                }
                break;
            // Same checks and launch as tapping the branch field, except a toast also shows
            // bankCode before UISearchBranch starts.
            case R.id.id_nin_rack:
                if (TextUtils.isEmpty(m_bk_nmss.getText().toString().trim())) {
                    Toast.makeText(AddCard.this, "开户行不能为空！", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(m_put_no.getText().toString().trim())) {
                    Toast.makeText(AddCard.this, "请填写结算卡卡号!", Toast.LENGTH_LONG).show();
                } else {
                    isFinishOpenBank = true;
                    isFinishProvince = true;
                    if (isFinishOpenBank && isFinishProvince) {
                        Intent intent = new Intent(AddCard.this, UISearchBranch.class);
                        if (bankCode.equals("OTHER")) {
                            Toast.makeText(this, "此银行不支持变更业务", Toast.LENGTH_SHORT).show();
                        } else if (bankCode.equals("OTHER")) {
                            Toast.makeText(this, "此银行不支持变更业务", Toast.LENGTH_SHORT).show();
                            String bNo = m_put_no.getText().toString().trim();
                            if (TextUtils.isEmpty(bNo)) {
                                Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String reg2 = "^([0-9]{16}|[0-9]{19})$";
                            if (match(reg2, bNo)) {
                                bankCode = bNo;
                            } else {
                                Toast.makeText(this, "银行卡号不正确", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        } else {
                            Toast.makeText(getApplicationContext(), bankCode, Toast.LENGTH_SHORT).show();
                            intent.putExtra("bankCode", bankCode);
                            intent.putExtra("areaCode", areaCode);
                            startActivityForResult(intent, SUC_RQUES);
                        }
                    }
                }
                break;
            case R.id.change_cmit:
                // Checks run in order: card number present, exactly 16 or 19 digits, bank name,
                // province and city, then branch. Only the first failure is reported. For example,
                // a 17-digit number stops at the format check.
                if (TextUtils.isEmpty(m_put_no.getText().toString().trim())) {
                    Toast.makeText(AddCard.this, "结算卡号不能为空！", Toast.LENGTH_LONG).show();

                } else if (!match("^([0-9]{16}|[0-9]{19})$", m_put_no.getText().toString().trim())) {
                    Toast.makeText(this, "银行卡号不正确", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(m_bk_nmss.getText().toString().trim())) {
                    Toast.makeText(AddCard.this, "请选择开户行!", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(m_open_bin.getText().toString().trim())) {
                    Toast.makeText(AddCard.this, "请选择省市!", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(m_pt_nin.getText().toString().trim())) {
                    Toast.makeText(AddCard.this, "请选择支行!", Toast.LENGTH_LONG).show();
                } else {
                    // The new card number is stored in the shared entry before the "OTHER" check,
                    // so it stays in the list even when that check refuses the submit.
                    listCards.get(mSelctWitch).cardNo = m_put_no.getText().toString().trim();
                    if (bankCode.equals("OTHER")) {
                        Toast.makeText(this, "此银行不支持变更", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    reqCommiteCard(listCards);// 发变更请求
                }
                break;
            // Dismisses the dialog if it is showing, drops the reference, and copies m_proCtyTxt's
            // text into the province and city field.
            case R.id.id_oktx:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                m_open_bin.setText(m_proCtyTxt.getText());
                break;
        }

    }

    /**
     * msg decides what the positive button does and info is the dialog body. With msg "变更成功" the
     * button opens MyDebitCardsNew and finishes this screen; any other msg only closes the dialog.
     * The dialog is kept in the field so the id_oktx case can dismiss it.
     */
    private void bomArea(String msg, String info) {

        dialog = new AlertDialog.Builder(this).setTitle("结算卡变更结果").setMessage(info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (msg.equals("变更成功")) {
                            dialog.dismiss();
                            Intent intent = new Intent(AddCard.this, MyDebitCardsNew.class);
                            startActivity(intent);
                            finish();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();// 创建对话框
        dialog.show();
    }


    public void reqProvice() {
    }

    /**
     * List-tap handler driven by cursor. The first tap takes the province text from lis, shows it,
     * requests that province's cities and advances cursor to 1. A tap at cursor 2 appends the city
     * from data to the cached province text.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if (cursor == 0) {
            //开户省市
            cursor++;
            txt_ProCache = lis.get(position).toString().trim();
            m_proCtyTxt.setText(txt_ProCache);
            reQueCitys(txt_ProCache);
        }
        if (cursor == 2 && !TextUtils.isEmpty(txt_ProCache)) {
            m_proCtyTxt.setText(txt_ProCache + data.get(position));
        }

    }

    private List<Province> proDataList, cityDataList;
    private int provinceCode;
    private int cityCode;
    /**
     * City lookup callback shared by both province selection paths. On error it makes clicks
     * possible again and resets cursor. On success it replaces the city list's contents and resets
     * the city wheel to its first entry.
     */
    SimpleObserver<ProviceRes> proReq = new SimpleObserver<ProviceRes>() {
        @Override
        public void onError(Throwable e) {

            canBeClik = true;
            cursor = 0;
            super.onError(e);
        }

        @Override
        public void onParse(ProviceRes proviceRes) {
            // Refills the same list object the city wheel was given, then passes it again so the
            // wheel shows the new cities.
            cityByCode.clear();
            cityByCode.addAll(proviceRes.data);
            mSubPicker.setData(cityByCode);
            if (init) {
                init = false;
                mSubPicker.setDefault(0);
            } else {
                mSubPicker.setDefault(0);
            }
        }
    };

    /**
     * An empty parent code sends no request, so the city list stays as it was.
     */
    private void reQueCitys(String parentCode) {
        if (!TextUtils.isEmpty(parentCode)) {
            mMesModel.reqProvinceOrCitys(proReq, parentCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SUC_RQUES:
                // Extras are read only on RESULT_OK, so a cancelled search leaves the branch,
                // branch number and clearing number as they were.
                if (Activity.RESULT_OK == resultCode) {
                    branchesBank = data.getStringExtra("branchesBank"); // 支行名称
                    cnapsNo = data.getStringExtra("cnapsNo"); // 支行号
                    clearingBankCode = data.getStringExtra("clearingBankCode");// 清算行号
                    // A clearing code of "自定义" rejects the branch with a toast and stores nothing
                    // from this result.
                    if (clearingBankCode.equals("自定义")) {
                        Toast.makeText(AddCard.this, "所选此支行无效，请选择其他支行", Toast.LENGTH_LONG).show();
                    } else {
                        // The branch name, branch number and clearing number go both into the
                        // visible fields and into the shared card entry that is later submitted.
                        listCards.get(mSelctWitch).subbranch = branchesBank;
                        m_pt_nin.setText(branchesBank);
                        m_open_hank.setText(cnapsNo);
                        listCards.get(mSelctWitch).subbranchCode = cnapsNo;
                        m_cle_bk.setText(clearingBankCode);
                        listCards.get(mSelctWitch).clearingBankCode = clearingBankCode;
                        isFinishBranch = true;
                    }
                }
                break;
        }
    }

    /**
     * Compiles the pattern on each call. matches() must cover the whole string, so with the
     * card-number pattern "1234567890123456" (16 digits) passes and a 16-digit number with a
     * trailing space fails, which is why callers trim first.
     */
    private boolean match(String regex, String str) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
}

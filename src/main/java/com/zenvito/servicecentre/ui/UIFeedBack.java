/*
 * Feedback form. A text watcher swaps a gray submit button for a red one once text exists and
 * counts down the 500 characters left. Only the red button submits. It checks the network, a
 * pending request, the customer number, the trimmed text and the login key before calling
 * CardInfoModel.sendFeedback. The shared sending flag blocks repeat submits until the observer
 * gets an answer or an error. Code "9999" triggers a re-login, and "00" closes the form after its
 * message shows.
 */
package com.zenvito.servicecentre.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BasicActivity;
import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.model.CardInfoModel;
import com.zenvito.servicecentre.utils.Tools;
import com.umeng.analytics.MobclickAgent;

public class UIFeedBack extends BasicActivity implements View.OnClickListener {
	private EditText et_feedback;
	private TextView tv_text_num;
	private Button bt_submit_gray;
	private Button bt_submit_red;

	/**
	 * Set just before the request and cleared in both observer callbacks.
	 */
	private boolean sending = false;
	private String event_id = "feedback_page";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_header_title)).setText("意见反馈");
		Tools.figureCount(this, "load_mine_opinion_back");
		findViewById(R.id.v_header_line).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_header_left_btn).setOnClickListener(this);

		et_feedback = (EditText) findViewById(R.id.et_feedback);
		et_feedback.addTextChangedListener(new MyFeedBackChangeListener());
		et_feedback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The hint is cleared on the first touch and never restored. Returning false lets
				// the EditText still take focus and place the cursor.
				et_feedback.setHint("");
				return false;
			}
		});
		tv_text_num = (TextView) findViewById(R.id.tv_text_num);

		bt_submit_gray = (Button) findViewById(R.id.bt_submit_gray);
		// The gray button is shown at start. Its clicks reach onClick, but no case matches it, so
		// it does nothing.
		bt_submit_gray.setVisibility(View.VISIBLE);
		bt_submit_gray.setOnClickListener(this);
		bt_submit_red = (Button) findViewById(R.id.bt_submit_red);
		bt_submit_red.setOnClickListener(this);
	}

	private class MyFeedBackChangeListener implements TextWatcher {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			String strOpinion = s.toString();
			if (!TextUtils.isEmpty(strOpinion)) {
				bt_submit_gray.setVisibility(View.GONE);
				bt_submit_red.setVisibility(View.VISIBLE);
				int len = strOpinion.length();
				// 120 characters shows "剩余380字". Above 500, only a notice shows and the counter
				// keeps its last text.
				if (len <= 500) {
					len = 500 - len;
					tv_text_num.setText("剩余" + len + "字");
				} else {
					Tools.showNotify(UIFeedBack.this, "只可以输入500字哦");
				}
			} else {
				// This runs only for truly empty text. Spaces alone turn the red button on, but
				// sendData2Server trims them and stops at the empty-content check.
				bt_submit_gray.setVisibility(View.VISIBLE);
				bt_submit_red.setVisibility(View.GONE);
				tv_text_num.setText("剩余500字");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_left_btn:
			finish();
			break;
		case R.id.bt_submit_red:
			this.sendData2Server();
			break;
		}
	}

	
	private void sendData2Server() {
		// Every failed check shows a notice and returns before sending is set, so nothing waits on
		// an answer.
		if (!Tools.isNetAvail(this)) {
			Tools.showNotify(this, "请检查网络");
			return;
		}
		if (sending) {
			Tools.showNotify(this, "正在请求，请稍等");
			return;
		}
		String strCustomerNo = AppContext.getCustomerNo();
		if (TextUtils.isEmpty(strCustomerNo)) {
			Tools.showNotify(this, "意见反馈校验数据失败");
			return;
		}
		String strContent = et_feedback.getText().toString().trim();
		if (TextUtils.isEmpty(strContent)) {
			Tools.showNotify(this, "请输入您的意见");
			return;
		}
		String loginkey = AppContext.getLoginKey();
		if (TextUtils.isEmpty(loginkey)) {
			Tools.showNotify(this, "意见反馈校验数据失败");
			return;
		}
		// sending stays set until the answer comes, so a second press only shows the wait notice.
		sending = true;
		Tools.showDialog(this);
		CardInfoModel.getInstance().sendFeedback(strContent, mFeedbackObserver);
	}

	/**
	 * The loading dialog closes with the answer, whose message shows; a thank-you closes the screen.
	 */
	private SimpleObserver<JSONEntity> mFeedbackObserver = new SimpleObserver<JSONEntity>() {
		@Override
		public void onParse(JSONEntity response) {
			sending = false;
			// "9999" sends the user to log in with no message. Any other code shows the server
			// message, or a fallback when it is blank.
			if ("9999".equals(response.getCode())) {
				Tools.reLogin(UIFeedBack.this);
				return;
			}
			Tools.showNotify(UIFeedBack.this, TextUtils.isEmpty(response.getMsg()) ? "提交失败" : response.getMsg());
			if ("00".equals(response.getCode())) {
				finish();
			}
		}

		@Override
		public void onError(Throwable e) {
			super.onError(e);
			sending = false;
			Tools.showNotify(UIFeedBack.this, getString(R.string.network_request_error));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getLocalClassName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getLocalClassName());
		MobclickAgent.onPause(this);
	}
}

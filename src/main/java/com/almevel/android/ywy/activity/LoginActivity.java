/*
 * Shows a login form, rejects an empty user name or password after trimming, and otherwise posts
 * both to the base-info endpoint through the shared Volley queue while a progress dialog is up.
 * When MyReponseListener's check accepts the response, the parsed user is stored in MainHolder,
 * the user name is saved to preferences for restoreUserName to prefill next time, and MainActivity
 * replaces this screen. Volley errors go to MyErrorListener's default handling.
 */
package com.almevel.android.ywy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.R;
import com.almevel.android.ywy.pojo.BaseVO;
import com.almevel.android.ywy.pojo.UserVO;
import com.almevel.android.ywy.util.SPUtil;
import com.almevel.android.ywy.util.UICommonUtil;
import com.almevel.android.ywy.util.Util;
import com.almevel.android.ywy.view.RefreshDialog;
import com.almevel.android.ywy.volley.HttpConst;
import com.almevel.android.ywy.volley.JsonReqeust;
import com.almevel.android.ywy.volley.MyErrorListener;
import com.almevel.android.ywy.volley.MyReponseListener;
import com.almevel.android.ywy.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_name, et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		et_name = (EditText) findViewById(R.id.et_user_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.btn_login).setOnClickListener(this);
		// Must run after et_name is bound above, because it writes the saved name into that field.
		restoreUserName();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Both values are trimmed, so input of only spaces counts as empty and is rejected
			// here before any request or dialog is started.
			String userName = et_name.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(userName)) {
				UICommonUtil.showToast("用户名不能为空");
				break;
			} else if (TextUtils.isEmpty(pwd)) {
				UICommonUtil.showToast("密码不能为空");
				break;
			}
			// The success callback in login closes this dialog again.
			RefreshDialog.startProgressDialog(this, "登录中...");
			login(userName, pwd);
			break;
		default:
			break;
		}
	}

	private void restoreUserName() {
		String userName = SPUtil.getString("success_user_name");
		if (!TextUtils.isEmpty(userName)) {
			et_name.setText(userName);
		}
	}

	/**
	 * The LinkedHashMap keeps markingId ahead of markingpwd in the form, and the TypeToken makes
	 * the response parse as UserVO.
	 */
	private void login(final String userName, final String userPwd) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("markingId", userName);
		form.put("markingpwd", userPwd);
		JsonReqeust userloginReqeust = new JsonReqeust(HttpConst.BASEINFO, form,
				new TypeToken<UserVO>() {
				}.getType(), new MyReponseListener() {

					@Override
					public void onResponse(BaseVO response) {
						RefreshDialog.stopProgressDialog();
						// super.onMyResponse decides whether the response counts as a success;
						// only then is the cast to UserVO made and the session set up.
						if (super.onMyResponse(response)) {
							UserVO userVO = (UserVO) response;
							loginSuccess(userVO, userName, userPwd);
						}
					}
				}, new MyErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
					}
				}, true);
		// Without a network connection the cached response is used
		userloginReqeust.setIsGetDataFromCache(!Util
				.isConnectNet(MainHolder.instance().getBaseActivity()));
		MyVolley.addToRequestQueue(userloginReqeust, "");
	}

	private void loginSuccess(UserVO userVO, String userName, String userPwd) {
		MainHolder.instance().setUser(userVO);
		// restoreUserName reads this back under the same key, so the two key strings must stay
		// equal.
		SPUtil.setString("success_user_name", userName);
		// The password is not stored: this clears a copy that an earlier login saved.
		SPUtil.setString("success_user_pwd", "");
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing drops the login screen from the back stack, so Back from MainActivity does not
		// return here.
		this.finish();
	}
}

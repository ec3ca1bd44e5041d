/*
 * A password-change screen for the user held by MainHolder: it inflates its layout, binds three
 * password fields, a verification-code field, a strength meter and three clickable views, and
 * registers itself as their listener. Typing in the first new-password field re-rates strength
 * through afterTextChanged, which uses isInteger and specialSymbols. Confirm runs local checks in
 * a fixed order and only then calls updatePwd, which disables the button, posts the teacher id and
 * new password, and re-enables the button on the success and error paths. On error code "0" the
 * activity closes and the login screen opens.
 */
package com.almevel.android.ywy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.R;
import com.almevel.android.ywy.activity.LoginActivity;
import com.almevel.android.ywy.pojo.BaseVO;
import com.almevel.android.ywy.pojo.UserVO;
import com.almevel.android.ywy.util.UICommonUtil;
import com.almevel.android.ywy.util.Util;
import com.almevel.android.ywy.view.PwdStrengthView;
import com.almevel.android.ywy.view.ValidationCodeView;
import com.almevel.android.ywy.volley.HttpConst;
import com.almevel.android.ywy.volley.JsonReqeust;
import com.almevel.android.ywy.volley.MyErrorListener;
import com.almevel.android.ywy.volley.MyReponseListener;
import com.almevel.android.ywy.volley.MyVolley;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class UpdatePwdFragment extends Fragment implements TextWatcher, View.OnClickListener {

    /**
     * All view fields stay null until onCreateView has run initViews, so listeners and updatePwd
     * rely on the view having been created.
     */
    private EditText et_initial_pwd;
    private EditText et_new_pwd1;
    private EditText et_new_pwd2;
    private EditText et_erification_code;
    private PwdStrengthView pwdStrengthView;
    private ValidationCodeView codeView;
    private TextView confirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_pwd, container, false);
        initViews(view);

        return view;
    }

    /**
     * Only the first new-password field gets the text watcher, so the strength meter reflects that
     * field alone and never the confirmation field.
     */
    private void initViews(View rootView) {
        et_initial_pwd = (EditText) rootView.findViewById(R.id.et_initial_pwd);
        et_new_pwd1 = (EditText) rootView.findViewById(R.id.et_new_pwd1);
        et_new_pwd2 = (EditText) rootView.findViewById(R.id.et_new_pwd2);
        et_erification_code = (EditText) rootView.findViewById(R.id.et_erification_code);
        pwdStrengthView = (PwdStrengthView) rootView.findViewById(R.id.view_pwd_strength);
        codeView = (ValidationCodeView) rootView.findViewById(R.id.view_validation_code);
        confirm = (TextView) rootView.findViewById(R.id.pwd_confirm);

        et_new_pwd1.addTextChangedListener(this);
        confirm.setOnClickListener(this);
        rootView.findViewById(R.id.pwd_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_refresh_erification).setOnClickListener(this);

        // Starts at level 0, the same level afterTextChanged gives to anything shorter than 6
        // characters.
        pwdStrengthView.setStrength(0);
    }

    /**
     * 修改密码
     */
    private void updatePwd() {
        UserVO userServer = MainHolder.instance().getUser();

        // Only the teacher id and the trimmed new password are sent; the old password is checked
        // locally in onClick against the cached user. LinkedHashMap keeps the parameters in
        // insertion order.
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("teacherId", userServer.getTeacherId());
        paramsMap.put("markingpwd", et_new_pwd1.getText().toString().trim());

        JsonReqeust request = new JsonReqeust(HttpConst.ACCOUNTINFO, paramsMap, new TypeToken<BaseVO>() {
        }.getType(), new MyReponseListener() {
            @Override
            public void onResponse(BaseVO arg0) {

                // A fragment that has left its screen has no activity to show the answer on.
                if (super.onMyResponse(arg0) && getActivity() != null) {

                    confirm.setEnabled(true);
                    String errorCode = arg0.getErrorCode();
                    // Only "0" and "-1" show a message; any other error code leaves the screen as
                    // it is with the button re-enabled.
                    if ("0".equals(errorCode)) {

                        UICommonUtil.showToast(getActivity(), "修改成功!");
                        //只是简单的修改密码，跳转回登录界面登录
                        UpdatePwdFragment.this.getActivity().finish();//当前界面销毁
                        // finish() does not stop this method, so the same activity can still start
                        // LoginActivity after being told to finish.
                        UpdatePwdFragment.this.getActivity().startActivity(new Intent(UpdatePwdFragment.this.getActivity(), LoginActivity.class));//打开登录界面

                    } else if ("-1".equals(errorCode)) {

                        UICommonUtil.showToast(getActivity(), "修改失败!");
                    }
                }
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                super.onErrorResponse(arg0);

                // The error path also re-enables confirm, so the user can retry after a failed
                // request.
                confirm.setEnabled(true);
            }
        }, true);

        // With no network connection the request is told to read from cache instead.
        request.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.instance().getBaseActivity()));
        MyVolley.addToRequestQueue(request, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh_erification://刷新验证码
                codeView.refreshCode();
                break;
            case R.id.pwd_confirm://确定
                // Checks run in order and stop at the first failure with one toast: old password,
                // verification code (compared ignoring case), length of at least 6 after trimming,
                // no space, then both new fields equal.
                if (!et_initial_pwd.getText().toString().trim().equals(MainHolder.instance().getUser().getMarkingpwd())) {

                    UICommonUtil.showToast(getActivity(), "初始密码不正确!");

                } else if (!et_erification_code.getText().toString().trim().equalsIgnoreCase(codeView.getCodeString())) {

                    UICommonUtil.showToast(getActivity(), "验证码不正确!");

                } else if (et_new_pwd1.getText().toString().trim().length() < 6) {

                    UICommonUtil.showToast(getActivity(), "密码最少6位!");

                }else if(et_new_pwd1.getText().toString().trim().contains(" ")){
                    // trim only strips the ends, so this catches inner spaces, e.g. "abc def1"
                    // passes the length check but stops here.
                    UICommonUtil.showToast(getActivity(), "密码中不能包含空格!");
                } else if (!et_new_pwd1.getText().toString().trim().equals(et_new_pwd2.getText().toString().trim())) {

                    UICommonUtil.showToast(getActivity(), "两次输入的新密码不一致!");

                } else {

                    // Disabling confirm blocks a second submit until the response or error
                    // listener turns it back on.
                    confirm.setEnabled(false);
                    updatePwd();
                }
                break;
            case R.id.pwd_cancel://取消
                et_initial_pwd.setText("");
                // setText("") fires afterTextChanged on the watched field, which resets the
                // strength meter to 0.
                et_new_pwd1.setText("");
                et_new_pwd2.setText("");
                et_erification_code.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Maps the trimmed text to four levels: under 6 characters gives 0, all digits gives 1, any
     * listed symbol gives 3, otherwise 2. Examples: "12345" gives 0, "123456" gives 1, "abc_12"
     * gives 2 since '_' is not in the symbol class, "abc12!" gives 3. "-12345" also gives 1,
     * because BigInteger accepts a leading sign.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String password = s.toString().trim();

        int len = password.length();
        boolean isInt = isInteger(password);

        if (len < 6) {
            pwdStrengthView.setStrength(0);
        } else if (isInt) {
            pwdStrengthView.setStrength(1);
        } else {
            boolean is = specialSymbols(password);

            if (is) {
                pwdStrengthView.setStrength(3);
            } else {
                pwdStrengthView.setStrength(2);
            }
        }
    }

    /**
     * 判断字符串是否能解析为整数
     */
    public boolean isInteger(String str) {

        // BigInteger takes an optional sign and any number of digits, so long digit strings never
        // overflow; an empty string or any other character throws and yields false.
        boolean isInteger = true;

        try {
            new BigInteger(str);
        } catch (NumberFormatException e) {
            isInteger = false;
        }

        return isInteger;
    }

    /**
     * 判断是否含有特殊符号
     */
    public boolean specialSymbols(String str) {

        // One character class of ASCII and full-width punctuation; find() succeeds on any single
        // match anywhere. ASCII '-', '_', '"' and '\' are not in the class.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }
}

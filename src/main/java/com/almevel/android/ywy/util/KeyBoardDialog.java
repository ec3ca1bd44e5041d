/*
 * Shows a numeric keypad as a floating window added straight to the WindowManager and reports each
 * key to one listener as an int code. init sets up the window parameters, inflates and measures
 * the layout, wires the buttons and installs a touch handler that moves the window.
 * createFloatView and removeView add and remove that window, with isShow keeping the two calls in
 * step. onClick maps each button id to a code and passes it on.
 */
package com.almevel.android.ywy.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almevel.android.ywy.MyAppBase;
import com.almevel.android.ywy.R;

/**
 * 数字键盘浮层
 * 
 */
public class KeyBoardDialog implements View.OnClickListener {
    /**
     * Application context used for the WindowManager and for inflation.
     */
    private Context context;
    private Activity activity;

    private Button one_btn;
    private Button two_btn;
    private Button three_btn;
    private Button four_btn;
    private Button five_btn;
    private Button six_btn;
    private Button seven_btn;
    private Button eight_btn;
    private Button nine_btn;
    private Button zero_btn;
    private Button del_btn;
    private Button enter_btn;
    private Button dot_btn; // 小数点

    private TextView tv_id;

    private PopupWindow pop;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private LinearLayout mFloatLayout;
    private LinearLayout mFloatView;
    /**
     * True while the layout is attached to the WindowManager.
     */
    private boolean isShow;

    private keyBoardClickListener kbListener;

    public KeyBoardDialog(Activity context) {
        this.activity = context;
        this.context = context.getApplicationContext();
        init();
    }

    private void init() {
        mWindowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // 悬浮窗设置
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With right and bottom gravity, wmParams.x and y count inward from the right and bottom
        // edges, which is why onTouch subtracts from the screen size.
        wmParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_num_keyboard, null);
        mFloatView = (LinearLayout) mFloatLayout.findViewById(R.id.float_id);
        tv_id = (TextView) mFloatLayout.findViewById(R.id.tv_id);
        // Measured with no limits before the view is attached so getMeasuredWidth and
        // getMeasuredHeight already hold sizes when onTouch runs.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        initFloatView();
    
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("event", "getRawX "+event.getRawX());
                Log.i("event", "getMeasuredWidth "+mFloatView.getMeasuredWidth()/2);
                // Centres the keypad on the touch point horizontally, e.g. SCREEN_WIDTH 1080, rawX
                // 700, width 400 gives x = 1080 - 700 - 200 = 180, so the right edge is at 900 and
                // the centre at 700.
                wmParams.x = MyAppBase.SCREEN_WIDTH - (int)event.getRawX()-mFloatView.getMeasuredWidth()/2;
                // The same sum for height, minus 200 more, puts the keypad's centre 200 px below
                // the touch point.
                wmParams.y = MyAppBase.SCREEN_HEIGHT - (int)event.getRawY()-mFloatView.getMeasuredHeight()/2-200;
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                // Returning false leaves the event unconsumed, so the touch still reaches other
                // handlers.
                return false;
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initFloatView() {
        one_btn = (Button) mFloatLayout.findViewById(R.id.one_btn);
        two_btn = (Button) mFloatLayout.findViewById(R.id.two_btn);
        three_btn = (Button) mFloatLayout.findViewById(R.id.three_btn);
        four_btn = (Button) mFloatLayout.findViewById(R.id.four_btn);
        five_btn = (Button) mFloatLayout.findViewById(R.id.five_btn);
        six_btn = (Button) mFloatLayout.findViewById(R.id.six_btn);
        seven_btn = (Button) mFloatLayout.findViewById(R.id.seven_btn);
        eight_btn = (Button) mFloatLayout.findViewById(R.id.eight_btn);
        nine_btn = (Button) mFloatLayout.findViewById(R.id.nine_btn);
        zero_btn = (Button) mFloatLayout.findViewById(R.id.zero_btn);
        del_btn = (Button) mFloatLayout.findViewById(R.id.del_btn);
        enter_btn = (Button) mFloatLayout.findViewById(R.id.enter_btn);
        dot_btn = (Button) mFloatLayout.findViewById(R.id.dot_btn);
        one_btn.setOnClickListener(this);
        two_btn.setOnClickListener(this);
        three_btn.setOnClickListener(this);
        four_btn.setOnClickListener(this);
        five_btn.setOnClickListener(this);
        six_btn.setOnClickListener(this);
        seven_btn.setOnClickListener(this);
        eight_btn.setOnClickListener(this);
        nine_btn.setOnClickListener(this);
        zero_btn.setOnClickListener(this);
        del_btn.setOnClickListener(this);
        enter_btn.setOnClickListener(this);
        dot_btn.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    public void createFloatView() {
        // The isShow check stops the same layout from being added to the WindowManager twice.
        if (!isShow)
            mWindowManager.addView(mFloatLayout, wmParams);
        isShow = true;
    }

    public void removeView() {
        // Removing only when shown stops the removal of a view that is not attached.
        if (isShow)
            mWindowManager.removeView(mFloatLayout);
        isShow = false;
    }

    public interface keyBoardClickListener {
        /**
         * Digits pass as 0 to 9; 11 is delete, 12 is enter and 13 is the decimal point.
         */
        void click(int number);
    }

    public void setKbListener(keyBoardClickListener kbListener) {
        this.kbListener = kbListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, key presses are ignored.
        if (kbListener != null) {
            switch (v.getId()) {
            case R.id.seven_btn:
                kbListener.click(7);
                break;
            case R.id.eight_btn:
                kbListener.click(8);
                break;
            case R.id.nine_btn:
                kbListener.click(9);
                break;
            case R.id.four_btn:
                kbListener.click(4);
                break;
            case R.id.five_btn:
                kbListener.click(5);
                break;
            case R.id.six_btn:
                kbListener.click(6);
                break;
            case R.id.del_btn:
                kbListener.click(11);
                break;
            case R.id.one_btn:
                kbListener.click(1);
                break;
            case R.id.two_btn:
                kbListener.click(2);
                break;
            case R.id.three_btn:
                kbListener.click(3);
                break;
            case R.id.zero_btn:
                kbListener.click(0);
                break;
            case R.id.dot_btn:
                kbListener.click(13);
                break;
            case R.id.enter_btn:
                kbListener.click(12);
                break;
            default:
                break;
            }
        }
    }

}

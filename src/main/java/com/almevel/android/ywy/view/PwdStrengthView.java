/*
 * Shows a three-segment password strength bar. Each constructor inflates view_pwd_strength into
 * this layout and keeps the three segment views, and setStrength later recolours them. Levels 1 to
 * 3 turn that many segments yellow, counting from the low end, and leave the rest light grey. Any
 * other value greys out all three.
 */
package com.almevel.android.ywy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.almevel.android.ywy.R;

/**
 * @ClassName(类名): PwdStrengthView.java
 * @Description(描述): 密码安全强度
 */
public class PwdStrengthView extends LinearLayout {


    private View tv_low;
    private View tv_middle;
    private View tv_high;
    /**
     * Kept from whichever constructor ran, so that setStrength can look up colours from its
     * resources.
     */
    private Context context;


    public PwdStrengthView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public PwdStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);

    }

    public PwdStrengthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }


    /**
     * Every constructor ends here, so the three segment fields are set before setStrength can run.
     * Because inflate attaches the layout to this view and returns it, the lookups search the
     * newly added children.
     */
    private void initView(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_pwd_strength, this, true);
        tv_low = view.findViewById(R.id.pwd_strength_low);
        tv_middle = view.findViewById(R.id.pwd_strength_middle);
        tv_high = view.findViewById(R.id.pwd_strength_high);
    }

    /**
     * 设置密码安全强度
     *
     * @param strengthType 密码安全强度等级（1 低，2 中，3 高，其他为未设置）
     */
    public void setStrength(int strengthType) {
        // The level picks how many segments turn yellow, counted from the low one. For 2, low and
        // middle are yellow and high stays grey. Each case sets all three colours, so a lower
        // level after a higher one clears the segments above it.
        switch (strengthType) {
            case 1:
            /*低强度*/
                tv_low.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                tv_middle.setBackgroundColor(context.getResources().getColor(R.color.grey_light));
                tv_high.setBackgroundColor(context.getResources().getColor(R.color.grey_light));
                break;

            case 2:
            /*中强度*/
                tv_low.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                tv_middle.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                tv_high.setBackgroundColor(context.getResources().getColor(R.color.grey_light));
                break;

            case 3:
            /*高强度*/
                tv_low.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                tv_middle.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                tv_high.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                break;

            // Values such as 0, 4 or negatives also land here and grey out the whole bar.
            default:      //用于未经过验证强度，背景设置
                tv_low.setBackgroundColor(context.getResources().getColor(R.color.grey_light));
                tv_middle.setBackgroundColor(context.getResources().getColor(R.color.grey_light));
                tv_high.setBackgroundColor(context.getResources().getColor(R.color.grey_light));
                break;
        }
    }

}

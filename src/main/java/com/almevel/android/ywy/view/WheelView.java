/*
 * Shows a list of strings as rows of height unitHeight, with the row at index selected centered
 * between two lines in its own size and color. A vertical drag moves selected by whole rows,
 * counted from where the finger went down. It calls OnSelectListener.selecting on each change, and
 * endSelect when the gesture ends on a different row. setData, resetData and setDefault change the
 * list or index without calling the listener. Width follows the widest text, so setData also
 * requests a new layout.
 */
package com.almevel.android.ywy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.almevel.android.ywy.R;

import java.util.ArrayList;

/**
 * 滚轮选择：竖直排列的文字，中间一行为选中项；上下拖动按整行移动选中项。
 */
public class WheelView extends View {

    public interface OnSelectListener {
        /** 拖动结束（手指抬起）且选中项变了 */
        void endSelect(int id, String text);

        /** 拖动中选中项变了 */
        void selecting(int id, String text);
    }

    /**
     * Always a private copy and never null, so later changes to the caller's list do not reach the
     * view.
     */
    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    private OnSelectListener listener;

    private int normalTextColor, selectedTextColor, lineColor;
    private float normalTextSize, selectedTextSize, lineHeight;
    private int unitHeight; // 一行的高度
    private int itemNumber; // 显示的行数
    private boolean isEnable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set on ACTION_DOWN; every move is measured from this point, not from the previous move.
     */
    private float downY;
    private int downSelected;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        normalTextColor = a.getColor(R.styleable.WheelView_normalTextColor, 0xFF888888);
        normalTextSize = a.getDimension(R.styleable.WheelView_normalTextSize, sp(14));
        selectedTextColor = a.getColor(R.styleable.WheelView_selectedTextColor, 0xFF000000);
        selectedTextSize = a.getDimension(R.styleable.WheelView_selectedTextSize, sp(18));
        unitHeight = a.getDimensionPixelSize(R.styleable.WheelView_unitHight, (int) sp(40));
        itemNumber = a.getInt(R.styleable.WheelView_itemNumber, 5);
        lineColor = a.getColor(R.styleable.WheelView_lineColor, 0xFF888888);
        lineHeight = a.getDimension(R.styleable.WheelView_lineHeight, 1);
        isEnable = a.getBoolean(R.styleable.WheelView_isEnable, true);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /** 新数据，选中第一项 */
    public void setData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : new ArrayList<>(data);
        selected = 0;
        requestLayout();
        invalidate();
    }

    /** 换数据，选中项位置不变（超出时取最后一项） */
    public void resetData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : new ArrayList<>(data);
        // With an empty list, size − 1 is −1, and the outer max brings selected back to 0.
        selected = Math.max(0, Math.min(selected, this.data.size() - 1));
        invalidate();
    }

    /** 选中第 index 项，不通知监听；超出范围时不变 */
    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public String getSelectedText() {
        return selected < data.size() ? data.get(selected) : "";
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the down event unhandled, so the view gets none of that gesture's
        // later events.
        if (!isEnable || data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            downSelected = selected;
            break;
        case MotionEvent.ACTION_MOVE:
            // 手指向上拖，后面的项移到中间
            int index = downSelected - Math.round((event.getY() - downY) / unitHeight);
            index = Math.max(0, Math.min(index, data.size() - 1));
            if (index != selected) {
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.selecting(selected, getSelectedText());
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Compares with the row at touch-down, so a drag that leaves the start row and returns
            // to it calls selecting twice but not endSelect.
            if (selected != downSelected && listener != null) {
                listener.endSelect(selected, getSelectedText());
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The paint is shared with onDraw, which leaves whatever size it used last, so the size is
        // set before measuring.
        paint.setTextSize(selectedTextSize);
        float width = 0;
        for (String text : data) {
            width = Math.max(width, paint.measureText(text));
        }
        // Height is itemNumber rows, e.g. 5 rows of 40px give 200px; width is the widest text plus
        // horizontal padding.
        setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemNumber * unitHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // Puts the selected row across centerY ± unitHeight/2; e.g. height 200, unitHeight 40
            // and selected 3 put row 3's top at 80 and row 0's at −40.
            float top = centerY + (i - selected - 0.5f) * unitHeight;
            // Skips rows wholly outside the view; row 0 above just touches the top edge, so it is
            // still drawn.
            if (top + unitHeight < 0 || top > getHeight()) {
                continue;
            }
            paint.setColor(i == selected ? selectedTextColor : normalTextColor);
            paint.setTextSize(i == selected ? selectedTextSize : normalTextSize);
            // 文字在行内竖直居中
            canvas.drawText(data.get(i), x, top + unitHeight / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(lineColor);
        // Two bands of lineHeight pixels, each inside the selected row's top or bottom edge.
        canvas.drawRect(0, centerY - unitHeight / 2f, getWidth(), centerY - unitHeight / 2f + lineHeight, paint);
        canvas.drawRect(0, centerY + unitHeight / 2f - lineHeight, getWidth(), centerY + unitHeight / 2f, paint);
    }
}

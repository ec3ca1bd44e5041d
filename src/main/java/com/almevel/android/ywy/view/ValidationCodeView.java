/*
 * Builds a code of codeCount characters from CHARS, on construction and on refreshCode. It paints
 * the code on a light gray background, with each character in its own dark color, position and
 * tilt, and crosses it with lighter lines. onDraw picks new colors, offsets, angles and lines on
 * every redraw. The text that getCodeString returns changes only through refreshCode.
 */
package com.almevel.android.ywy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.almevel.android.ywy.R;

import java.util.Random;

/**
 * 验证码：随机的字母和数字（个数 codeCount，字号 textSize），带几条干扰线
 */
public class ValidationCodeView extends View {

    /** 去掉了容易看混的 0 O o 1 I l */
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz";
    private static final int LINES = 4;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int codeCount;
    private String code;

    public ValidationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeStyle);
        // Without these attributes the code has 4 characters, and the text is 24sp converted to
        // pixels for this screen.
        codeCount = a.getInt(R.styleable.VerificationCodeStyle_codeCount, 4);
        paint.setTextSize(a.getDimension(R.styleable.VerificationCodeStyle_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics())));
        a.recycle();
        paint.setFakeBoldText(true);
        code = newCode();
    }

    /** 换一个验证码并重画 */
    public void refreshCode() {
        code = newCode();
        invalidate();
    }

    /** 当前显示的验证码 */
    public String getCodeString() {
        return code;
    }

    /**
     * Characters are picked independently, so repeats can occur; a codeCount of 0 gives an empty
     * code.
     */
    private String newCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codeCount; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = paint.getTextSize();
        // e.g. 24px text and 4 characters ask for 120px width and 38px height (24 × 1.6,
        // truncated), each plus padding.
        int w = (int) (size * (codeCount + 1)) + getPaddingLeft() + getPaddingRight();
        int h = (int) (size * 1.6f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.rgb(235, 235, 235));
        float step = (float) w / (codeCount + 1);
        // ascent is negative, so this baseline puts the middle of the text box on the view's
        // vertical center.
        float baseline = (h - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor(0));
            // e.g. w = 120 and 4 characters give step 24, so the first character starts between x
            // = 12 and 24; y moves by up to h/10 either way.
            float x = step * (i + 0.5f) + random.nextFloat() * step / 2;
            float y = baseline + (random.nextFloat() - 0.5f) * h / 5;
            canvas.save();
            // Each tilt, from −15 to +15 degrees, turns about the character's own origin, and
            // save/restore stops it carrying over to the next character.
            canvas.rotate(random.nextInt(31) - 15, x, y);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(randomColor(120));
            canvas.drawLine(random.nextInt(w + 1), random.nextInt(h + 1), random.nextInt(w + 1), random.nextInt(h + 1), paint);
        }
    }

    /** 文字用深色（from 0），干扰线用浅一些的颜色 */
    private int randomColor(int from) {
        // from 0 gives channels 0 to 99; from 120 gives 120 to 219.
        return Color.rgb(from + random.nextInt(100), from + random.nextInt(100), from + random.nextInt(100));
    }
}

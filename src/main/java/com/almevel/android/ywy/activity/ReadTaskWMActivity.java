/*
 * Runs a marking screen where a HandwriterView drawing layer sits over a paper image inside a
 * movable board, with a top bar (back, undo, redo, clear, special paper, refresh) and a bottom
 * tool row (drag, colour, size, pen, eraser). Clicks from both bars and from the special-paper
 * dialog's items all reach the single onClick switch, which either forwards them to the drawing
 * view or opens a dialog. Colour and width choices are applied to the view and also stored through
 * SPUtils. The drawing view posts to mHandler so the undo and redo icons track its history. A
 * two-finger drag shifts the board vertically, and a scoring panel can be built as a floating
 * WindowManager window that follows touches.
 */
package com.almevel.android.ywy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almevel.android.ywy.R;
import com.almevel.android.ywy.util.SPUtils;
import com.almevel.android.ywy.util.UICommonDialogUtil;
import com.almevel.android.ywy.util.whiteboard.ColorPicker;
import com.almevel.android.ywy.util.whiteboard.HandwriterView;
import com.almevel.android.ywy.view.Panel;

import java.util.Arrays;
import java.util.List;

/**
 * 阅卷界面电子白板右侧布局
 */
@Deprecated
public class ReadTaskWMActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Holds this activity so anonymous listeners can pass it as the Context for preferences,
	 * dialogs and toasts.
	 */
	private Activity activity;

	private RelativeLayout top_layout;// 顶部布局
	private TextView back_tv;// 返回
	private TextView revoke_tv;// 撤销
	private TextView recovery_tv;// 重做
	private TextView cancel_tv;// 清空
	private TextView special_tv;// 顶部特殊卷提示
	private TextView refresh_tv;// 刷新

	private LinearLayout tool_layout;// 底部工具栏布局
	private RadioButton drag_tv;// 拖拽工具
	private RadioButton color_tv;// 画笔颜色工具
	private RadioButton size_tv;// 画笔大小工具
	private RadioButton pen_tv;// 画笔工具
	private RadioButton eraser_tv;// 橡皮擦工具

	private FrameLayout board_layout;// 板块布局
	private ImageView screen_iv;// 试卷图片
	private FrameLayout screen_layout;// 电子白板布局
	/**
	 * Created in initUI with mHandler, so mHandler must already exist when initUI runs.
	 */
	private HandwriterView drawView;
	/**
	 * Any message, whatever its content, makes setUndoState re-read canUndo and canRedo.
	 */
	private Handler mHandler;

	/** 画笔粗细选中标志 */
	private int inPenWidthFlag = 0;
	/**
	 * Side length in pixels of the square colour swatch, used for both width and height in
	 * setSize.
	 */
	private int inPenColorBlockSize = 64;// 画笔颜色显示大小

	/**
	 * Replaced by every showSpecialDialog call; the special-item cases in onClick dismiss
	 * whichever instance was shown last.
	 */
	private Dialog dialog;// 特殊卷弹出框

	// 底部电子评分条
	private TextView subject_name_tv;// 科目
	private TextView name_tv;// 姓名
	private TextView no_tv;// 准考证号
	private TextView num_tv;// 份数
	private TextView speed_tv;// 进度
	private ListView scroce_listview;// 评分Listview
	private Button save_btn;// 保存按钮

	private LinearLayout content_layout;// 评分板块布局

	private WindowManager mWindowManager;

	/**
	 * mX and mY anchor a two-finger drag; every non-move event resets them, and a value of 0 is
	 * read as unset.
	 */
	private int mX;
	private int mY;
	/**
	 * Built by initWindowManager and then mutated in place by the panel's touch listener before
	 * each updateViewLayout.
	 */
	private WindowManager.LayoutParams wmParams;

	/**
	 * Non-null only after initDialogView has added it to the window manager, which is how
	 * onDestroy decides whether to remove it.
	 */
	private LinearLayout mFloatLayout;

	/**
	 * Both bar heights stay 0 until the window first gains focus, so until then the drag clamp
	 * uses half the full screen height.
	 */
	private int topHeight = 0;
	private int toolHeight = 0;
	/**
	 * Taken from the default display in onCreate; used by the drag clamp and the floating panel's
	 * x position.
	 */
	private int SCREEN_HEIGHT = 0;// 屏幕高
	private int SCREEN_WIDTH = 0;// 屏幕宽

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_task_right_panel);
		activity = ReadTaskWMActivity.this;

		// Built before initUI because the HandwriterView constructor receives this handler.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				setUndoState();
			}
		};

		initUI();

		// Screen size is read after initUI; only touch handlers use it, and they cannot run before
		// onCreate returns.
		WindowManager manage = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manage.getDefaultDisplay();
		SCREEN_HEIGHT = display.getHeight();
		SCREEN_WIDTH = display.getWidth();

		Panel panel = (Panel) findViewById(R.id.rightPanel);

		// Binds the scoring views from the activity layout; initDialogView later points these same
		// fields at views in the floating panel.
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		subject_name_tv = (TextView) findViewById(R.id.subject_name_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		no_tv = (TextView) findViewById(R.id.no_tv);
		num_tv = (TextView) findViewById(R.id.num_tv);
		speed_tv = (TextView) findViewById(R.id.speed_tv);
		scroce_listview = (ListView) findViewById(R.id.scroce_listview);
		save_btn = (Button) findViewById(R.id.save_btn);

		ScoreAdapter adapter = new ScoreAdapter();
		scroce_listview.setAdapter(adapter);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Read here rather than in onCreate because views report a height of 0 before their
			// first layout pass; each focus gain measures again.
			toolHeight = tool_layout.getHeight();
			topHeight = top_layout.getHeight();
		}
	}

	/**
	 * 初始化View
	 */
	private void initUI() {
		board_layout = (FrameLayout) findViewById(R.id.board_layout);

		tool_layout = (LinearLayout) findViewById(R.id.tool_layout);
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		screen_iv = (ImageView) findViewById(R.id.screen_iv);
		screen_iv.setImageResource(R.drawable.test);
		back_tv = (TextView) findViewById(R.id.back_tv);
		revoke_tv = (TextView) findViewById(R.id.revoke_tv);
		recovery_tv = (TextView) findViewById(R.id.recovery_tv);
		cancel_tv = (TextView) findViewById(R.id.cancel_tv);
		special_tv = (TextView) findViewById(R.id.special_tv);
		refresh_tv = (TextView) findViewById(R.id.refresh_tv);
		drag_tv = (RadioButton) findViewById(R.id.drag_tv);
		color_tv = (RadioButton) findViewById(R.id.color_tv);
		size_tv = (RadioButton) findViewById(R.id.size_tv);
		pen_tv = (RadioButton) findViewById(R.id.pen_tv);
		eraser_tv = (RadioButton) findViewById(R.id.eraser_tv);
		screen_layout = (FrameLayout) findViewById(R.id.screen_layout);
		// The drawing layer is stacked over the paper image inside screen_layout, so strokes are
		// drawn on top of it.
		drawView = new HandwriterView(this, mHandler);
		screen_layout.addView(drawView);
		// Sets the icons once for an empty history, before any stroke has posted to mHandler.
		setUndoState(); // 设置上一步,下一步状态
		initListener();
	}

	/**
	 * 设置监听事件
	 */
	private void initListener() {
		back_tv.setOnClickListener(this);
		revoke_tv.setOnClickListener(this);
		recovery_tv.setOnClickListener(this);
		cancel_tv.setOnClickListener(this);
		special_tv.setOnClickListener(this);
		refresh_tv.setOnClickListener(this);
		drag_tv.setOnClickListener(this);
		color_tv.setOnClickListener(this);
		size_tv.setOnClickListener(this);
		pen_tv.setOnClickListener(this);
		eraser_tv.setOnClickListener(this);
	}

	/**
	 * 选择颜色Dialog
	 */
	private void showColorDialog(final RadioButton radioButton) {
		// The picker always opens on red, whatever colour was saved before.
		ColorPicker colorpicker = new ColorPicker(activity, Color.RED,
				getString(R.string.hint_brush_color),
				new ColorPicker.OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						// 保存所选颜色至SharedPrefernces
						SPUtils.setSharedIntData(activity, "inPenColor", color);
						drawView.setPenColor(color);

						// 点击按钮更换画笔图标背景色
						GradientDrawable colorBlock = new GradientDrawable();
						colorBlock.setColor(color);
						colorBlock.setCornerRadius(10);
						colorBlock.setSize(inPenColorBlockSize,
								inPenColorBlockSize);
						radioButton.setCompoundDrawablesWithIntrinsicBounds(
								null, colorBlock, null, null);
					}
				});
		colorpicker.show();
		// Runs right after show rather than after a choice, so the view is back in pen mode
		// whether or not a colour is picked.
		setPaintSelect();
	}

	/**
	 * 清屏Dialog
	 */
	private void showCleanDialog() {
		// Both buttons return the view to pen mode; only the positive one clears the strokes.
		UICommonDialogUtil
				.showDialog(activity, getString(R.string.dialog_title),
						getString(R.string.hint_clear_all),
						getString(R.string.dialog_button_yes),
						getString(R.string.dialog_button_no),
						new UICommonDialogUtil.PositiveButtonClickListener() {

							@Override
							public void setPositiveButton(
									DialogInterface dialog, int which) {
								drawView.clear();
								setPaintSelect();
							}
						}, new UICommonDialogUtil.NegativeButtonClickListener() {

							@Override
							public void setNegativeButton(
									DialogInterface dialog, int which) {
								setPaintSelect();
								dialog.dismiss();
							}
						});
	}

	/**
	 * 画笔粗细Dialog
	 */
	private void showSizeDialog(final RadioButton radioButton) {
		// Entries are widths written as decimal text; parseInt below throws NumberFormatException
		// on any entry that is not one.
		final String[] strings = getResources().getStringArray(
				R.array.brush_size_arr);
		// Preselects the entry matching the saved width.
		inPenWidthFlag = getSelectPenIndex();
		UICommonDialogUtil.showListDialog(ReadTaskWMActivity.this,
				getString(R.string.hint_brush_size), inPenWidthFlag, strings,
				new UICommonDialogUtil.SingleItemsButtonClickListener() {

					@Override
					public void setSingleChoiceItems(DialogInterface dialog,
							int which) {
						// For example, picking an entry "10" stores width 10 under "inPenWidth",
						// applies it, and stores that entry's index under "inPenWidthFlag".
						int inPenWidth = Integer.parseInt(strings[which]);
						SPUtils.setSharedIntData(activity, "inPenWidth",
								inPenWidth);

						drawView.setPenWidth(inPenWidth);

						inPenWidthFlag = which;
						SPUtils.setSharedIntData(activity, "inPenWidthFlag",
								inPenWidthFlag);
						dialog.dismiss();
					}
				}, "", null);
		// As in showColorDialog, pen mode is set while the list is still open.
		setPaintSelect();
	}

	/**
	 * 切换为画笔模式
	 */
	private void setPaintSelect() {
		drawView.setModel(HandwriterView.MODEL_PEN);
	}

	/**
	 * 画笔粗细默认选中值
	 */
	private int getSelectPenIndex() {
		String[] strings = getResources()
				.getStringArray(R.array.brush_size_arr);

		int index = 0;
		// A stored 0 is treated as no saved width and replaced by 5.
		int inPenWidth = SPUtils.getSharedIntData(this, "inPenWidth");
		if (inPenWidth == 0) {
			inPenWidth = 5;
		}

		List<String> list = Arrays.asList(strings);
		// Matches by string, so a saved 5 is looked up as "5"; if the array holds no such entry,
		// indexOf returns -1 and that is passed on as the checked item.
		index = list.indexOf(inPenWidth + "");

		return index;
	}

	/**
	 * 设置撤销状态
	 */
	private void setUndoState() {
		// 设置上一步,下一步状态
		Drawable drawable = getResources().getDrawable(R.drawable.icon_revoke_n);
		// Both icon states are loaded on every call; bounds are set by hand because
		// setCompoundDrawables draws nothing for a drawable without bounds.
		Drawable drawable_re = getResources().getDrawable(
				R.drawable.icon_recovery_n);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		drawable_re.setBounds(0, 0, drawable_re.getMinimumWidth(),
				drawable_re.getMinimumHeight());

		Drawable drawable_p = getResources().getDrawable(
				R.drawable.icon_revoke_p);
		Drawable drawable_re_p = getResources().getDrawable(
				R.drawable.icon_recovery_p);
		drawable_p.setBounds(0, 0, drawable_p.getMinimumWidth(),
				drawable_p.getMinimumHeight());
		drawable_re_p.setBounds(0, 0, drawable_re_p.getMinimumWidth(),
				drawable_re_p.getMinimumHeight());
		// 判断是否可以撤销
		if (drawView.canUndo()) {
			revoke_tv.setCompoundDrawables(null, drawable, null, null);
		} else {
			revoke_tv.setCompoundDrawables(null, drawable_p, null, null);
		}

		// 判断是否可以重做
		if (drawView.canRedo()) {
			recovery_tv.setCompoundDrawables(null, drawable_re, null, null);
		} else {
			recovery_tv.setCompoundDrawables(null, drawable_re_p, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		// One dispatch serves the toolbar buttons and the special-dialog items; refresh_tv has a
		// listener but no case, so it ends in default.
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.revoke_tv:
			// Icons are refreshed at once after undo and redo instead of waiting for a handler
			// message.
			drawView.undo();
			setUndoState();
			break;
		case R.id.recovery_tv:
			drawView.redo();
			setUndoState();
			break;
		case R.id.drag_tv:
			drawView.setModel(HandwriterView.MODEL_DRAG);
			break;
		case R.id.color_tv:
			showColorDialog(color_tv);
			break;
		case R.id.size_tv:
			showSizeDialog(size_tv);
			break;
		case R.id.pen_tv:
			setPaintSelect();
			break;
		case R.id.eraser_tv:
			drawView.setModel(HandwriterView.MODEL_ERASER);
			drawView.setShape(1);
			break;
		case R.id.cancel_tv:
			showCleanDialog();
			break;
		case R.id.special_tv:
			showSpecialDialog();
			break;
		// Each special item closes the dialog it belongs to, then shows its category as a short
		// toast.
		case R.id.special_missing_pic_layout:
			dialog.dismiss();
			Toast.makeText(activity, "图片缺失不全", Toast.LENGTH_SHORT).show();
			break;
		case R.id.special_error_pic_layout:
			dialog.dismiss();
			Toast.makeText(activity, "图片方向错误", Toast.LENGTH_SHORT).show();
			break;
		case R.id.special_eye_pic_layout:
			dialog.dismiss();
			Toast.makeText(activity, "图片看不清", Toast.LENGTH_SHORT).show();
			break;
		case R.id.special_find_pic_layout:
			dialog.dismiss();
			Toast.makeText(activity, "图片找不到", Toast.LENGTH_SHORT).show();
			break;
		case R.id.special_other_pic_layout:
			dialog.dismiss();
			Toast.makeText(activity, "其他", Toast.LENGTH_SHORT).show();
			break;
		case R.id.special_fine_pic_layout:
			dialog.dismiss();
			Toast.makeText(activity, "优秀卷", Toast.LENGTH_SHORT).show();
			break;
		case R.id.special_zero_pic_layout:
			dialog.dismiss();
			Toast.makeText(activity, "零分卷", Toast.LENGTH_SHORT).show();
			break;
		case R.id.special_identical_pic_layout:
			dialog.dismiss();
			Toast.makeText(activity, "雷同卷", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called only for touches that no child view consumed.
		boolean b = false;

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) board_layout
				.getLayoutParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 双指拖动时上下移动板块
			if (event.getPointerCount() >= 2) {
				int moveX = (int) event.getX();
				int moveY = (int) event.getY();

				// The anchor is normally set by the preceding down event; this covers an anchor
				// still at 0.
				if (mY == 0) {
					mY = moveY;
				}
				if (mX == 0) {
					mX = moveX;
				}

				// Because the anchor was stored as touch y minus the current margin, dY becomes
				// the new absolute margin: margin 100 and a touch at y=300 give mY=200, and moving
				// to y=350 gives dY=150, so the margin becomes 150.
				int dY = moveY - mY;

				// Clamp, e.g. screen 1280, tool bar 100 and top bar 80 give a half range of
				// (1280-180)/2 = 550: a drag of 600 stops at 550, a drag of -600 stops at -550,
				// anything between is used as the margin.
				if (dY >= (SCREEN_HEIGHT - toolHeight - topHeight) / 2) {
					layoutParams.topMargin = (SCREEN_HEIGHT - toolHeight - topHeight) / 2;
				} else {
					if (dY <= -((SCREEN_HEIGHT - toolHeight - topHeight) / 2)) {
						layoutParams.topMargin = -((SCREEN_HEIGHT - toolHeight - topHeight) / 2);
					} else {
						layoutParams.topMargin = dY;
					}
				}
				// Reapplying the params triggers a new layout with the changed margin.
				board_layout.setLayoutParams(layoutParams);
				b = true;
			}
			break;
		default:
			// Every other action re-anchors to the touch position minus the current margins, so
			// the next drag continues from where the board already is.
			mX = (int) event.getX() - layoutParams.leftMargin;
			mY = (int) event.getY() - layoutParams.topMargin;
			b = super.onTouchEvent(event);
			break;
		}

		return b;
	}

	/**
	 * 显示特殊卷对话框
	 */
	private void showSpecialDialog() {
		// A new dialog is built on each call; listeners are wired only after show, once the
		// inflated view is its content.
		dialog = new Dialog(this, R.style.CustomDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_special_layout, null);
		dialog.setContentView(view);
		dialog.show();
		initSpecialDialogView(view);
	}

	/**
	 * 初始化特殊卷对话框
	 */
	private void initSpecialDialogView(View view) {
		// All eight items send their clicks to this activity's onClick, where each has its own
		// case.
		LinearLayout missing_layout, error_layout, eye_layout, find_layout, other_layout, fine_layout, zero_layout, identical_layout;
		missing_layout = (LinearLayout) view
				.findViewById(R.id.special_missing_pic_layout);
		error_layout = (LinearLayout) view
				.findViewById(R.id.special_error_pic_layout);
		eye_layout = (LinearLayout) view
				.findViewById(R.id.special_eye_pic_layout);
		find_layout = (LinearLayout) view
				.findViewById(R.id.special_find_pic_layout);
		other_layout = (LinearLayout) view
				.findViewById(R.id.special_other_pic_layout);
		fine_layout = (LinearLayout) view
				.findViewById(R.id.special_fine_pic_layout);
		zero_layout = (LinearLayout) view
				.findViewById(R.id.special_zero_pic_layout);
		identical_layout = (LinearLayout) view
				.findViewById(R.id.special_identical_pic_layout);

		missing_layout.setOnClickListener(this);
		error_layout.setOnClickListener(this);
		eye_layout.setOnClickListener(this);
		find_layout.setOnClickListener(this);
		other_layout.setOnClickListener(this);
		fine_layout.setOnClickListener(this);
		zero_layout.setOnClickListener(this);
		identical_layout.setOnClickListener(this);

	}

	/**
	 * 显示评分条
	 */
	private void showGradingDialog() {
		// Order matters: initWindowManager creates wmParams and mWindowManager for addView in
		// initDialogView, and the listener needs the content_layout that initDialogView assigns.
		initWindowManager();
		initDialogView();
		setDailogListener();
	}

	/**
	 * 设置弹出框监听
	 */
	private void setDailogListener() {
		content_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Log.i("event", "getRawX " + event.getRawX());
				Log.i("event",
						"getMeasuredWidth " + content_layout.getMeasuredWidth()
								/ 2);

				// With RIGHT gravity, x counts from the right edge: screen 1280, rawX 900 and
				// panel width 380 give x = 1280-900-190 = 190, so the panel spans 710 to 1090,
				// centred on the finger.
				wmParams.x = SCREEN_WIDTH - (int) event.getRawX()
						- (content_layout.getMeasuredWidth() / 2);
				// The same centring on y, less fixed offsets of 25 and 85 pixels.
				wmParams.y = (int) event.getRawY()
						- (content_layout.getMeasuredHeight() / 2) - 25 - 85;
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);

				// Returning false leaves the event unconsumed, so children of the panel still
				// receive it.
				return false;
			}
		});
	}

	/**
	 * 初始化对话框View
	 */
	private void initDialogView() {
		// Inflated with the application context and added to the window manager before its
		// children are looked up and bound to the scoring fields.
		mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication())
				.inflate(R.layout.dialog_grading_layout, null);
		mWindowManager.addView(mFloatLayout, wmParams);

		content_layout = (LinearLayout) mFloatLayout
				.findViewById(R.id.content_layout);
		subject_name_tv = (TextView) mFloatLayout
				.findViewById(R.id.subject_name_tv);
		name_tv = (TextView) mFloatLayout.findViewById(R.id.name_tv);
		no_tv = (TextView) mFloatLayout.findViewById(R.id.no_tv);
		num_tv = (TextView) mFloatLayout.findViewById(R.id.num_tv);
		speed_tv = (TextView) mFloatLayout.findViewById(R.id.speed_tv);
		scroce_listview = (ListView) mFloatLayout
				.findViewById(R.id.scroce_listview);
		save_btn = (Button) mFloatLayout.findViewById(R.id.save_btn);

		ScoreAdapter adapter = new ScoreAdapter();
		scroce_listview.setAdapter(adapter);
	}

	/**
	 * 初始化WindowManager
	 */
	private void initWindowManager() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

		// 设置Window flag
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// With top-right gravity, x and y are offsets inward from the screen's top-right corner.
		wmParams.gravity = Gravity.RIGHT | Gravity.TOP;

		// 相对于gravity设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 85;

		// 设置悬浮窗口长宽数据
		wmParams.width = 380;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatLayout != null) {
			// A window added through WindowManager is not removed with the activity, so it is
			// removed here.
			mWindowManager.removeView(mFloatLayout);
		}
	}

	/**
	 * Supplies the scoring list with 15 rows that have no backing data: getItem returns null and
	 * the id is the position.
	 */
	private class ScoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row layout is inflated on every call; the score views found in it are returned
			// as laid out.
			convertView = LayoutInflater.from(ReadTaskWMActivity.this).inflate(
					R.layout.layout_grading_score_item, null);

			TextView task_no_tv = (TextView) convertView
					.findViewById(R.id.task_no_tv);
			TextView task_score_tv = (TextView) convertView
					.findViewById(R.id.task_score_tv);
			EditText task_score_et = (EditText) convertView
					.findViewById(R.id.task_score_et);

			return convertView;
		}
	}

}

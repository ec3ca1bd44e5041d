/*
 * Drives one marker's grading screen: it fetches a batch of papers for a group through
 * ReadTaskLogic, shows each scan on a HandwriterView for annotation, and collects per-question
 * scores in a ListView filled through a floating KeyBoardDialog. The GetListListener callback
 * builds the adapter and calls addPaper. addPaper picks the task at index, loads or downloads its
 * image and starts the timer. nextPaper validates scores through addUploadScoreARG, saves the
 * annotated bitmap and uploads it. The upload callback advances index and calls addPaper again.
 * The shared fields index, secondLong, isRightScore, currentEt and questionList carry state
 * between these steps.
 */
package com.almevel.android.ywy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.R;
import com.almevel.android.ywy.pojo.MakingTaskVO;
import com.almevel.android.ywy.pojo.ReadTaskListVO;
import com.almevel.android.ywy.pojo.ReadTaskQuestionVO;
import com.almevel.android.ywy.pojo.ReadTaskVO;
import com.almevel.android.ywy.pojo.UploadScoreVO;
import com.almevel.android.ywy.pojo.UserVO;
import com.almevel.android.ywy.readtasklogic.DownloadInterface;
import com.almevel.android.ywy.readtasklogic.ReadTaskLogic;
import com.almevel.android.ywy.util.FileUtil;
import com.almevel.android.ywy.util.KeyBoardDialog;
import com.almevel.android.ywy.util.SPUtils;
import com.almevel.android.ywy.util.UICommonDialogUtil;
import com.almevel.android.ywy.util.UICommonUtil;
import com.almevel.android.ywy.util.Util;
import com.almevel.android.ywy.util.whiteboard.ColorPicker;
import com.almevel.android.ywy.util.whiteboard.HandwriterView;
import com.almevel.android.ywy.view.Panel;
import com.almevel.android.ywy.view.RefreshDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReadTaskActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Values of the "flag" intent extra. BACK_TASK loads papers by group, task flow id and grade
	 * kind; LIST_TASK loads the group's task list. Any other value loads nothing in onCreate.
	 */
	public static final int BACK_TASK = 18;
	public static final int LIST_TASK = 19;
	/* 右侧栏的设计开始 */
	private TextView back_tv;// 返回按钮
	private TextView revoke_tv;// 撤销按钮
	private TextView recovery_tv;// 恢复按钮
	private RadioButton drag_tv;// 拖动
	private RadioButton color_tv;// 颜色
	private RadioButton size_tv;// 粗细
	private RadioButton pen_tv;// 写
	private RadioButton eraser_tv;// 擦
	private TextView cancel_tv;// 清除
	private TextView special_tv;// 特殊
	private TextView refresh_tv;// 刷新

	private TextView exam_tv;
	private TextView subject_name_tv;
	private TextView name_tv;
	private TextView no_tv;
	private TextView num_tv;
	private TextView speed_tv;

	private ListView scroce_listview;
	private Button save_btn;

	private ScoreAdapter adapter;

	/* 右侧栏的设计结束 */
	private FrameLayout screen_layout;

	private Activity activity;
	/**
	 * Index into the brush_size_arr resource. It is read back through getSelectPenIndex before the
	 * size dialog opens.
	 */
	private int inPenWidthFlag = 0; // 笔的宽度索引值

	// 画笔相关
	private HandwriterView drawView; // 自定义画笔
	/**
	 * Pixel edge of the color swatch on color_tv. choiceColorBlockSize overwrites it, and it
	 * survives rotation through the saved instance state.
	 */
	private int inPenColorBlockSize = 64; // 颜色块的大小

	// 记录时间
	private long secondLong;
	/**
	 * Sum, in milliseconds, of the time spent on every submitted paper this session.
	 * fillRightTopView divides it to show the average speed.
	 */
	private long totalTime;

	// 用户信息
	private UserVO user;
	// 本次任务
	private ReadTaskListVO readTask;
	// 阅卷任务
	private ReadTaskVO taskVO;

	/**
	 * Also part of the preference key sp_index, so the saved paper count is kept per marker and
	 * group.
	 */
	private String groupId = ""; // 查询到的试卷的groupid

	/**
	 * Rows of the score list. In LIST_TASK mode they come from the batch, and in BACK_TASK mode
	 * from the current task, sorted by Collections.sort before display.
	 */
	private List<ReadTaskQuestionVO> questionList = new ArrayList<ReadTaskQuestionVO>();
	private String drawBgPath; // 阅卷背景图片地址

	/**
	 * Position of the current paper in ReadTaskLogic's fetched list. It is reset to 0 when that
	 * list is refetched.
	 */
	private int index = 0;// 当前阅卷数量记录
	/**
	 * Running count of papers this marker has graded in this group. It is persisted under sp_index
	 * and shown in num_tv.
	 */
	private int readIndex = 0;// 当前阅卷任务数量

	/**
	 * The refresh button switches it to LIST_TASK, so later papers follow list-mode rules for
	 * questions and counting.
	 */
	private int flag = BACK_TASK;

	/**
	 * Called once a task list has been fetched. A fresh adapter is built before addPaper, so no
	 * rows cached in etList from an earlier list are reused.
	 */
	private ReadTaskLogic.GetListListener listener = new ReadTaskLogic.GetListListener() {

		@Override
		public void done() {

			adapter = new ScoreAdapter();
			scroce_listview.setAdapter(adapter);
			addPaper();
			ReadTaskLogic.Instance().setDone(false);
		}
		
		@Override
		public void error() {

		}
	};

	/**
	 * Result of uploading one paper. On success and on failure, index moves on and addPaper shows
	 * the next paper, so a failed paper is skipped rather than retried.
	 */
	private ReadTaskLogic.UploadPaperListener upListener = new ReadTaskLogic.UploadPaperListener() {
		@Override
		public void success() {
			RefreshDialog.stopProgressDialog();

			adapter.notifyDataSetChanged();
			drawView.destory(false);
			// 将图片删除
			FileUtil.deleteFile(drawBgPath);
			// 当前阅卷序号增加
			index++;
			// 阅卷任务数量标记增加
			if (flag != BACK_TASK) {
				// Only papers graded outside BACK_TASK mode raise the saved count. It is written
				// immediately so the count is kept even if the activity is killed.
				readIndex++;
				SPUtils.setSharedIntData(activity, sp_index, readIndex);

			}
			addPaper();
		}

		@Override
		public void fail(String msg) {
			RefreshDialog.stopProgressDialog();
			UICommonUtil.showToast(msg);
			// The paper is skipped even when the upload failed, and the next one is loaded
			// automatically.
			index++;
			UICommonUtil.showToast("即将自动刷新下个任务");
			addPaper();
		}
	};

	private Dialog dialog;
	private LinearLayout currentView;
	private EditText currentEt;
	private Handler mHandler;
	/**
	 * Preference key built in onCreate as markingId + groupId. It is used to load and save
	 * readIndex.
	 */
	private String sp_index = "";
	private KeyBoardDialog kbview;

	private String currentValue;
	/**
	 * Score fields of the adapter rows, indexed by list position. Slots for positions not built
	 * yet hold null.
	 */
	private List<EditText> etList = new ArrayList<EditText>();
	private FrameLayout board_layout;
	/**
	 * Handles keys of the custom number pad for the focused score field. Code 13 appends a decimal
	 * point only if none is present yet, 11 clears the field, and 12 confirms the field. Any other
	 * value is appended as a digit.
	 */
	private KeyBoardDialog.keyBoardClickListener kbListener = new KeyBoardDialog.keyBoardClickListener() {

		@Override
		public void click(int value) {
			if (currentEt != null) {
				currentValue = currentEt.getText().toString();
				if (value == 13) {// 小数点
					if (!currentValue.contains(".")) {
						currentEt.setText(currentValue + ".");
					}
				} else if (value == 11) {// 清空
					currentEt.setText("");
				} else if (value == 12) {
					// The confirmed row is found by matching its question number against the
					// visible rows. Only the ListView's current children are scanned, so the index
					// i is a position among the visible rows.
					TextView task_no_tv = (TextView) currentView
							.findViewById(R.id.task_no_tv);
					String no = task_no_tv.getText().toString();
					int size = scroce_listview.getChildCount();
					for (int i = 0; i < size; i++) {
						LinearLayout layout = (LinearLayout) scroce_listview
								.getChildAt(i);
						TextView no_tv = (TextView) layout
								.findViewById(R.id.task_no_tv);
						TextView step_tv = (TextView) layout
								.findViewById(R.id.step_tv);
						final EditText task_score_et = (EditText) layout
								.findViewById(R.id.task_score_et);
						TextView task_score_tv = (TextView) layout
								.findViewById(R.id.task_score_tv);
						double stepLong = 0;
						try {
							// The step label is "步长:" plus the step, so dropping the first three
							// characters leaves the number. For example, "步长:0.5" yields 0.5.
							stepLong = Double.parseDouble(step_tv.getText()
									.toString().substring(3));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						double maxScore = 0;
						try {
							maxScore = Double.parseDouble(task_score_tv
									.getText().toString().substring(0, 1));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (no.equals(no_tv.getText().toString())) {
							int count = i + 1;
							checkScore(task_score_et, stepLong, maxScore);
							// If another visible row follows, focus moves to it only when the
							// score passed checkScore. The soft keyboard is hidden either way.
							if (count < size) {
								if (isRightScore) {
									currentView = (LinearLayout) scroce_listview
											.getChildAt(i + 1);
									EditText et = (EditText) currentView
											.findViewById(R.id.task_score_et);
									currentEt = et;
									currentEt.setFocusable(true);
									currentEt.setFocusableInTouchMode(true);
									currentEt.requestFocus();
								}
								hideKeyBoard();
							} else {
								if (isRightScore) {
									// Confirming on the last visible row with a valid score
									// submits the paper as a normal grade (kind 0).
									nextPaper(0);
								}
							}
							break;
						}
					}
				} else {

					currentEt.setText(currentValue + value);
				}
			}
		}
	};

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_read_task_right_panel);
		activity = this;
		user = MainHolder.instance().getUser();
		// HandwriterView receives this handler. Any message it sends refreshes the undo and redo
		// icons.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				setUndoState();
			}

		};
		// The UI must exist before the task request starts, because the list callback uses
		// scroce_listview, the adapter and drawView.
		initUI();// 初始化UI
		hideKeyBoard();
		// 得到阅卷任务信息
		flag = getIntent().getIntExtra("flag", 0);
		if (flag == LIST_TASK) {
			MakingTaskVO selectedTask = (MakingTaskVO) getIntent()
					.getSerializableExtra("task");
			groupId = selectedTask.getGroupId();
			// The list request goes through the singleton logic with this listener, and done()
			// later triggers addPaper.
			ReadTaskLogic.Instance().getReadTaskList(groupId, this, listener);
		} else if (flag == BACK_TASK) {
			groupId = getIntent().getStringExtra("groupid");
			String taskflowid = getIntent().getStringExtra("taskflowid");
			String gradeKind = getIntent().getStringExtra("gradeKind");
			ReadTaskLogic.Instance().backTaskList(activity, groupId, gradeKind,
					taskflowid, listener);

		}
		// The key needs groupId, so it is built only after the intent extras are read.
		sp_index = user.getMarkingId() + groupId;
		// 获取当前阅卷任务数量记录
		readIndex = SPUtils.getSharedIntData(activity, sp_index);
		// The number pad replaces the system keyboard for score entry, and its key presses go to
		// kbListener.
		kbview = new KeyBoardDialog(activity);
		kbview.setKbListener(kbListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The floating keypad is re-created on every resume. onStop and onDestroy remove it.
		kbview.createFloatView();
	}

	/**
	 * Only the swatch size is saved. A stored value of 0 is ignored on restore, so the default of
	 * 64 stays.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存颜色块大小
		outState.putInt("inPenColorBlockSize", inPenColorBlockSize);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// 颜色块大小
		int size = savedInstanceState.getInt("inPenColorBlockSize");
		if (size != 0) {
			inPenColorBlockSize = size;
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	/*
	 * 生命周期函数
	 */
	protected void onStop() {
		super.onStop();
		kbview.removeView();
		// Persists the graded-paper counter whenever the screen leaves the foreground.
		SPUtils.setSharedIntData(activity, sp_index, readIndex);
	}

	/*
	 * 添加试卷
	 */
	private void addPaper() {
		// The batch summary is refreshed first, so the header shows the counters before the next
		// task is looked up.
		readTask = ReadTaskLogic.Instance().getReadTaskListVO();
		fillRightTopView();
		taskVO = ReadTaskLogic.Instance().getTaskVO(index);
		if (taskVO == null) {
			// In list mode, running past the end of a non-empty batch fetches a new batch from
			// index 0. In back mode, or when even the first task is missing, the canvas is cleared
			// and the marker is told no papers remain.
			if (flag == LIST_TASK && index != 0) {
				index = 0;
				ReadTaskLogic.Instance().getReadTaskList(groupId, this,
						listener);
			} else {
				greadkind_iv.setText("");
				UICommonUtil.showToast("没有待阅的试卷了");
				drawView.destory(false);
			}
		} else {
			// 填充阅卷类型
			fillGradKindView();

			if (flag == LIST_TASK) {
				// List mode shares the batch's question set across papers, while back mode uses
				// the questions stored with each task.
				questionList = readTask.getQuestionList();
			} else if (flag == BACK_TASK) {

				questionList = taskVO.getQuestions();
			}

			if (questionList != null) {
				// 将list按照小题顺序排序
				Collections.sort(questionList);
				// This clears the cached rows, so the list is rebuilt for the new paper's
				// questions and blank or stored marks.
				adapter.notifyDataSetChanged();
			}

			drawBgPath = ReadTaskLogic.Instance().getImgPath(taskVO);
			// An empty path means the image is not cached locally. It is downloaded first, and the
			// canvas is created on the UI thread from the callback.
			if (TextUtils.isEmpty(drawBgPath)) {
				RefreshDialog.startProgressDialog(activity, "图片加载中...");

				ReadTaskLogic.Instance().downloadPaper(taskVO,
						new DownloadInterface() {

							@Override
							public void success(String fileName) {
								RefreshDialog.stopProgressDialog();
								drawBgPath = fileName;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										addWriteView();
									}
								});
							}

							@Override
							public void fail() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Marking the paper as not loaded blocks plain saves in
										// nextPaper. The timer is still started so a problem-paper
										// submission gets a time.
										drawView.setPaperLoaded(false);
										UICommonUtil.showToast("没有获取到阅卷图片");
										RefreshDialog.stopProgressDialog();
										secondLong = System
												.currentTimeMillis();
									}
								});

							}

						});

			} else {
				addWriteView();
			}
		}
	}

	/**
	 * 填充阅卷类型
	 */
	private TextView greadkind_iv;

	/**
	 * Only grade kind "9" gets the 试评卷 label. Any other value, including null, shows 正式卷.
	 */
	private void fillGradKindView() {
		if (taskVO != null) {
			if ("9".equals(taskVO.getGradeKind())) {
				greadkind_iv.setText("试评卷");
			} else {
				greadkind_iv.setText("正式卷");
			}

		}
	}

	/**
	 * The exam name from the batch, when present, replaces the one on the shared user object
	 * before it is displayed.
	 */
	protected void fillRightTopView() {
		if (!TextUtils.isEmpty(readTask.getExamName())) {
			MainHolder.instance().getUser().setExamName(readTask.getExamName());
		}
		exam_tv.setText(MainHolder.instance().getUser().getExamName());
		subject_name_tv.setText(user.getSubjectName());
		name_tv.setText(user.getMarkingName());
		no_tv.setText(user.getMarkingId());
		num_tv.setText(readIndex + "");
		// Long division runs before the conversion to double. For example, totalTime 130000 with
		// index 1 gives 130000 / 2 / 1000 = 65, shown as "65.00''/份".
		double f = totalTime / (index + 1) / 1000;
		BigDecimal b = new BigDecimal(f);
		double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		String result = String.format("%.2f", f1);

		speed_tv.setText(result + "''/份");
	}

	/*
	 * 初始化UI
	 */
	private void initUI() {

		board_layout = (FrameLayout) findViewById(R.id.board_layout);

		greadkind_iv = (TextView) findViewById(R.id.greadkind_iv);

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

		Panel panel = (Panel) findViewById(R.id.rightPanel);
		panel.setOpen(true, true);
		exam_tv = (TextView) findViewById(R.id.exam_tv);
		subject_name_tv = (TextView) findViewById(R.id.subject_name_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		no_tv = (TextView) findViewById(R.id.no_tv);
		num_tv = (TextView) findViewById(R.id.num_tv);
		speed_tv = (TextView) findViewById(R.id.speed_tv);

		scroce_listview = (ListView) findViewById(R.id.scroce_listview);
		save_btn = (Button) findViewById(R.id.save_btn);
		// 画布
		screen_layout = (FrameLayout) findViewById(R.id.screen_layout);
		// The canvas gets mHandler so its undo-stack changes reach setUndoState.
		drawView = new HandwriterView(this, mHandler);
		screen_layout.addView(drawView);
		setUndoState();

		// 初始化监听器
		initListener();
		// The pen starts red, and the color is also written to preferences.
		setPaintColor(Color.RED, color_tv);
	}

	/*
	 * 画布
	 */
	private void addWriteView() {
		// The background image at drawBgPath is loaded into the canvas. The timer for this paper
		// starts after that.
		if (drawView != null) {
			drawView.create(drawBgPath);
		}

		secondLong = System.currentTimeMillis();
	}

	/**
	 * 初始化监听器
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
		save_btn.setOnClickListener(this);
	}

	/**
	 * 显示颜色选择框
	 */
	private void showColorDialog(final RadioButton radioButton) {
		// 显示画笔选择框
		ColorPicker colorpicker = new ColorPicker(activity,
				Color.RED,
				getString(R.string.hint_brush_color),
				new ColorPicker.OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						setPaintColor(color, radioButton);
					}
				});
		// The pen mode is restored as soon as the picker opens, whether or not a color is chosen.
		colorpicker.show();
		setPaintSelect();
	}

	/**
	 * 设置画笔颜色
	 * 
	 * @param color
	 */
	private void setPaintColor(int color, RadioButton radioButton) {
		// 选择颜色块大小
		choiceColorBlockSize();
		// 画笔
		SPUtils.setSharedIntData(activity, "inPenColor", color);
		drawView.setPenColor(color);

		// 设置颜色块
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		// 设置圆角
		gd.setCornerRadius(10);
		// GradientDrawable reports this size as its intrinsic size, which
		// setCompoundDrawablesWithIntrinsicBounds uses to lay out the swatch above the label.
		gd.setSize(inPenColorBlockSize, inPenColorBlockSize);
		radioButton
				.setCompoundDrawablesWithIntrinsicBounds(null, gd, null, null);
	}

	/**
	 * 根据分辨率选择颜色块的大小
	 */
	private void choiceColorBlockSize() {
		// Heights between 801 and 1199 leave the current value unchanged. For example, a height of
		// 1000 keeps 64, or whatever size was restored.
		int height = Util.getScreenHeight(activity);
		if (height <= 800) {
			inPenColorBlockSize = 44;
		} else if (height >= 1200) {
			inPenColorBlockSize = 64;
		}
	}

	/**
	 * 清除弹出框
	 */
	private void showCleanDialog() {
		UICommonDialogUtil.showDialog(activity,
				getString(R.string.dialog_title),
				getString(R.string.hint_clear_all),
				getString(R.string.dialog_button_yes),
				getString(R.string.dialog_button_no),
				new UICommonDialogUtil.PositiveButtonClickListener() {
					@Override
					public void setPositiveButton(DialogInterface dialog,
							int which) {
						drawView.clear();
						setPaintSelect();
					}

				}, new UICommonDialogUtil.NegativeButtonClickListener() {

					@Override
					public void setNegativeButton(DialogInterface dialog,
							int which) {
						setPaintSelect();
						dialog.dismiss();
					}
				});
	}

	/**
	 * 显示大小弹出框
	 */
	private void showSizeDialog(final RadioButton radioButton) {
		final String[] strings = getResources().getStringArray(
				R.array.brush_size_arr);
		// The dialog preselects the width saved in preferences. A choice saves both the width and
		// its index, then dismisses.
		inPenWidthFlag = getSelectPenIndex();
		UICommonDialogUtil.showListDialog(this, getString(R.string.hint_brush_size),
				inPenWidthFlag, strings,
				new UICommonDialogUtil.SingleItemsButtonClickListener() {
					@Override
					public void setSingleChoiceItems(DialogInterface dialog, int which) {
						// 画笔
						int width = Integer.parseInt(strings[which]);
						SPUtils.setSharedIntData(activity, "inPenWidth", width);
						drawView.setPenWidth(width);
						inPenWidthFlag = which;
						SPUtils.setSharedIntData(activity, "inPenWidthFlag",
								inPenWidthFlag);
						dialog.dismiss();

					}
				}, "", null);

		setPaintSelect();
	}

	/**
	 * 设置画笔模式
	 */
	private void setPaintSelect() {
		drawView.setModel(HandwriterView.MODEL_PEN);
	}

	/**
	 * 获取选中的画笔大小索引
	 * 
	 * @return
	 */
	private int getSelectPenIndex() {
		// A stored width of 0 (nothing saved yet) is looked up as "5". A width not in the array
		// gives -1.
		String[] strings = getResources().getStringArray(R.array.brush_size_arr);
		int pen = SPUtils.getSharedIntData(this, "inPenWidth");
		return Arrays.asList(strings).indexOf(
				pen == 0 ? "5" : String.valueOf(pen));
	}

	/**
	 * 设置撤销和恢复按钮状态
	 */
	private void setUndoState() {

		// The icons get explicit bounds because setCompoundDrawables, unlike the intrinsic-bounds
		// variant, draws nothing without them.
		Drawable revoke = getResources().getDrawable(R.drawable.icon_recovery_n);
		Drawable recovery = getResources().getDrawable(R.drawable.icon_revoke_n);
		revoke.setBounds(0, 0, revoke.getMinimumWidth(),
				revoke.getMinimumHeight());
		recovery.setBounds(0, 0, recovery.getMinimumWidth(),
				recovery.getMinimumHeight());

		Drawable revoke_p = getResources().getDrawable(R.drawable.icon_recovery_p);
		Drawable recovery_p = getResources().getDrawable(R.drawable.icon_revoke_p);
		revoke_p.setBounds(0, 0, revoke_p.getMinimumWidth(),
				revoke_p.getMinimumHeight());
		recovery_p.setBounds(0, 0, recovery_p.getMinimumWidth(),
				recovery_p.getMinimumHeight());

		// The pressed-state icon is shown while the canvas has a step to undo, and the same
		// applies to redo below.
		if (drawView.canUndo()) {
			revoke_tv.setCompoundDrawables(null, revoke_p, null, null);
		} else {
			revoke_tv.setCompoundDrawables(null, revoke, null, null);
		}

		if (drawView.canRedo()) {
			recovery_tv.setCompoundDrawables(null, recovery_p, null, null);
		} else {
			recovery_tv.setCompoundDrawables(null, recovery, null, null);
		}
	}

	@Override
	public void onClick(View v) {

		// Besides the side-panel buttons, this dispatch also handles the eight option layouts of
		// the special dialog. Those layouts close the dialog and submit with their own error kind.
		switch (v.getId()) {

		case R.id.back_tv:// 返回
			finish();
			break;

		case R.id.revoke_tv: {// 撤销
			drawView.undo();
			setUndoState();
			break;
		}

		case R.id.recovery_tv: {// 恢复
			drawView.redo();
			setUndoState();
			break;
		}

		case R.id.drag_tv:// 拖动
			drawView.setModel(HandwriterView.MODEL_DRAG);
			break;

		case R.id.color_tv:// 颜色
			showColorDialog(color_tv);
			break;

		case R.id.size_tv:// 粗细
			showSizeDialog(size_tv);
			break;

		case R.id.pen_tv:// 写
			setPaintSelect();
			break;

		case R.id.eraser_tv:// 擦
			drawView.setModel(HandwriterView.MODEL_ERASER);
			drawView.setShape(1);
			break;

		case R.id.cancel_tv:// 清除
			showCleanDialog();
			break;

		case R.id.special_tv:// 特殊
			// The special dialog needs a current paper, because every option in it submits one.
			if (taskVO != null) {
				showSpecialDialog();
			} else {
				UICommonUtil.showToast("没有待阅的试卷");
			}
			break;

		case R.id.refresh_tv:// 刷新
			// Refreshing switches to list mode and refetches the batch. index is not reset here.
			flag = LIST_TASK;
			ReadTaskLogic.Instance().getReadTaskList(groupId, this, listener);

			break;
		case R.id.save_btn:
			nextPaper(0);
			break;

		// The dialog field is set by showSpecialDialog, which registers these layouts with this
		// listener, so these cases run only while it exists.
		case R.id.special_missing_pic_layout:// 缺图
			dialog.dismiss();
			nextPaper(3);
			break;

		case R.id.special_error_pic_layout:// 错图
			dialog.dismiss();
			nextPaper(2);
			break;

		case R.id.special_eye_pic_layout:// 瞎图
			dialog.dismiss();
			nextPaper(1);
			break;
		case R.id.special_find_pic_layout:// 无答案
			dialog.dismiss();
			nextPaper(6);
			break;

		case R.id.special_other_pic_layout:// 其他
			dialog.dismiss();
			nextPaper(8);
			break;

		case R.id.special_fine_pic_layout:// 优秀
			dialog.dismiss();
			nextPaper(5);
			break;
		case R.id.special_zero_pic_layout:// 0分
			dialog.dismiss();
			nextPaper(7);
			break;

		case R.id.special_identical_pic_layout:// 雷同
			dialog.dismiss();
			nextPaper(4);
			break;

		default:
			break;
		}
	}

	/**
	 * Submits the current paper. kindError 0 is a normal grade, and the other values come from the
	 * special dialog options.
	 */
	private void nextPaper(int kindError) {

		if (taskVO == null) {

			// Same end-of-batch handling as addPaper: in list mode it refetches from the start,
			// otherwise it clears the canvas and reports that no papers remain.
			if (flag == LIST_TASK && index != 0) {
				index = 0;
				ReadTaskLogic.Instance().getReadTaskList(groupId, this,
						listener);
			} else {
				greadkind_iv.setText("");
				drawView.destory(false);
				UICommonUtil.showToast("没有待阅试卷了");
			}
		} else {

			// A real timestamp is far above 120000. This therefore restarts the timer only when
			// secondLong is 0 or still holds a short duration left from the previous submission,
			// so the elapsed time computed in addUploadScoreARG is measured from now.
			if (secondLong < 120000) {
				secondLong = System.currentTimeMillis();
			}

			// A plain save (kindError 0) needs drawView.isPaperLoaded() to be true. Otherwise the
			// marker is told to submit the paper as a problem paper through the special dialog.
			if (kindError != 0 || drawView.isPaperLoaded()) {
				UploadScoreVO upvo = addUploadScoreARG(kindError);
				if (upvo != null) {
					RefreshDialog.startProgressDialog(activity, "提交保存中...");
					uploadPaper(kindError, upvo);
				}
			} else {
				UICommonUtil.showToast("阅卷图片有问题，请提交问题卷");
			}
		}
	}

	/**
	 * 上传试卷
	 * 
	 * @param kindError
	 * 
	 * @param upvo
	 */
	private void uploadPaper(int kindError, UploadScoreVO upvo) {
		// The annotated canvas is written to a file named from the exam name and task flow id
		// before upload. Both upload calls send that file.
		String savePath = new File(FileUtil.createSavePaperDir(),
				taskVO.getExamName() + taskVO.getTaskflowid() + ".jpg")
				.getAbsolutePath();
		drawView.saveBitmap(activity, savePath);
		// Kind 0 goes through the score upload, and every other kind through the problem-paper
		// upload. Both report to upListener.
		if (kindError == 0) {
			ReadTaskLogic.Instance().uploadScore(upvo, activity, upListener,
					savePath);
		} else {
			ReadTaskLogic.Instance().UploadErrorPaperInfo(upvo, activity,
					upListener, savePath);
		}
	}

	// 屏幕移动参数
	private int mX, mY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity pan the board_layout by changing its margins. Any such
		// touch also closes the floating keypad.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) board_layout
				.getLayoutParams();
		kbview.removeView();
		boolean res = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 如果两根手指在屏幕上 或者 当前模式为拖动模式
			if (event.getPointerCount() >= 2
					|| drawView.getModel() == HandwriterView.MODEL_DRAG) {
				// Panning happens with two or more fingers or in drag mode. Otherwise a move event
				// is consumed without effect.
				int x = (int) event.getX();
				int y = (int) event.getY();
				// The anchor falls back to the current point when no earlier event has set it.
				if (mY == 0) {
					mY = y;
				}
				if (mX == 0) {
					mX = x;
				}
				// The margin is the finger position minus the anchor. For example, an anchor of
				// 250 and a move to x=400 give leftMargin 150.
				layoutParams.topMargin = y - mY;
				layoutParams.leftMargin = x - mX;
				board_layout.setLayoutParams(layoutParams);
				res = true;
			}
			break;
		default:
			// Down and other non-move events store the finger position minus the current margin.
			// For example, touching at x=300 with leftMargin 50 stores 250, so the board does not
			// jump when panning starts.
			mX = (int) event.getX() - layoutParams.leftMargin;
			mY = (int) event.getY() - layoutParams.topMargin;
			res = super.onTouchEvent(event);
			break;
		}
		return res;
	}

	/*
	 * 显示特殊dialog
	 */
	private void showSpecialDialog() {
		// The dialog is kept in a field so onClick can dismiss it once an option is chosen.
		dialog = new Dialog(activity, R.style.CustomDialog);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_special_layout, null);
		dialog.setContentView(view);
		dialog.show();

		// 显示界面
		initSpecialDialogView(view);
	}

	/**
	 * Each option layout reports to this activity's onClick, where its id selects the error kind.
	 */
	private void initSpecialDialogView(View view) {
		LinearLayout missLayout = (LinearLayout) view
				.findViewById(R.id.special_missing_pic_layout);
		LinearLayout errorLayout = (LinearLayout) view
				.findViewById(R.id.special_error_pic_layout);
		LinearLayout eyeLayout = (LinearLayout) view
				.findViewById(R.id.special_eye_pic_layout);
		LinearLayout findLayout = (LinearLayout) view
				.findViewById(R.id.special_find_pic_layout);
		LinearLayout otherLayout = (LinearLayout) view
				.findViewById(R.id.special_other_pic_layout);
		LinearLayout fineLayout = (LinearLayout) view
				.findViewById(R.id.special_fine_pic_layout);
		LinearLayout zeroLayout = (LinearLayout) view
				.findViewById(R.id.special_zero_pic_layout);
		LinearLayout identicalLayout = (LinearLayout) view
				.findViewById(R.id.special_identical_pic_layout);

		missLayout.setOnClickListener(this);
		errorLayout.setOnClickListener(this);
		eyeLayout.setOnClickListener(this);
		findLayout.setOnClickListener(this);
		otherLayout.setOnClickListener(this);
		fineLayout.setOnClickListener(this);
		zeroLayout.setOnClickListener(this);
		identicalLayout.setOnClickListener(this);
	}

	/**
	 * 隐藏键盘的显示
	 */
	private void hideKeyBoard() {
		// Hides the system input method for this window, so scores are entered only through the
		// floating keypad.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	/**
	 * 点击下一页,上传分数
	 * 
	 * @return
	 */
	private UploadScoreVO addUploadScoreARG(int errorKind) {
		// Builds the upload request from every question row. It returns null, and the caller skips
		// the upload, when a score checked here is invalid.
		UploadScoreVO upvo = new UploadScoreVO();
		StringBuilder grademarks = new StringBuilder();
		StringBuilder question_nos = new StringBuilder();
		StringBuilder maxScore = new StringBuilder();
		// Row i is the adapter's row of questionList.get(i), on screen or scrolled off. The fields
		// are joined with "^", for example grademarks "3^2.5^0" with question_nos "1^2^3".
		int size = adapter.getCount();
		for (int i = 0; i < size; i++) {
			LinearLayout layout = (LinearLayout) adapter.getView(i, null, scroce_listview);
			EditText et = (EditText) layout.findViewById(R.id.task_score_et);
			String sc = et.getText().toString();
			double stepLong = 0;
			try {
				stepLong = Double.parseDouble(questionList.get(i).getStep());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			double mx = 0;
			try {
				mx = Double.parseDouble(questionList.get(i).getScore());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Kinds 1, 2, 3, 6, 7 and 8 send "0" for every question without looking at the typed
			// score. Kinds 0, 4 and 5 must pass checkScore.
			switch (errorKind) {
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
				sc = "0";
				break;

			default:
				// checkScore sets the shared isRightScore flag and shows a toast. The first
				// invalid row stops the whole build.
				checkScore(et, stepLong, mx);
				if (!isRightScore) {
					return null;
				}
				break;
			}

			grademarks.append(sc);
			question_nos.append(questionList.get(i).getQuestion_no());
			maxScore.append(questionList.get(i).getScore());
			if (i < size - 1) {
				grademarks.append("^");
				question_nos.append("^");
				maxScore.append("^");
			}
		}
		// Task identity, the per-question maxima and the question numbers come from taskVO and
		// questionList. The database and marker credentials come from the logged-in user.
		upvo.setGradekind(taskVO.getGradeKind());
		upvo.setTaskflowid(taskVO.getTaskflowid());
		upvo.setIs_problem("0");
		upvo.setMaxScore(maxScore.toString());
		upvo.setQuestion_nos(question_nos.toString());
		// secondLong changes here from a start timestamp into this paper's elapsed milliseconds,
		// which are sent, and totalTime accumulates it. secondLong / 1000 is long division, so
		// 65400 ms gives 65 and is sent as "65.00".
		secondLong = System.currentTimeMillis() - secondLong;
		totalTime += secondLong;
		double f = secondLong / 1000;
		String result = String.format("%.2f", f);
		upvo.setSecondLong(result);
		upvo.setS_ip(user.getS_ip());
		upvo.setDbpw(user.getDbpwd());
		upvo.setDbuser(user.getDbuser());
		upvo.setExamCode(user.getExamCode());
		upvo.setGrademarks(grademarks.toString());
		upvo.setGroupid(groupId);
		upvo.setMarkingpwd(user.getMarkingpwd());
		upvo.setSubjectId(user.getSubjectId());
		upvo.setTeacherId(user.getTeacherId());

		// The error kind is sent as text. For example, a normal save sends "0".
		upvo.setErrorKind(errorKind + "");
		return upvo;
	}

	/**
	 * The adapter.
	 */
	private class ScoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows an empty list instead of failing.
			return questionList == null ? 0 : questionList.size();
		}

		@Override
		public Object getItem(int position) {

			return questionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;// rows are kept per position, never recycled
		}

		@Override
		public void notifyDataSetChanged() {
			etList.clear();// new questions get new rows
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A row is inflated once per position, with its Watcher, and kept in etList (by its
			// score field) until the questions change, so typed scores stay when the list scrolls.
			if (position < etList.size() && etList.get(position) != null) {
				// The cached score field's parent is returned as the row, which relies on the
				// EditText sitting directly inside the row root.
				return (View) etList.get(position).getParent();
			}
			View view = LayoutInflater.from(ReadTaskActivity.this).inflate(
					R.layout.layout_grading_score_item, null);
			TextView task_no_tv = (TextView) view.findViewById(R.id.task_no_tv);
			TextView task_score_tv = (TextView) view
					.findViewById(R.id.task_score_tv);
			TextView step_tv = (TextView) view.findViewById(R.id.step_tv);
			final EditText task_score_et = (EditText) view
					.findViewById(R.id.task_score_et);

			ReadTaskQuestionVO rtq = questionList.get(position);
			task_no_tv.setText(rtq.getQuestion_no());
			task_score_tv.setText(rtq.getScore() + "分");
			step_tv.setText("步长:" + rtq.getStep());

			task_score_et
					.setText(TextUtils.isEmpty(rtq.getGrademark()) ? ""
							: rtq.getGrademark());

			// Step and maximum are parsed from the question's strings and handed to the row's
			// Watcher.
			double stepLong = Double.parseDouble(rtq.getStep());
			double max = Double.parseDouble(rtq.getScore());

			task_score_et
					.addTextChangedListener(new Watcher(stepLong, max,
							task_score_et));
			// Touching a score field makes it the target of the number pad. The touch is consumed,
			// so the system keyboard is hidden and the floating keypad is shown instead.
			task_score_et.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					currentView = (LinearLayout) v.getParent();
					currentEt = task_score_et;
					currentEt.setFocusable(true);
					currentEt.setFocusableInTouchMode(true);
					currentEt.requestFocus();
					hideKeyBoard();
					kbview.createFloatView();
					return true;
				}
			});
			// The first row takes focus and receives keypad input by default when the list is
			// built.
			if (position == 0) {
				currentEt = task_score_et;
				currentView = (LinearLayout) view;
				task_score_et.setFocusable(true);
				task_score_et.setFocusableInTouchMode(true);
				task_score_et.requestFocus();
			}
			// The list is padded with nulls so a position can be stored even when rows are built
			// out of order.
			while (etList.size() <= position) {
				etList.add(null);
			}
			etList.set(position, task_score_et);
			return view;
		}
	}

	/*
	 * 判断输入分数是否合理
	 */
	private boolean isRightScore;

	/**
	 * Validates one typed score and reports the result through the shared isRightScore field,
	 * showing a toast on each failure.
	 */
	private void checkScore(EditText task_score_et, double stepLong,
			double maxScore) {
		String resultS = task_score_et.getText().toString();
		String endS = "";
		double score = 0;
		// The text after the first dot is kept for the decimal check. Unparseable text leaves
		// score at 0.
		if (!TextUtils.isEmpty(resultS)) {
			int dotIndex = resultS.indexOf(".");
			if (dotIndex != -1) {
				endS = resultS.substring(dotIndex + 1);
			}
			try {
				score = Double.parseDouble(resultS);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// 判断输入是否合理
		if (TextUtils.isEmpty(resultS)) {
			isRightScore = false;
			UICommonUtil.showToast("还有题目没有评分");
		} else if (".".equals(resultS)) {
			isRightScore = false;
			UICommonUtil.showToast("请输入正确的分数");
		} else if (!(TextUtils.isEmpty(endS) || "0".equals(endS) || "5"
				.equals(endS))) {
			// Only whole numbers or halves are allowed. "2.5" and "3." pass, while "2.25" is
			// rejected.
			isRightScore = false;
			UICommonUtil.showToast("请输入正确的分数");
		} else if (!(stepLong == 0 || score % stepLong == 0)) {
			// The score must be a multiple of a non-zero step, and a mismatch also clears the
			// field. For example, step 1 with 2.5 leaves remainder 0.5 and is rejected, while step
			// 0.5 accepts it.
			UICommonUtil.showToast("分数应是步长的倍数");
			task_score_et.setText("");
			isRightScore = false;
		} else {
			isRightScore = true;
		}
	}

	/**
	 * Per-row guard that clears a score above the question maximum as it is typed. It updates the
	 * same isRightScore flag as checkScore.
	 */
	class Watcher implements TextWatcher {

		private double stepLong;
		private double maxScore;
		private EditText task_score_et;

		public Watcher(double stepLong, double maxScore, EditText task_score_et) {
			this.stepLong = stepLong;
			this.maxScore = maxScore;
			this.task_score_et = task_score_et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * The typed value, whole or not, is compared with the maximum. Text that is no number,
		 * such as "." or "", leaves score at 0 and sets isRightScore true.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String resultS = s.toString();
			double score = 0;
			try {
				score = Double.parseDouble(resultS);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Clearing the text runs this method again with "", which sets the flag to true once
			// more.
			if (score > maxScore) {
				UICommonUtil.showToast("分数不能大于小题总分");
				task_score_et.setText("");
				isRightScore = false;
			} else {
				isRightScore = true;
			}

		}

	}

	/**
	 * Releases the canvas, removes the floating keypad and saves the graded count one last time.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (drawView != null) {
			drawView.destory(true);
			drawView = null;
		}
		ReadTaskLogic.Instance().setDone(false);
		kbview.removeView();
		SPUtils.setSharedIntData(activity, sp_index, readIndex);
	}

}

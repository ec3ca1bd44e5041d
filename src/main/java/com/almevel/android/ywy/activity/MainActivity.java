/*
 * Hosts three tab screens in one content container and switches between them with fragment replace
 * transactions driven by radio-button clicks. Each tab fragment is created on its first selection
 * and kept in a field, so later selections reuse that instance. The fourth radio button goes back
 * to LoginActivity, while the logout text only finishes this activity.
 */
package com.almevel.android.ywy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.almevel.android.ywy.R;
import com.almevel.android.ywy.fragment.MakeingBackFragment;
import com.almevel.android.ywy.fragment.SelectedTaskFragment;
import com.almevel.android.ywy.fragment.UpdatePwdFragment;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private UpdatePwdFragment upf;
	private MakeingBackFragment mbf;
	private SelectedTaskFragment stf;
	private RadioButton radioS, radioM, radioU, radioB;
	private TextView logout_tv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		// initView must have bound the radio buttons first, since selectedTab sets their
		// backgrounds.
		selectedTab(0);

	}

	private void initView() {
		radioS = (RadioButton) findViewById(R.id.radioS);
		radioM = (RadioButton) findViewById(R.id.radioM);
		radioU = (RadioButton) findViewById(R.id.radioU);
		radioB = (RadioButton) findViewById(R.id.radioB);
		radioS.setOnClickListener(this);
		radioM.setOnClickListener(this);
		radioU.setOnClickListener(this);
		radioB.setOnClickListener(this);

		logout_tv = (TextView) findViewById(R.id.logout_tv);
		logout_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radioS:
			selectedTab(0);
			break;
		case R.id.radioM:
			selectedTab(1);
			break;
		case R.id.radioU:
			selectedTab(2);
			break;
		case R.id.radioB:
			// Finishing before starting LoginActivity leaves the login screen on top with this
			// activity gone from the back stack.
			finish();
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Index 0, 1 and 2 select the task, back and password fragments; the chosen button gets the
	 * selected drawable and the other two the grey colour, and any other index still commits an
	 * empty transaction.
	 */
	private void selectedTab(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		switch (i) {
		case 0:
			radioS.setBackgroundResource(R.drawable.bg_selected);
			radioM.setBackgroundResource(R.color.grey_dark_w);
			radioU.setBackgroundResource(R.color.grey_dark_w);

			if (stf == null) {
				stf = new SelectedTaskFragment();
				ft.add(R.id.content_layout, stf);
			}
			// replace takes out whatever fragment sits in content_layout and puts this one there,
			// so one tab fragment is shown at a time.
			ft.replace(R.id.content_layout, stf);
			break;
		case 1:
			radioM.setBackgroundResource(R.drawable.bg_selected);
			radioS.setBackgroundResource(R.color.grey_dark_w);
			radioU.setBackgroundResource(R.color.grey_dark_w);

			if (mbf == null) {
				mbf = new MakeingBackFragment();
			}
			ft.replace(R.id.content_layout, mbf);
			break;
		case 2:
			radioU.setBackgroundResource(R.drawable.bg_selected);
			radioS.setBackgroundResource(R.color.grey_dark_w);
			radioM.setBackgroundResource(R.color.grey_dark_w);

			if (upf == null) {
				upf = new UpdatePwdFragment();
			}
			ft.replace(R.id.content_layout, upf);
			break;
		default:
			break;
		}
		// commit only schedules the transaction; the fragment swap happens on the main thread
		// after this method returns.
		ft.commit();
	}

	/**
	 * Hides each tab fragment that has already been created, skipping any that are still null.
	 */
	private void hidtFragment(FragmentTransaction fragmentTransaction) {
		if (stf != null) {
			fragmentTransaction.hide(stf);
		}
		if (mbf != null) {
			fragmentTransaction.hide(mbf);
		}
		if (upf != null) {
			fragmentTransaction.hide(upf);
		}

	}

}

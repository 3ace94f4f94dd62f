/*
 * Builds the side "more" menu as a dialog that slides in from the left and fills the full height
 * and two thirds of the screen width. The constructor inflates the layout, binds every item to
 * this dialog as its click listener and then sizes the window. Each tap first closes the menu and
 * then starts the matching screen or action through the host activity, so the menu never stays
 * open behind what it launches.
 */
package com.evlato.app.ui.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evlato.R;
import com.evlato.app.SpeechApplication;
import com.evlato.util.AppUpdateHelper;
import com.evlato.util.ShareHelper;

/**
 * 侧边“更多”菜单对话框
 */
public class MoreDialog extends Dialog implements View.OnClickListener {
	/**
	 * The host activity is used to start every screen and intent, because the dialog's own context
	 * is not used for launching.
	 */
	private Activity activity;

	public MoreDialog(Activity context) {
		super(context, R.style.dialog_common);
		setContentView(R.layout.dialog_more);
		this.activity = context;
		// Width in pixels, read from the activity's default display when the dialog is built.
		int deviceWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		bindListeners();
		applyWindowLayout(deviceWidth);
	}

	private void bindListeners() {
		findViewById(R.id.rl_tts_set).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.rl_actions).setOnClickListener(this);
		findViewById(R.id.rl_my_apps).setOnClickListener(this);
		// This item keeps its click listener but is hidden, so it cannot be tapped while this call
		// stays.
		findViewById(R.id.rl_my_apps).setVisibility(View.GONE);
		findViewById(R.id.rl_check_update).setOnClickListener(this);
		findViewById(R.id.rl_add_star).setOnClickListener(this);
		findViewById(R.id.rl_tuijian).setOnClickListener(this);
		findViewById(R.id.rl_feadback).setOnClickListener(this);
	}

	private void applyWindowLayout( int deviceWidth) {
		Window window = getWindow();
		// Pinning to the left and top edges, together with the full height and the left-side
		// animation below, makes the dialog act as a side drawer.
		window.setGravity(Gravity.LEFT|Gravity.TOP);
		WindowManager.LayoutParams layout = window.getAttributes();
		layout.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Integer math, so a 1080-pixel-wide display gives 1080*2/3 = 720 pixels.
		layout.width = deviceWidth*2/3;
		window.setAttributes(layout);
		window.setWindowAnimations(R.style.dialog_left_animation);
		setCanceledOnTouchOutside(true);
	}


	@Override
	public void onClick(View v) {
		// Dismissing first means the menu closes for every item, even one whose action then fails.
		dismiss();
		switch (v.getId()) {
		case R.id.rl_about:
			activity.startActivity(new Intent(activity,AboutActivity.class));
			break;
		case R.id.rl_actions:
			activity.startActivity(new Intent(activity,ActionsActivity.class));
			break;
		case R.id.rl_add_star:
			openMarket(SpeechApplication.getInstance().getPackageName());
			break;
			case R.id.rl_check_update:
                AppUpdateHelper.checkUpdate(activity,true);
                break;
		case R.id.rl_feadback:
			Intent intent = new Intent();
			// An intent with data but no action relies on whichever installed app claims this URI
			// scheme; if none does, the catch below keeps the tap from crashing the app.
			intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_GROUP_KEY"));
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_my_apps:
			activity.startActivity(new Intent(activity,TTSSetActivity.class));
			break;
		case R.id.rl_tts_set:
			activity.startActivity(new Intent(activity,TTSSetActivity.class));
			break;
		case R.id.rl_tuijian:
			String appName = SpeechApplication.getInstance().getResources().getString(R.string.app_name);
			// The share text builds a store link from the app's own package name, so it always
			// points to the installed build's listing.
			String msg = "推荐【"+appName+"】一款边玩边学的语音软件。赶快来下载吧http://a.app.qq.com/o/simple.jsp?pkgname="+SpeechApplication.getInstance().getPackageName();
			ShareHelper.getInstance().shareText(msg+"\n—来自@"+appName, "推荐给朋友");
			break;
		}  
	}
	
	/**
	 * Only a wrapper around show().
	 */
	public void display() {  
        show();  
    }  

	private void openMarket(String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK starts the store app in its own task rather than on top of this
		// app's back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With no app-store app installed nothing handles market links; the tap then just closes
		// the menu.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}

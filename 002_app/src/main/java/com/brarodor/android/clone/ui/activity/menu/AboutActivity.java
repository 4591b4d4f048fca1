/*
 * Shows an about page with a title bar, the app's version string and a clickable privacy text.
 * initContentView inflates the layout and looks up the views, initMenu builds the title bar on the
 * looked-up action bar view, and initListeners fills in the texts.
 */
package com.brarodor.android.clone.ui.activity.menu;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import app.ui.UiUtil;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.ui.view.AgreementClickSpan;

public class AboutActivity extends BaseActivity  implements View.OnClickListener{
	private View actionBarView;
	private TextView versionText,privacyText;
	private ActionBarHelper titleBar;



	@Override
	protected void setTranslucentStatus() {
	}

	@Override
	protected void initMenu() {
		// Uses actionBarView, which initContentView assigns, so it depends on that method having
		// run first.
		titleBar = new ActionBarHelper(actionBarView, this, false);
		titleBar.setTitle(R.string.about_app);
		titleBar.setTitleColor(R.color.title_text_color);
	}

	

	@Override
	protected void initContentView() {
		setContentView(R.layout.about);
		actionBarView = findViewById(R.id.actionbar);
		versionText = (TextView) findViewById(R.id.version_tx);
		privacyText = (TextView) findViewById(R.id.privacy);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		//set version
		versionText.setText(getString(R.string.update_version, UiUtil.getVersionName(AboutActivity.this)));
		SpannableString hw_pivacy = new SpannableString(getString(R.string.hw_privacy));
		String str = getString(R.string.hw_privacy);
		// The span covers the whole text, from 0 to the length of the hw_privacy string, so a tap
		// anywhere on it reaches AgreementClickSpan, which is given the argument 3.
		hw_pivacy.setSpan(new AgreementClickSpan(AboutActivity.this,3), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		privacyText.setText(hw_pivacy);
		// Without LinkMovementMethod the TextView does not pass taps on to the click span.
		privacyText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		// Only the default case exists, so no view id is acted on.
		switch (v.getId()) {
	
			default:
				break;
		}
	}
}

/*
 * Shows an FAQ screen as an expandable list in which only one question can be open at a time.
 * initData fills two index-aligned lists, questions and answers, with 13 questions, each with a
 * single answer. initContentView binds the list to a FunctionTipsAdapter that is created with this
 * activity, and it installs an expand listener that collapses every other group. The home action
 * finishes the activity.
 */
package com.brarodor.android.clone.ui.activity.menu;

import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.huawei.android.backup.base.widget.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

public class FunctionTipsActivity extends BaseActivity {

	ExpandableListView expandableListView;
	private View actionBarView;
	/**
	 * Created when the field is initialised, before any lifecycle method runs. It is therefore
	 * built before initData has filled questions and answers.
	 */
	ExpandableListAdapter adapter = new FunctionTipsAdapter(this);
	List<String> questions;
	List<List<String>> answers;


	@Override
	protected void initContentView() {
		setContentView(R.layout.tips_activity);
		actionBarView = findViewById(R.id.actionbar);
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListview);
		// A null indicator removes the default expand and collapse arrow from each group.
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(adapter);
		// A cache colour hint of 0 is transparent.
		expandableListView.setCacheColorHint(0);
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// This gives accordion behaviour. With 13 groups, expanding group 4 collapses
				// groups 0 to 3 and 5 to 12.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (i != groupPosition) {
						expandableListView.collapseGroup(i);
					}
				}
			}
		});
	}

	@Override
	protected void initMenu() {
		ActionBarHelper titleBar = new ActionBarHelper(actionBarView, this, false);
		titleBar.setTitle(getResources().getString(R.string.invite_introduction));
		titleBar.setTitleColor(R.color.title_text_color);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The activity finishes, and the item is still passed to super afterwards.
		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initData() {

		// Fresh lists are created on each call, so calling it again replaces the data instead of
		// appending to it.
		questions = new ArrayList<String>();
		answers = new ArrayList<List<String>>();

		// Question n is stored at index n-1 in questions, and its answer list at the same index in
		// answers.
		addGroup(getString(R.string.question1), new String[] { getString(R.string.answer1) });
		addGroup(getString(R.string.question2), new String[] { getString(R.string.answer2) });
		addGroup(getString(R.string.question3), new String[] { getString(R.string.answer3) });
		addGroup(getString(R.string.question4), new String[] { getString(R.string.answer4) });
		addGroup(getString(R.string.question5), new String[] { getString(R.string.answer5) });
		addGroup(getString(R.string.question6), new String[] { getString(R.string.answer6) });
		addGroup(getString(R.string.question7), new String[] { getString(R.string.answer7) });
		addGroup(getString(R.string.question8), new String[] { getString(R.string.answer8) });
		addGroup(getString(R.string.question9), new String[] { getString(R.string.answer9) });
		addGroup(getString(R.string.question10), new String[] { getString(R.string.answer10) });
		addGroup(getString(R.string.question11), new String[] { getString(R.string.answer11) });
		addGroup(getString(R.string.question12), new String[] { getString(R.string.answer12) });
		addGroup(getString(R.string.question13), new String[] { getString(R.string.answer13) });
		
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void setTranslucentStatus() {
	}

	/**
	 * Adds the group and its child list together, which keeps questions and answers the same
	 * length. An empty childStr gives a group with no children.
	 */
	private void addGroup(String group, String[] childStr) {
		questions.add(group);
		List<String> child = new ArrayList<String>();
		// The array is copied into a new list, so later changes to childStr do not change the
		// stored answers.
		for (int i = 0; i < childStr.length; i++) {
			child.add(childStr[i]);
		}
		answers.add(child);
	}
}

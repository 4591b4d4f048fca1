/*
 * Hosts the backup content selection screen: a grid fragment is shown first, and a list fragment
 * for contacts, apps or other modules is pushed over it on the back stack when openListFragment is
 * called. initData builds the DataManager from the intent's action and storage extras, and
 * fragments reach it through getDataManager. fragmentType records which list is open. It is saved
 * as "last_type" and read back in onCreate before the superclass runs, and after a list is popped
 * refreshGridState uses it to update the matching selection in the grid. A back press goes first
 * to the open list, then pops the list, and exits only when no list is open or nothing is stacked.
 */
package com.huawei.android.common.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.fragment.BackupAppModuleSelectFragment;
import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;
import com.huawei.android.backup.base.listener.BaseActionListener;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.common.callback.FragmentHost;
import com.huawei.android.common.fragment.AbsGridSelectFrament;
import com.huawei.android.common.fragment.BackHandledFragment;
import com.huawei.android.common.fragment.DbModuleSelectFragment;
import com.huawei.android.common.manager.DataManager;
import com.huawei.android.common.manager.SelectDataPresenter;
import com.huawei.android.controller.ActionListener;
import com.huawei.android.controller.ControllerBase;
import com.huawei.android.immersion.ImmersionStyle;

import app.backup.task.MediaModuleWorker;
import app.log.Logger;
import app.ui.UiUtil;

/**
 *  选择备份内容界面
 */
public class GridSelectDataActivity extends BindServiceBaseActivity implements FragmentHost {
    protected ActionBarHelper actionBarHelper;
    protected TextView titleView;
    protected TextView numberView;
    /**
     * Replaced by a new grid fragment each time createGridFragment runs; the back path and
     * refreshGridState work on whichever instance is current.
     */
    protected AbsGridSelectFrament gridFragment;

    /**
     * Set by switchFragment and set back to null by onBackPressed after popping; while it is null,
     * a back press leaves the screen.
     */
    protected BackHandledFragment listFragment;

    /**
     * Read from the "key_action" extra, 113 when absent, and passed on to the grid fragment.
     */
    protected int actionType;

    protected DataManager dataManager;

    protected ActionListener listener;

    protected SelectDataPresenter presenter;

    protected SelectDataDelegate delegate;
    /**
     * 1 is the value while the grid is in front and after a list is popped; 500, 507 and 508 are
     * the list types switchFragment knows.
     */
    protected int fragmentType = 1;
    /**
     * From the "key_storage" extra, 2 when absent; given both to the DataManager and to the grid
     * fragment.
     */
    protected int storageType;

    /**
     * Builds a fresh grid fragment and hands it the action bar views from initLayout; these views
     * are null if initLayout found no action bar.
     */
    public Fragment createGridFragment() {
        this.gridFragment = BackupGridSelectFragment.newInstance(this.actionType, this.storageType);
        this.gridFragment.setTitleViews(this.actionBarHelper, this.titleView, this.numberView, this.numberView);
        return this.gridFragment;
    }

    /**
     * The type is recorded even when nothing matches; for any type other than 500, 507 and 508,
     * listFragment keeps its previous value, which may be null, and that value is returned.
     */
    public BackHandledFragment switchFragment(int type) {
        this.fragmentType = type;
        switch (type) {
            // Contacts (500) and the other-modules group (508) share DbModuleSelectFragment, which
            // picks contact modules for 500 and the other modules for any other type.
            case 500:
            case 508:
                this.listFragment = DbModuleSelectFragment.newInstance(type);
                this.listFragment.setTitleViews(this.actionBarHelper, this.titleView, this.numberView, this.numberView);
                break;
            case 507:
                this.listFragment = BackupAppModuleSelectFragment.newInstance(type);
                this.listFragment.setTitleViews(this.actionBarHelper, this.titleView, this.numberView, this.numberView);
                break;
        }
        return this.listFragment;
    }

    /**
     * Listener given to the presenter; a refresh redraws the grid's adapter, so gridFragment must
     * exist by the time it fires.
     */
    protected class RefreshCallback extends BaseActionListener {
        @Override
        public void onRefresh() {
            GridSelectDataActivity.this.gridFragment.refreshAdapter();
        }
    }

    @Override
    public void initData() {
        // Clears the shared media lists before this screen starts with a new DataManager.
        MediaModuleWorker.getInstance().releaseCaches();
        // The DataManager lives as long as this activity; finish clears its cache.
        this.dataManager = new DataManager();
        Intent it = getIntent();
        this.actionType = it.getIntExtra("key_action", 113);
        this.storageType = it.getIntExtra("key_storage", 2);
        this.dataManager.setStorageType(this.storageType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recolours the title and count to contrast with the primary colour: style 0 gets the
        // light badge and 1 the normal one, while any other style keeps the current badge but
        // still gets the suggested text colour.
        if (this.isEmui40) {
            int textColorStyle = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle
                    .getPrimaryColor(this));
            switch (textColorStyle) {
                case 0:
                    this.numberView.setBackground(
                            getResources().getDrawable(R.drawable.pic_ab_number_light));
                    break;
                case 1:
                    this.numberView.setBackground(getResources().getDrawable(R.drawable.pic_ab_number));
                    break;
            }
            this.titleView.setTextColor(UiUtil.getSuggestedTextColor(this, textColorStyle));
            this.numberView.setTextColor(UiUtil.getSuggestedTextColor(this, textColorStyle));
        }
    }

    /**
     * The listener is built first so the presenter receives a non-null one; nothing is wired while
     * createPresenter has not run and presenter is still null.
     */
    protected void attachPresenter() {
        createListener();
        if (this.presenter != null) {
            this.presenter.setDataManager(this.dataManager);
            this.presenter.setActionListener(this.listener);
            this.presenter.attachActivity(this);
        }
    }

    public void createListener() {
        this.listener = new RefreshCallback();
    }

    protected void createDelegate() {
        this.delegate = new SelectDataDelegate(this);
    }

    protected ControllerBase createPresenter() {
        this.presenter = new SelectDataPresenter();
        return this.presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // fragmentType is restored before super.onCreate, so it is already set for anything the
        // superclass runs while creating the screen.
        if (savedInstanceState != null) {
            this.fragmentType = savedInstanceState.getInt("last_type");
            if (Logger.isDebugEnabled()) {
                Logger.debug("GridSelectDataActivity", " onRestoreInstanceState() mFragmentType=" + this.fragmentType);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {
        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            this.actionBarHelper = new ActionBarHelper(mActionBar, this);
            View mNav = LayoutInflater.from(this).inflate(R.layout.actionbar_number_title, null);
            this.titleView = ((TextView) mNav.findViewById(R.id.action_bar_title));
            this.numberView = ((TextView) mNav.findViewById(R.id.action_bar_number));
            // The count badge stays hidden until something is selected.
            this.numberView.setVisibility(View.GONE);
            this.actionBarHelper.setCustomView(mNav);
        }
    }

    @Override
    public void onInitViews() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("GridSelectDataActivity", " initView mGridFragment= " + this.gridFragment
                    + ", mBackListFragment=" + this.listFragment);
        }
        // The grid is added without a back-stack entry, so the stack count stays zero until
        // openListFragment pushes a list.
        setContentView(R.layout.act_grid_all_select);
        getFragmentManager().beginTransaction().add(R.id.content,
                createGridFragment()).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the open list type under "last_type", which onCreate reads back.
        outState.putInt("last_type", this.fragmentType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onServiceInitFail() {
        showInitFailDialog();
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        // Acts only on dialog 512 with which == -1, DialogInterface.BUTTON_POSITIVE, by calling
        // switchToInternal on the grid.
        if ((dialogId == 512) && (which == -1)) {
            this.gridFragment.switchToInternal();
        }
    }

    @Override
    public void onBackPressed() {
        if (Logger.isInfoEnabled()) {
            Logger.info("GridSelectDataActivity", "onBackPressed  mListFragment= " + this.listFragment);
        }
        // The open list can consume the press; DbModuleSelectFragment always returns false, so for
        // those lists the press falls through to this branch.
        if (this.listFragment != null) {
            if (!this.listFragment.onBackPressed()) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    handleBackExit();
                } else {
                    // Pops the list and then re-syncs the grid while fragmentType still names the
                    // list just closed; resetting fragmentType before refreshGridState would skip
                    // the per-type update.
                    getFragmentManager().popBackStack();
                    refreshGridState();
                    this.listFragment = null;
                    this.fragmentType = 1;
                }
            }
        } else {
            handleBackExit();
        }
    }

    public void handleBackExit() {
        // Selections are dropped before the default back handling leaves the screen.
        this.dataManager.resetSelection();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every way out that calls finish, including the default back handling used by
        // handleBackExit, clears the DataManager cache.
        this.dataManager.clearCache();
        super.finish();
    }

    public void refreshGridState() {
        if (this.gridFragment != null) {
            // Puts the grid's own title back into the title view that the list fragments were also
            // given.
            this.gridFragment.applyTitle(this.gridFragment.getTitle());
            this.gridFragment.setNeedRefresh(true);
            // Example: after the contacts list (500) is popped, only updateContactSelection runs;
            // for type 1 or an unknown type, only the title and the refresh flag are updated.
            switch (this.fragmentType) {
                case 500:
                    this.gridFragment.updateContactSelection();
                    break;
                case 507:
                    this.gridFragment.updateAppSelection();
                    break;
                case 508:
                    this.gridFragment.updateOtherSelection();
                    break;
            }
        }
    }

    @Override
    public void openListFragment(int type) {
        switchFragment(type);
        if (this.listFragment != null) {
            // The grid is told not to refresh while it is hidden behind the list; refreshGridState
            // turns this back on.
            this.gridFragment.setNeedRefresh(false);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content, this.listFragment);
            // The back-stack entry is what lets onBackPressed pop back to the grid instead of
            // exiting.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public DataManager getDataManager() {
        return this.dataManager;
    }
}

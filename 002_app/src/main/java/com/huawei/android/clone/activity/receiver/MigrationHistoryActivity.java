/*
 * Shows past migration records from MigrateReportDbHelper as a swipeable list, where a record can
 * be opened as a report or deleted after confirmation. onInitViews creates the helper once and
 * loads the rows through a DbCommand. buildHistoryList turns the rows into MigrationHistoryModule
 * entries in reverse order, and updateHistoryView switches between the list and an empty layout. A
 * swipe reaches onDelete, which opens a dialog whose confirm button deletes the record by its
 * start time and reloads through onInitViews.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huawei.android.backup.base.widget.ActionBarHelper;

import app.adapter.SwipeHistoryAdapter;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.model.MigrationHistoryModule;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.db.DbCommand;
import app.db.MigrateReportDbHelper;

import app.clone2.RingUtil;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger2;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.swipe.DeleteListener;
import app.swipe.SwipeBaseAdapter;

import app.util2.SafeActivityUtils;

import app.ui.ViewUtils;

import app.util3.EmptyChecks;

/**
 * Activity to view past migration history
 */
public class MigrationHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DeleteListener {
    /**
     * Created in onInitViews only when still null, so every reload after a delete reuses the same
     * helper.
     */
    public MigrateReportDbHelper dataManager;

    /**
     * Rebuilt on every load; adapter positions and the dialog's captured index both refer into
     * this list.
     */
    public List<MigrationHistoryModule> historyModules;

    /**
     * Holds the dialog most recently opened by showDeleteDialog, so both the confirm and the
     * cancel listener can dismiss it.
     */
    public HwDialogInterface deleteDialog;

    public ListView listView;

    public LinearLayout emptyLayout;

    private void loadHistory() {
        new DbCommand<List<ContentValues>>() {
            @Override
            public List<ContentValues> runInBackground() {
                return dataManager.getMigrateRecordList();
            }

            @Override
            public void onResult(List<ContentValues> result) {
                // A fresh list on each result stops a reload after a delete from appending to the
                // entries already shown.
                historyModules = new ArrayList();
                buildHistoryList(result);
            }
        }.execute();
    }

    @Override
    public String getCustomTitle() {
        return getString(StringResources.clone_migration_history);
    }

    @Override
    public void onInitViews() {
        if (dataManager == null) {
            dataManager = new MigrateReportDbHelper(this);
        }
        loadHistory();
    }

    @Override
    public void initLayout() {
        this.actionBar = getActionBar();
        Drawable leftArrow = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
        if (this.actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(this.actionBar, this);
            if (WidgetBuilder.isEmui50()) {
                this.actionBar.setDisplayOptions(4, 4);
            } else {
                actionBarHelper.setStartIcon(true, leftArrow, this);
            }
            actionBarHelper.setTitle(getCustomTitle());
        }
    }

    public final void deleteHistoryItem(int num) {
        if (EmptyChecks.isCollectionEmpty(this.historyModules)) {
            return;
        }

        // An index outside the current list is ignored, leaving the record and the dialog
        // untouched.
        if (num >= 0 && num < historyModules.size()) {
            if (this.dataManager != null) {
                // The start time serves as the record's key: index 2 deletes the row whose
                // migrate_start_time matches the third module.
                long startTime = this.historyModules.get(num).getStartTime();
                this.dataManager.deleteMigrateRecord(startTime);
            }
            if (this.deleteDialog != null) {
                this.deleteDialog.dismiss();
            }
            // Reloading rebuilds historyModules and the adapter, so the removed row disappears and
            // the later positions shift down by one.
            onInitViews();
        }
    }

    @Override
    public void initData() {
        setContentView(LayoutIds.activity_record_history_list);
        RingUtil.adjustMarginById(this, ResourceIds.record_history_main);
        this.listView = (ListView) ViewUtils.findActivityView(this, ResourceIds.record_history_listview);
        this.emptyLayout = (LinearLayout) ViewUtils.findActivityView(this, ResourceIds.record_history_empty_layout);
        this.listView.setOnItemClickListener(this);
    }

    /**
     * The index is fixed when the dialog is built, so confirming deletes whatever sits at that
     * position in historyModules at confirm time.
     */
    public final DialogInterface.OnClickListener createDeleteListener(final int index) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                deleteHistoryItem(index);
            }
        };
    }

    public final DialogInterface.OnClickListener createCancelListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        };
    }

    public void showDeleteDialog(int selectedItem) {
        this.deleteDialog = WidgetBuilder.createDialog(this);
        this.deleteDialog.setMessage(StringResources.clone_delete_migration_history);
        this.deleteDialog.setNegativeButton(StringResources.cancel, createCancelListener());
        this.deleteDialog.setPositiveButton(StringResources.clone_delete, createDeleteListener(selectedItem));
        this.deleteDialog.show();
        // -1 is the value DialogInterface uses for its positive button, which here is the delete
        // action.
        this.deleteDialog.getButton(-1).setTextColor(getResources().getColor(ColorRes.emui_color_8));
    }

    public final void buildHistoryList(List<ContentValues> historyValues) {
        if (EmptyChecks.isCollectionEmpty(historyValues)) {
            // An empty result still goes through updateHistoryView, so the empty layout replaces
            // the list.
            updateHistoryView();
            return;
        }
        // Walks the rows from last to first, so the modules come out reversed: rows [r0, r1, r2]
        // give modules [r2, r1, r0].
        int i = historyValues.size() - 1;
        while (i >= 0) {
            MigrationHistoryModule module = new MigrationHistoryModule();
            ContentValues cv = historyValues.get(i);
            module.setOldPhoneBrand(cv.getAsString("old_phone_brand"));
            module.setNewPhoneBrand(cv.getAsString("new_phone_brand"));
            module.setStartTime(cv.getAsLong("migrate_start_time").longValue());
            this.historyModules.add(module);
            i += -1;
        }
        updateHistoryView();
    }

    public final void updateHistoryView() {
        // Exactly one of the empty layout and the list is visible.
        if (EmptyChecks.isCollectionEmpty(this.historyModules)) {
            Logger2.log("MigrationHistoryActivity", "app history list is empty");
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
            return;
        }
        this.emptyLayout.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        // A new adapter is built on each refresh; the activity is also passed as the
        // DeleteListener, whose onDelete opens the confirm dialog.
        SwipeBaseAdapter adapter = new SwipeHistoryAdapter(this, this, this.historyModules);
        this.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        if (view.getId() == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || view.getId() == ResourceIds.left_icon) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (EmptyChecks.isCollectionEmpty(this.historyModules)) {
            return;
        }
        if (position >= 0 && position < this.historyModules.size()) {
            long startTime = this.historyModules.get(position).getStartTime();
            Intent intent = new Intent(this, LastMigrationReportActivity.class);
            // The report screen gets the record's start time as migrate_record_id, the same key
            // that deletion uses, together with a flag set to true.
            intent.putExtra("new_phone_migration_report", true);
            intent.putExtra("migrate_record_id", startTime);
            SafeActivityUtils.startActivitySafely(this, intent, "MigrationHistoryActivity");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelete(View view, int position) {
        // A swipe only opens the confirm dialog; the record is deleted when the dialog's positive
        // button is pressed.
        showDeleteDialog(position);
    }
}

/*
 * Works like MigrationHistoryFragment, but builds the adapter with mode 0 and keeps loadModule
 * private. The caller passes the progress entries, start time and migration id through
 * setProgressData before the view exists. onCreateView then inflates the list, opens the report
 * database and starts a command that fetches the migration history record. When that record
 * arrives in onResult, bindModule reads the phone type from it, pairs it with the stored entries
 * and start time, and sets the adapter on the list.
 */
package app.migration.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.db.DbCommand;
import app.db.MigrateReportDbHelper;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.ViewUtils;
import clone.adapter.AddAndUpdateAppAdapter;

import com.huawei.android.common.model.MigrationHistoryModule;
import com.huawei.android.common.model.ProgressModule;

import java.util.List;

public class MigrationProgressFragment extends Fragment {
    public ListView listView;

    public int phoneType;

    public List<ProgressModule> progressModules;

    public long startTime;

    public MigrateReportDbHelper dataSource;

    public long migrationId;
    private void loadModule(){
        new DbCommand<MigrationHistoryModule>(){

            @Override
            public MigrationHistoryModule runInBackground() {
                return dataSource.getMigrationHistory(migrationId);
            }

            @Override
            public void onResult(MigrationHistoryModule result) {
                MigrationProgressFragment.this.bindModule(result);
            }
        }.execute();
    }

    public void setProgressData(List<ProgressModule> progressModules, long startTime,long migrationId) {
        this.progressModules = progressModules;
        this.startTime = startTime;
        this.migrationId = migrationId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater yields an empty placeholder View, so no list or load exists.
        if (inflater == null){
            return new View(getContext());
        }

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(LayoutIds.frag_app_list, container, false);

        listView = ((ListView) ViewUtils.findChildView(view, ResourceIds.list_lv));

        // Without an activity, there is no context for the helper, so loading is skipped.
        if (getActivity()!=null) {
            dataSource = new MigrateReportDbHelper(getActivity());
            loadModule();
        }

        return view;
    }

    public final void bindModule(MigrationHistoryModule module) {
        // A null record keeps the list empty rather than building an adapter.
        if (module == null){
            return;
        }

        phoneType = module.getPhoneType();
        AddAndUpdateAppAdapter adapter = new AddAndUpdateAppAdapter(getActivity(), this.progressModules, 0, this.startTime, this.phoneType);

        listView.setAdapter(adapter);
    }
}

/*
 * Lists four media kinds (photo, audio, video and document, in that order) and opens
 * MediaSelectDataActivity for the one tapped. onCreateView inflates the record layout, hides its
 * progress bar, builds the item names from string resources and binds them through
 * MediaListAdapter. Each click maps the row position to a module type and starts the selection
 * screen for a result with request code 22.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.adapter.MediaListAdapter;
import com.huawei.android.common.activity.MediaSelectDataActivity;

public class MediaBackupFragment extends Fragment implements AdapterView.OnItemClickListener {

    protected Context context;

    protected View rootView;

    protected ListView listView;

    protected BaseAdapter adapter;

    protected String[] itemNames;

    /**
     * Sent with every selection request under key_action and key_storage.
     */
    protected int action;
    protected int storage;
    private TextView tipView;
    private int selectedModuleType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated with no parent, so the layout's root parameters are not taken from a container.
        rootView = inflater.inflate(R.layout.frag_backup_record, null);
        LinearLayout btnView = (LinearLayout) rootView.findViewById(R.id.search_ProgressBar);
        // The progress layout is GONE, so it takes no space.
        btnView.setVisibility(View.GONE);

        // Order matters: onItemClick maps positions 0 to 3 to module types in this same order.
        itemNames = new String[4];
        itemNames[0] = getString(R.string.item_photo);
        itemNames[1] = getString(R.string.item_audio);
        itemNames[2] = getString(R.string.item_video);
        itemNames[3] = getString(R.string.doc);

        adapter = new MediaListAdapter(context, itemNames);
        initViews();

        return rootView;
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.list_backup_record);
        tipView = (TextView) rootView.findViewById(R.id.media_backuprecord_tip_tv);
        tipView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Module types: 503 photo, 504 audio, 505 video, 506 document
        if (position == 0) {
            selectedModuleType = 503;
        } else if (position == 1) {
            selectedModuleType = 504;
        } else if (position == 2) {
            selectedModuleType = 505;
        } else if (position == 3) {
            selectedModuleType = 506;
        }
        // A position outside 0 to 3 keeps the previous selectedModuleType, which is 0 before the
        // first click.
        startSelectActivity(selectedModuleType);
    }

    public void startSelectActivity(int moduleType) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MediaSelectDataActivity.class);
        intent.putExtra("key_module_type", moduleType);
        intent.putExtra("key_action", action);
        intent.putExtra("key_storage", storage);
        startActivityForResult(intent, 22);
    }
}

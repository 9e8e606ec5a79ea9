/*
 * Uses one list of FeedbackItemBean both for the menu rows and for the selection, so the dialog's
 * checked row comes from the items' selected flags. Opening and closing follow ListenerUtils
 * registration: onRegistered builds and shows the dialog, and a pick unregisters the adapter. The
 * adapter itself only clears the flag of a re-picked item; setting the flag for a new pick is left
 * to the activity, which receives the position.
 */
package com.zalvilor.android.hicamera.setting.feedback.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zalvilor.android.device.ListenerUtils;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.setting.feedback.bean.FeedbackItemBean;

import java.util.List;

/**
 * The feedback categories as a single-choice menu. Registering the adapter (a tap on the question
 * title) opens the menu; unregistering closes it. The pick goes to the screen's
 * OnItemSelectedListener: the item's position, or -1 when the picked item was already selected.
 */
public class FeedbackItemAdapter extends BaseAdapter implements ListenerUtils.Registrable {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final FeedbackActivity activity;
    private final List<FeedbackItemBean> items;
    private AlertDialog menu;

    public FeedbackItemAdapter(FeedbackActivity activity, List<FeedbackItemBean> items) {
        this.activity = activity;
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onRegistered() {
        // If several items are flagged, the last one is checked; if none is, -1 checks no row.
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                checked = i;
            }
        }
        menu = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(this, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the row that is already selected clears its flag and reports -1,
                        // so a second tap deselects it.
                        if (items.get(which).selected) {
                            items.get(which).selected = false;
                            which = -1;
                        }
                        activity.onItemSelected(which);
                        // The activity hears the pick before the adapter is unregistered.
                        ListenerUtils.unregister(FeedbackItemAdapter.this);
                    }
                })
                .show();
    }

    @Override
    public void onUnregistered() {
        // Guards against a second unregistering, or one with no menu open; menu is null
        // afterwards.
        if (menu != null) {
            menu.dismiss();
            menu = null;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the categories' server ids.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused and only their text is rebound; the dialog's list sets the check marks.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ((CheckedTextView) convertView).setText(items.get(position).name);
        return convertView;
    }
}

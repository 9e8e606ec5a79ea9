/*
 * Shows one sticker set as a three-column grid and reports a tapped item to the host. newInstance
 * stores the set's path and kind as arguments, onCreate reads them back, and onActivityCreated
 * builds the StickerAdapter from them once the view exists. Clicks from the adapter reach
 * onItemClick and are passed on to the StickerListener set by the host.
 */
package com.zalvilor.android.hicamera.edit.mode.sticker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.mode.sticker.adapter.StickerAdapter;

public class StickerMaterialFragment extends Fragment implements StickerAdapter.OnItemClickListener {


    private static final String KEY_PATH = "path";
    private static final String KEY_KIND = "kind";

    private static final int COLUMN_COUNT = 3;

    private String path;
    private int kind;

    /**
     * path is the folder of a downloaded set and is null for asset sets, and kind selects the
     * source. Both go into the arguments so they are restored if the fragment is recreated.
     */
    public static StickerMaterialFragment newInstance(String path, int kind) {
        StickerMaterialFragment fragment = new StickerMaterialFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PATH, path);
        args.putInt(KEY_KIND, kind);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView recyclerView;

    private StickerAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        path = arg.getString(KEY_PATH);
        kind = arg.getInt(KEY_KIND);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_material, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_sticker_material);
    }

    /**
     * Builds the grid here because onViewCreated has already found the RecyclerView by this point.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), COLUMN_COUNT);
        recyclerView.setLayoutManager(manager);
        adapter = new StickerAdapter(path, kind, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private StickerListener listener;

    /**
     * A tap made before a listener is set does nothing.
     */
    @Override
    public void onItemClick(String data, int kind) {
        if (listener != null) {
            listener.onItemSelected(data, kind);
        }
    }

    /**
     * Frees the adapter and drops it. Calling it again, or before onActivityCreated, leaves
     * nothing to free.
     */
    public void release() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        System.gc();
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public interface StickerListener {
        void onItemSelected(String data, int kind);
    }
}

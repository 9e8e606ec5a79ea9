/*
 * Builds the sticker picker: a tab strip of sticker groups, a grid of their stickers backed by
 * StickerAdapter, and a button that switches to recently used stickers. Construction inflates the
 * views, loads each group's stickers from an asset folder and loads the recent list from
 * StickerDao, then shows the summer group first. currentType is shared by the tab listener, the
 * recent button and the item listener, and it decides which list the adapter holds and how a grid
 * tap is handled. Picking a sticker from a group moves it to the front of the recent list, stores
 * it and reports it to the MaterialClickListener.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.StickerBean;
import com.zalvilor.android.hicamera.bean.StickerGroup;
import com.zalvilor.android.hicamera.db.camera.StickerDao;
import com.zalvilor.android.hicamera.util.AssetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 贴纸选择控制视图
 *
 */

public class StickerLayout extends RelativeLayout implements View.OnClickListener {

    private SlidingTabView tabs;
    private GridView gridView;
    private StickerAdapter adapter;
    private ImageView clearButton;

    private List<StickerGroup> groups = new ArrayList<>();
    /**
     * When non-empty, index 0 holds a blank placeholder bean for the delete-mode toggle cell, and
     * real stickers start at index 1 with the newest first. In recent mode the adapter holds this
     * same list object, so its deletions show up here.
     */
    private List<StickerBean> recentStickers  = new ArrayList<>();
    /**
     * Maps a group type to that group's sorted sticker list. It is filled in loadStickers.
     */
    private HashMap<String, List<StickerBean>> stickersByType = new HashMap<>();

    private Context context;
    //当前选中的分类
    private String currentType;
    private MaterialClickListener listener;

    public StickerLayout(Context context) {
        this(context, null);
    }

    public StickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initViews(context);
        // loadStickers uses the adapter and the tabs created in initViews, so initViews must run
        // first.
        loadStickers();
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.lyt_sticker, this);

        tabs = (SlidingTabView) root.findViewById(R.id.toolbox_tabs);
        tabs.setListener(tabListener);

        gridView = (GridView) root.findViewById(R.id.v_grid);
        adapter = new StickerAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        clearButton = (ImageView) root.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
    }

    private void loadStickers() {
        groups.clear();
        groups.add(new StickerGroup("summer", "summer",
                R.drawable.icon_sticker_summer_select, R.drawable.icon_sticker_summer_unselect));
        groups.add(new StickerGroup("ice", "ice",
                R.drawable.icon_sticker_ice_select, R.drawable.icon_sticker_ice_unselect));

        //各个贴纸分组
        for (StickerGroup group : groups) {
            // The list is put in the map before it is filled, so the entry exists even when the
            // asset listing is null or empty.
            List<StickerBean> list = new ArrayList<>();
            stickersByType.put(group.type, list);
            String[] files = AssetUtil.listAssets(context, group.fileName);
            if (files!=null){
                for (String file : files) {
                    list.add(new StickerBean(group.type, file, group.fileName));
                }
            }
            // Sorting uses StickerBean's natural ordering, so the grid order does not depend on
            // the order of the asset listing.
            Collections.sort(list);
        }
        tabs.setTabs(groups, 0);

        //最近使用
        recentStickers.clear();
        List<StickerBean> stickerBeen=StickerDao.queryAllSticker(context);
        if (stickerBeen!=null && stickerBeen.size()>0) {
            // A non-empty history gets a blank bean at index 0 for the toggle cell. The query
            // result list itself then replaces recentStickers.
            stickerBeen.add(0, new StickerBean());
            recentStickers=stickerBeen;
        }

        //默认当前选中表情，未选择前是summer
        if (TextUtils.isEmpty(currentType)) {
            currentType = "summer";
        }
        //默认加载summer贴纸
        adapter.setStickers(stickersByType.get("summer"));
        adapter.setCurrentType(currentType);
        adapter.setDeleteMode(false);
        adapter.notifyDataSetChanged();
    }

    public void setMaterialClickListener(MaterialClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        //切换到最近使用的贴纸
        if (v.getId() == R.id.iv_clear &&  !currentType.equals("recent")) {
            adapter.setStickers(recentStickers);
            currentType = "recent";
            adapter.setCurrentType(currentType);
            adapter.setDeleteMode(false);
            adapter.notifyDataSetChanged();
            //去除选中状态
            tabs.setTabs(groups, -1);
            //打点
            Analytics.getInstance().onEvent(context,"beau_stic_recent");
        }
    }

    /**
     * 表情分类切换监听器
     */
    private SlidingTabView.OnTabSelectListener tabListener = new SlidingTabView.OnTabSelectListener() {
        @Override
        public void onTabSelected(int position) {
            // position indexes groups, the same list passed to tabs.setTabs, so tabs and groups
            // stay aligned. Switching groups turns delete mode off.
            StickerGroup group = groups.get(position);
            if (group!=null){
                currentType = group.type;
                adapter.setStickers(stickersByType.get(group.type));
                adapter.setCurrentType(currentType);
                adapter.setDeleteMode(false);
                adapter.notifyDataSetChanged();

                // Logs an analytics event for each of the two known groups.
                switch (currentType){
                    case "ice"://打点
                        Analytics.getInstance().onEvent(context,"beau_stic_dogs");
                        break;
                    case "summer":
                        Analytics.getInstance().onEvent(context,"beau_stic_glasses");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Item点击
     *  最近使用表情List第0个位置特殊处理: 1>点击后进入删除操作模式(未删除item) 2>点击后退出删除操作模式
     *  非历史使用类别点击表情后，获取表情添加到历史使用记录中
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //历史使用贴纸位置处理
            if (currentType.equals("recent")) {
                if (position == 0) {
                    adapter.toggleDeleteMode();
                    adapter.notifyDataSetChanged();
                    return;
                }else if (!adapter.isDeleteMode()){
                   StickerBean bean=recentStickers.get(position);
                    if (listener!=null){
                        listener.onMaterialSelected(bean);
                    }
                }

            }
            //非历史纪录的类别点击表情后，获取表情添加在最近使用List第1个位置(第0项之后)
            else {
                // position indexes the list the adapter is showing, because the adapter was given
                // this same map entry for currentType.
                List<StickerBean> beans =stickersByType.get(currentType);
                if (beans!=null && beans.size()>0){
                    StickerBean bean=beans.get(position);
                    // A sticker already in the history is moved to index 1 and its time updated; a
                    // new one is inserted at index 1 and stored. Example: with history
                    // [placeholder, A, B], tapping B gives [placeholder, B, A]. contains and
                    // remove rely on StickerBean's equals.
                    if (recentStickers.contains(bean)){
                       recentStickers.remove(bean);
                        recentStickers.add(1, bean);
                        StickerDao.updateTime(context,bean);
                    }else {
                        // An empty history first gets its placeholder, so add(1, ...) has a valid
                        // index; otherwise that add would throw IndexOutOfBoundsException.
                        if (recentStickers.size()==0) {
                            recentStickers.add(0, new StickerBean());
                        }
                        recentStickers.add(1, bean);
                        StickerDao.insert(context,bean);
                    }
                    //回调选中的贴纸
                    if (listener!=null){
                        listener.onMaterialSelected(bean);
                    }
                }

            }
        }
    };

    public interface MaterialClickListener{
        void onMaterialSelected(StickerBean bean);
    }

}

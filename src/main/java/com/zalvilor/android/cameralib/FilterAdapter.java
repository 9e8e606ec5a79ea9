/*
 * Feeds a RecyclerView one combined list of filter thumbnails, favorites first and then
 * allFilters, so row p is favoriteFilters.get(p) or allFilters.get(p - favorites size).
 * selectedPosition marks the highlighted row in that combined numbering, and every change to the
 * favorites list shifts it so it stays on the same row. A tap goes through setSelectedPosition,
 * which rebinds the old and new rows and calls the FilterApplyListener, and then the
 * SelectionListener hears of the pick. A long press adds or removes a favorite in place, notifies
 * the RecyclerView of the inserted or removed rows, and saves the whole list under
 * "filter_favorite".
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择滤镜的Adapter
 *
 */

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows after the favorites section; row p there maps to allFilters.get(p -
     * favoriteFilters.size()), and the adapter reads it without a null check.
     */
    private List<FilterType> allFilters = null;

    /**
     * Rows shown first. Null means there is no favorites section at all; the long-press path
     * creates a new list only in that case and otherwise edits this one in place.
     */
    private List<FilterType> favoriteFilters = null;

    /**
     * Highlighted row in the combined favorites-then-allFilters numbering, or -1 for none; each
     * insert or removal in favoriteFilters moves it so it stays on the same filter.
     */
    private int selectedPosition = -1;

    private FilterApplyListener filterListener = null;
    private SelectionListener selectionListener = null;

    private int thumbSize = 0;
    private Context context = null;

    /**
     * Set to false while a tap is being handled and set back to true at its end; a click that
     * arrives while it is false does nothing.
     */
    private boolean clickEnabled = true;

    /**
     * When false, NUM102 rows are hidden, and so is any NUM0 row while the favorites list has
     * exactly two entries, one of them NUM102.
     */
    private boolean showSpecialItems = false;

    /**
     * Sizes are converted from dp once here: 55 dp square thumbnails, plus 5 dp side padding and
     * 20 dp top and bottom padding on each visible row. Both lists are stored as given, so later
     * changes made through the caller's references show up here.
     */
    public FilterAdapter(Context context, List<FilterType> favoriteFilters, List<FilterType> allFilters, boolean showSpecialItems, boolean b) {
        this.favoriteFilters = favoriteFilters;
        this.allFilters = allFilters;
        this.showSpecialItems = showSpecialItems;
        this.context = context;
        thumbSize = CameraUtils.dpToPx(context, 55f);
        itemPaddingHorizontal = CameraUtils.dpToPx(context, 5f);
        itemPaddingVertical = CameraUtils.dpToPx(context, 20f);
    }

    public FilterAdapter(Context context, List<FilterType> favoriteFilters, List<FilterType> allFilters, boolean showSpecialItems) {
        // Same as the five-argument form, with the last flag passed as true.
        this(context, favoriteFilters, allFilters, showSpecialItems, true);
    }

    /**
     * 更新最喜欢的列表
     */
    public void updateFavorites(List<FilterType> favoriteFilters) {
        // Remember which favorite is selected, if any, so its new index can be found after the
        // list is replaced.
        int oldSize = this.favoriteFilters == null ? 0 : this.favoriteFilters.size();
        FilterType selectedFavorite = selectedPosition >= 0 && selectedPosition < oldSize ? this.favoriteFilters.get(selectedPosition) : null;
        // When both lists exist, the existing list object is refilled in place; otherwise the
        // field takes the new reference, which may be null.
        if (this.favoriteFilters != null && favoriteFilters != null) {
            this.favoriteFilters.clear();
            this.favoriteFilters.addAll(favoriteFilters);
        } else {
            this.favoriteFilters = favoriteFilters;
        }
        int newSize = this.favoriteFilters == null ? 0 : this.favoriteFilters.size();
        // A selected favorite is looked up by value, so if it is no longer a favorite, indexOf
        // gives -1 and the selection clears. A selection in the allFilters part shifts by the size
        // change: with old size 3 and new size 5, row 7 becomes row 9, which is still allFilters
        // index 4.
        if (selectedFavorite != null) {
            selectedPosition = this.favoriteFilters == null ? -1 : this.favoriteFilters.indexOf(selectedFavorite);
        } else if (selectedPosition >= oldSize) {
            selectedPosition += newSize - oldSize;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((FilterViewHolder) holder, position);
    }

    /**
     * 创建Viewholder
     */
    public FilterViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The holder caches every child view once, so bindItem can toggle them on each bind
        // without repeating the lookups.
        View view = LayoutInflater.from(context).inflate(R.layout.filterrecyclerview_item, parent, false);

        FilterViewHolder vh = new FilterViewHolder(view);
        vh.itemFrame = (FrameLayout) view.findViewById(R.id.fl_filter_item);
        vh.contentFrame = (FrameLayout) view.findViewById(R.id.fl_filter_item_content);
        vh.thumbImage = (ImageView) view.findViewById(R.id.filter_thumb_image);
        vh.nameText = (TextView) view.findViewById(R.id.filter_thumb_name);
        vh.selectedFrame = (FrameLayout) view.findViewById(R.id.filter_thumb_selected);
        vh.selectedBackground = view.findViewById(R.id.filter_thumb_selected_bg);
        vh.favoriteLine = (ImageView) view.findViewById(R.id.favorite_line);
        vh.favoriteMark = (ImageView) view.findViewById(R.id.favorite_mark);
        vh.newBadge = (ImageView) view.findViewById(R.id.new_filter);
        return vh;
    }

    /**
     * A plain holder of the item's child views; createItemHolder fills it in after construction.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout itemFrame;
        FrameLayout contentFrame;
        ImageView thumbImage;
        TextView nameText;
        FrameLayout selectedFrame;
        View selectedBackground;
        ImageView favoriteLine;
        ImageView favoriteMark;
        ImageView newBadge;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Padding applied to the contentFrame of visible rows; hidden rows are set to zero padding
     * instead.
     */
    private int itemPaddingHorizontal = 0;
    private int itemPaddingVertical = 0;

    /**
     * 刷新Viewholder
     */
    public void bindItem(final FilterViewHolder vh, final int position) {

        final FilterType filter;

        // Map the combined row to a filter. With 3 favorites, rows 0 to 2 come from
        // favoriteFilters and row 5 is allFilters.get(2).
        if (favoriteFilters != null) {
            if (position < favoriteFilters.size()) {
                filter = favoriteFilters.get(position);
            } else {
                filter = allFilters.get(position - favoriteFilters.size());
            }
        } else {
            filter = allFilters.get(position);
        }

        //如果是空的item，让它消失
        if (!showSpecialItems && (filter == FilterType.NUM102
                || ((favoriteFilters != null && favoriteFilters.size() == 2 && favoriteFilters.contains(FilterType.NUM102) && filter == FilterType.NUM0)))) {
            // Hidden rows drop both their padding and their frame.
            vh.contentFrame.setPadding(0, 0, 0, 0);
            vh.itemFrame.setVisibility(View.GONE);
        } else {
            vh.contentFrame.setPadding(itemPaddingHorizontal, itemPaddingVertical, itemPaddingHorizontal, itemPaddingVertical);
            vh.itemFrame.setVisibility(View.VISIBLE);
        }
        // The badge is reset on every bind because holders are recycled; only the NUM102 branch
        // below can show it again.
        vh.newBadge.setVisibility(View.GONE);

        // Same test as above. Hidden rows also lose their click handlers, so a recycled holder
        // keeps no listener from the filter it showed before.
        if (!showSpecialItems && (filter == FilterType.NUM102
                || ((favoriteFilters != null && favoriteFilters.size() == 2 && favoriteFilters.contains(FilterType.NUM102) && filter == FilterType.NUM0)))) {
            //空的item什么都不显示
            vh.nameText.setVisibility(View.GONE);
            vh.thumbImage.setVisibility(View.GONE);
            vh.favoriteLine.setVisibility(View.GONE);
            vh.favoriteMark.setVisibility(View.GONE);
            vh.selectedFrame.setVisibility(View.GONE);
            vh.itemView.setOnClickListener(null);
            vh.itemView.setOnLongClickListener(null);
        } else if (filter == FilterType.NUM0) {
            //分隔竖线
            vh.nameText.setVisibility(View.GONE);
            vh.thumbImage.setVisibility(View.GONE);
            // NUM0 rows show only favoriteLine and take neither taps nor long presses.
            vh.favoriteLine.setVisibility(View.VISIBLE);
            vh.favoriteMark.setVisibility(View.GONE);
            vh.selectedFrame.setVisibility(View.GONE);
            vh.itemView.setOnClickListener(null);
            vh.itemView.setOnLongClickListener(null);
        } else {

            // The check is by value, so a favorite filter is marked both in the favorites section
            // and at its place in allFilters.
            if (favoriteFilters != null && favoriteFilters.contains(filter)) {
                vh.favoriteMark.setVisibility(View.VISIBLE);
            } else {
                vh.favoriteMark.setVisibility(View.GONE);
            }

            vh.favoriteLine.setVisibility(View.GONE);
            vh.thumbImage.setVisibility(View.VISIBLE);
            vh.nameText.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams thumbLayoutParams = (FrameLayout.LayoutParams) vh.thumbImage.getLayoutParams();
            FrameLayout.LayoutParams nameLayoutParams = (FrameLayout.LayoutParams) vh.nameText.getLayoutParams();
            // NUM101 gets a thumbnail that is thumbSize wide and 71 dp high, with
            // RoundedCornerTransform applied and its name centred over it on a transparent
            // background. Every other filter gets a square thumbSize thumbnail with its name at
            // the bottom, on the filter's own colour.
            if (filter == FilterType.NUM101) {
                nameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                thumbLayoutParams.height = CameraUtils.dpToPx(context, 71f);
                thumbLayoutParams.width = thumbSize;
                vh.thumbImage.setLayoutParams(thumbLayoutParams);

                // Glide loads the thumbnail from the app's assets at filterthumb/<asset name>.png,
                // resizes it to the view and centre-crops it; dontAnimate shows the bitmap without
                // a transition.
                com.bumptech.glide.Glide.with(context).load("file:///android_asset/filterthumb/" +
                        FilterRegistry.getThumbAssetName(filter) + ".png").asBitmap().override(thumbSize, CameraUtils.dpToPx(context, 71f)).centerCrop().dontAnimate()
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundedCornerTransform(context, 2)}).into(vh.thumbImage);
                ((GradientDrawable) vh.nameText.getBackground()).setColor(context.getResources().getColor(R.color.transparent));

            } else {
                nameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                if (filter == FilterType.NUM102) {
                    // The NUM102 badge shows until the preference "hasClickMirror" holds "Y"; a
                    // missing preference counts as "N".
                    if ("N".equals(PrefsUtils.getString(context, "hasClickMirror", "N"))) {
                        vh.newBadge.setVisibility(View.VISIBLE);
                    }
                }
                thumbLayoutParams.height = thumbSize;
                thumbLayoutParams.width = thumbSize;
                vh.thumbImage.setLayoutParams(thumbLayoutParams);

                com.bumptech.glide.Glide.with(context).load("file:///android_asset/filterthumb/" +
                        FilterRegistry.getThumbAssetName(filter) + ".png").asBitmap().override(thumbSize, thumbSize).centerCrop().dontAnimate().into(vh.thumbImage);

                ((GradientDrawable) vh.nameText.getBackground()).setColor(context.getResources().getColor(FilterRegistry.getFilterColorRes(filter)));
            }
            vh.nameText.setText(FilterRegistry.getFilterNameRes(filter));

            // Only the row at selectedPosition shows the selection frame, tinted with the filter's
            // colour at 70% alpha.
            if (position == selectedPosition) {
                vh.selectedFrame.setVisibility(View.VISIBLE);
                ((GradientDrawable) vh.selectedBackground.getBackground()).setColor(context.getResources().getColor(FilterRegistry.getFilterColorRes(filter)));
                vh.selectedBackground.setAlpha(0.7f);
            } else {
                vh.selectedFrame.setVisibility(View.GONE);
            }

            // The listeners capture position and filter at bind time. They stay correct because
            // every list change below is followed by notify calls that rebind the shifted rows.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnabled) {
                        clickEnabled = false;

                        // The first tap on NUM102 stores "Y", so the badge stays off on later
                        // binds as well.
                        if (filter == FilterType.NUM102) {
                            if ("N".equals(PrefsUtils.getString(context, "hasClickMirror", "N"))) {
                                PrefsUtils.putString(context, "hasClickMirror", "Y");
                                vh.newBadge.setVisibility(View.GONE);
                            }
                        }

                        // The apply callback runs before onFilterSelected, so the listener already
                        // sees the new selectedPosition. Tapping the row that is already selected
                        // skips the apply callback but still reports onFilterSelected.
                        setSelectedPosition(position, filter);

                        if (selectionListener != null) {
                            selectionListener.onFilterSelected(filter, position);
                        }
                        clickEnabled = true;
                    }
                }
            });

            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A long press toggles the pressed filter's favorite state. There are three
                    // cases: a press inside the favorites section, a press in allFilters on a
                    // filter that is already a favorite, and a press on one that is not.
                    if (favoriteFilters != null) {

                        if (position < favoriteFilters.size()) {   //在现有最喜欢的位置上进行长按，将滤镜从最喜欢中移除

                            // A two-entry list is treated as one filter plus its trailing NUM0, so
                            // both go and the section empties. Later rows move up by two (selected
                            // row 5 becomes 3), and a selection on row 0 or 1 ends up at -1.
                            if (favoriteFilters.size() == 2) {
                                notifyItemRangeRemoved(0, 2);

                                favoriteFilters.remove(1);
                                favoriteFilters.remove(0);

                                notifyItemRangeChanged(0, getItemCount());
                                if (selectedPosition <= 0) {
                                    selectedPosition = -1;
                                } else {
                                    selectedPosition -= 2;
                                }
                            } else {
                                // Otherwise only the pressed row is removed. A selection after it
                                // moves up by one, a selection on it is cleared, and rows from
                                // this position onwards are rebound so their captured positions
                                // refresh.
                                notifyItemRemoved(position);
                                favoriteFilters.remove(position);

                                if (selectedPosition == position) {
                                    selectedPosition = -1;
                                } else if (selectedPosition > position) {
                                    selectedPosition--;
                                }
                                notifyItemRangeChanged(position, getItemCount() - position);
                            }

                            // This is called after every removal from the favorites section, even
                            // when the selection was elsewhere and was kept.
                            if (selectionListener != null) {
                                selectionListener.onSelectionCleared();
                            }

                        } else {    //点击不是现有最愛的上，进行操作

                            // The pressed filter is already a favorite, so its copy in the
                            // favorites section is removed at removePosition, using the same
                            // two-entry and shifting rules as above.
                            if (favoriteFilters.contains(allFilters.get(position - favoriteFilters.size()))) {    //所操作的滤镜已在家入最爱，将其从最爱中移除
                                int removePosition = favoriteFilters.indexOf(allFilters.get(position - favoriteFilters.size()));
                                if (favoriteFilters.size() == 2) {
                                    notifyItemRangeRemoved(0, 2);

                                    favoriteFilters.remove(1);
                                    favoriteFilters.remove(0);
                                    if (selectedPosition <= 0) {
                                        selectedPosition = -1;
                                    } else {
                                        selectedPosition -= 2;
                                    }
                                    notifyItemRangeChanged(0, getItemCount());

                                } else {
                                    notifyItemRemoved(removePosition);

                                    favoriteFilters.remove(removePosition);

                                    if (selectedPosition == removePosition) {
                                        selectedPosition = -1;
                                    } else if (selectedPosition > removePosition) {
                                        selectedPosition--;
                                    }

                                    notifyItemRangeChanged(removePosition, getItemCount() - removePosition);


                                }

                                if (selectionListener != null) {
                                    selectionListener.onSelectionCleared();
                                }

                            } else {    //将此滤镜加入最爱
                                // First favorite: the filter goes in at 0 with NUM0 after it,
                                // which adds two rows, so any selection moves down by 2. The
                                // favorites list is empty here, so position indexes allFilters
                                // directly.
                                if (favoriteFilters.size() == 0) {  //如果最喜欢目前没有滤镜。将最喜欢滤镜队列设置为所选滤镜+NUM0分隔线
                                    if (selectionListener != null) {
                                        selectionListener.onFavoriteChanged(filter);
                                    }

                                    notifyItemRangeInserted(0, 2);

                                    favoriteFilters.add(0, allFilters.get(position));
                                    favoriteFilters.add(FilterType.NUM0);
                                    if (selectedPosition != -1) {
                                        selectedPosition += 2;
                                    }
                                    notifyItemRangeChanged(0, getItemCount());

                                } else {    //存在最爱时直接加到最前面
                                    // With favorites present, the filter goes in front and every
                                    // row moves down by one; for example, selected row 4 becomes
                                    // 5. onFavoriteChanged is called before the list is changed.
                                    if (selectionListener != null) {
                                        selectionListener.onFavoriteChanged(filter);
                                    }

                                    notifyItemInserted(0);

                                    favoriteFilters.add(0, allFilters.get(position - favoriteFilters.size()));
                                    if (selectedPosition != -1) {
                                        selectedPosition += 1;
                                    }
                                    notifyItemRangeChanged(0, getItemCount());
                                }

                                Toast.makeText(context, context.getResources().getText(R.string.toast_collection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {    //原先没有最爱。
                        // No favorites list exists yet. A new one is created holding the pressed
                        // filter and NUM0, and there is no offset to subtract from position.
                        if (selectionListener != null) {
                            selectionListener.onFavoriteChanged(filter);
                        }

                        notifyItemRangeInserted(0, 2);
                        favoriteFilters = new ArrayList<FilterType>();
                        favoriteFilters.add(allFilters.get(position));
                        favoriteFilters.add(FilterType.NUM0);

                        Toast.makeText(context, context.getResources().getText(R.string.toast_collection), Toast.LENGTH_SHORT).show();
                        if (selectedPosition != -1) {
                            selectedPosition += 2;
                        }

                        notifyItemRangeChanged(0, getItemCount());
                    }
                    // Every long-press path ends by saving the whole list. Returning true consumes
                    // the press, so no tap fires after it.
                    PrefsUtils.saveList(context, "filter_favorite", favoriteFilters);
                    return true;
                }
            });
        }
    }

    /**
     * 滤镜列表中选中某个滤镜效果
     *
     * @param filterId 滤镜id
     */
    public int selectFilter(int filterId, boolean isPreview) {
        // With isPreview false the id is ignored and NUM63 is selected; otherwise the id indexes
        // FilterRegistry.getFilters(). The allFilters index is then offset by the favorites count:
        // index 4 with 3 favorites gives row 7, which is returned.
        final FilterType filterType = isPreview ? FilterRegistry.getFilters().get(filterId) : FilterType.NUM63;
        int filterPosition = allFilters.indexOf(filterType);
        if (favoriteFilters != null) {
            filterPosition += favoriteFilters.size();
        }
        setSelectedPosition(filterPosition, filterType);
        return filterPosition;
    }

    /**
     * 滤镜列表中选中某个位置的滤镜
     *
     * @param filterPosition 列表中的位置
     * @return 滤镜列表的位置
     */
    public int selectFilterAt(int filterPosition) {
        // The argument is an allFilters index, not an adapter row; the returned value is the row
        // it maps to after the favorites offset.
        final FilterType filterType = allFilters.get(filterPosition);
        if (favoriteFilters != null) {
            filterPosition += favoriteFilters.size();
        }
        setSelectedPosition(filterPosition, filterType);
        return filterPosition;
    }

    /**
     * 将滤镜列表中选中项目的位置设置为新的位置，同时刷新
     *
     * @param position 滤镜位置
     * @param filter   选中的滤镜
     */
    private void setSelectedPosition(int position, FilterType filter) {
        // Reselecting the same row does nothing, not even the apply callback.
        if (selectedPosition == position) {
            return;
        }
        int previousSelected = selectedPosition;
        selectedPosition = position;
        // Both the old row and the new row are rebound, so the selection frame moves from one to
        // the other.
        if (previousSelected != -1)
            notifyItemChanged(previousSelected);

        notifyItemChanged(position);
        if (filterListener != null)
            //应用滤镜效果
            filterListener.onFilterApplied(filter, context);
    }

    /**
     * 清除选中项
     */
    public void clearSelection() {
        // Unlike setSelectedPosition, this calls no listener.
        if (selectedPosition != -1) {
            int previousSelected = selectedPosition;
            selectedPosition = -1;
            notifyItemChanged(previousSelected);
        }
    }


    /**
     * 移动滤镜列表的选择项
     *
     * @param direction direction 负数为向左，正数为向右，具体等于移动的步数
     */
    public FilterSelection moveSelection(int direction) {
        try {
            FilterSelection filterSelection = new FilterSelection();
            // direction is added to selectedPosition, so with no selection (-1) a step of +1 lands
            // on row 0. An out-of-range target returns a selection with position -1 and leaves the
            // current one unchanged.
            int targetPosition = selectedPosition + direction;

            if (targetPosition < 0 || targetPosition > getItemCount() - 1) {
                filterSelection.position = -1;
                return filterSelection;
            } else {
                FilterType filterType;
                if (favoriteFilters != null) {
                    if (targetPosition < favoriteFilters.size()) {

                        // Single steps never stop on the last favorites row, where NUM0 is placed:
                        // left goes one row further, and right lands on allFilters.get(0). With
                        // favorites [A, B, NUM0], stepping right from row 1 selects row 3. Steps
                        // of any other size can land on that row.
                        if (direction == -1 && targetPosition == favoriteFilters.size() - 1) {
                            targetPosition--;
                            filterType = favoriteFilters.get(targetPosition);
                        } else if (direction == 1 && targetPosition == favoriteFilters.size() - 1) {
                            targetPosition++;
                            filterType = allFilters.get(0);
                        } else {
                            filterType = favoriteFilters.get(targetPosition);
                        }
                    } else {
                        filterType = allFilters.get(targetPosition - favoriteFilters.size());
                    }
                } else {
                    filterType = allFilters.get(targetPosition);
                }
                filterSelection.position = targetPosition;
                filterSelection.type = filterType;
                setSelectedPosition(targetPosition, filterType);
                return filterSelection;
            }
        } catch (Exception e) {
            // Any exception while moving returns null instead of a FilterSelection, so callers
            // must handle both null and position -1.
            return null;
        }


    }

    @Override
    public int getItemCount() {
        // The favorites count adds to the total only when the list exists; an empty favorites list
        // adds 0.
        return favoriteFilters == null ? allFilters.size() : favoriteFilters.size() + allFilters.size();
    }

    public void setFilterListener(FilterApplyListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * 当选择滤镜时的回调
     */
    public interface FilterApplyListener {
        /**
         * Called from setSelectedPosition only when the selected row actually changes.
         */
        void onFilterApplied(FilterType filter, Context context);
    }

    /**
     * 滤镜选择状态改变回调接口
     */
    public interface SelectionListener {

        /**
         * Called after every tap, with the combined row position.
         */
        void onFilterSelected(FilterType filter, int position);

        /**
         * Called on a long press, before a filter is added to favorites.
         */
        void onFavoriteChanged(FilterType filter);

        void onFavoriteRemoved(FilterType filter);

        /**
         * Called after a long press removes a favorite.
         */
        void onSelectionCleared();
    }
}

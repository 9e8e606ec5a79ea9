/*
 * Extends GridView so that full-width rows can be appended after the adapter's items; the methods
 * call them header views, but the wrapper puts them at the end. addHeaderView collects
 * HeaderViewInfo records, each view placed in a ParentWidthLayout, and setAdapter wraps the real
 * adapter in HeaderViewListAdapter when any exist, handing it the same list object. The wrapper
 * lays positions out as the wrapped items, then invisible filler cells that complete the last
 * partial row, then one row per added view whose first cell is its container and whose other cells
 * are invisible spacers. onMeasure feeds the grid's column count, column width and a measured row
 * height into the wrapper so the fillers match the real cells. Child clipping is switched off in
 * init and setClipChildren ignores later calls, so a container wider than its column can draw
 * across the row.
 */
package com.zalvilor.android.hicamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FooterGridView extends GridView {
    private static final String TAG = "FooterGridView";

    /**
     * The wrapper adapter holds this same list, so entries added after setAdapter are visible to
     * it at once.
     */
    private ArrayList<HeaderViewInfo> headerInfos = new ArrayList<HeaderViewInfo>();

    public FooterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FooterGridView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // super is called directly because this class's setClipChildren ignores every call.
        super.setClipChildren(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = this.getAdapter();
        // The values are pushed after super.onMeasure so they reflect this pass's column
        // computation.
        if (null != adapter && adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
            headerViewListAdapter.setNumColumns(this.getNumColumns());
            headerViewListAdapter.setColumnWidth(this.getColumnWidth());
            headerViewListAdapter.setRowHeight(this.getRowHeight());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public int getColumnWidth() {
        // From API 16 the framework returns the width; earlier releases read GridView's private
        // mColumnWidth by reflection, and a missing or inaccessible field is rethrown unchecked.
        if (Build.VERSION.SDK_INT >= 16) {
            return super.getColumnWidth();
        } else {
            try {
                Field field = GridView.class.getDeclaredField("mColumnWidth");
                field.setAccessible(true);
                Integer obj = (Integer) field.get(this);
                field.setAccessible(false);
                return obj;
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {

        ListAdapter adapter = this.getAdapter();
        // Views must be added before a plain adapter is set, because setAdapter wraps only when
        // this list is non-empty.
        if (adapter != null && !(adapter instanceof HeaderViewListAdapter)) {
            throw new IllegalStateException(
                    "Cannot add header view to grid -- setAdapter has already been called.");
        }

        HeaderViewInfo info = new HeaderViewInfo();
        ViewGroup vg = new ParentWidthLayout(getContext());
        vg.addView(v);
        info.view = v;
        info.container = vg;
        info.data = data;
        info.isSelectable = isSelectable;
        headerInfos.add(info);
        // The new entry is already in the wrapper's shared list, so only the selectable flag and
        // the observers need updating.
        if (adapter != null) {
            ((HeaderViewListAdapter) adapter).allHeadersSelectable &= isSelectable;
            ((HeaderViewListAdapter) adapter).notifyDataSetChanged();

        }
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, false);
    }

    /**
     * Counts the views added through addHeaderView, which the wrapper shows as trailing rows.
     */
    public int getFooterViewCount() {
        return headerInfos.size();
    }

    public boolean removeHeaderView(View v) {
        if (headerInfos.size() > 0) {
            boolean result = false;
            int count = headerInfos.size();
            for (HeaderViewInfo info : headerInfos) {
                if (info.view == v) {
                    info.container.removeView(v);
                    break;
                }
            }
            ListAdapter adapter = this.getAdapter();
            // removeHeader deletes from the shared list, so the later removeViewFrom finds the
            // entry only when no adapter took part; the result is true if either removal happened.
            if (adapter != null && ((HeaderViewListAdapter) adapter).removeHeader(v)) {
                result = true;
            }
            removeViewFrom(v, headerInfos);
            return result || headerInfos.size() < count;
        }
        return false;
    }

    private void removeViewFrom(View v, ArrayList<HeaderViewInfo> from) {
        int len = from.size();
        for (int i = 0; i < len; ++i) {
            if (from.get(i).view == v) {
                from.remove(i);
                break;
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerInfos.size() > 0) {
            HeaderViewListAdapter hadapter = new HeaderViewListAdapter(headerInfos,
                    adapter);
            int numColumns = getNumColumns();
            if (numColumns > 1) {
                hadapter.setNumColumns(numColumns);
            }
            super.setAdapter(hadapter);
        } else {
            // With no added views the adapter is used unwrapped, so any later addHeaderView call
            // throws.
            super.setAdapter(adapter);
        }
    }

    /**
     * Measures the last wrapped item with an unspecified height to get the height filler cells
     * should take; returns 0 when there is no wrapper or no wrapped items.
     */
    private int getRowHeight() {
        int height = 0;
        ListAdapter adapter = this.getAdapter();
        if (null != adapter) {
            int wrappedAdapterCount = 0;
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
                if (null != headerAdapter.getWrappedAdapter()) {
                    wrappedAdapterCount = headerAdapter.getWrappedAdapter().getCount();
                }
            }
            if (wrappedAdapterCount > 0) {
                // A position below the wrapped count delegates to the wrapped adapter; no
                // convertView is passed, so a fresh view is built each time.
                View childView = this.getAdapter().getView(wrappedAdapterCount - 1, null,
                        this);
                LayoutParams lp = (LayoutParams) childView.getLayoutParams();
                if (lp == null) {
                    lp = (LayoutParams) generateDefaultLayoutParams();
                    childView.setLayoutParams(lp);
                }
                int lpHeight = lp.height;
                int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED), 0, lpHeight);
                childView.measure(0, childHeightSpec);
                height = childView.getMeasuredHeight();
            }
        }
        return height;
    }

    /**
     * One appended row: the caller's view, the ParentWidthLayout holding it, the value getItem
     * returns for it, and whether it can be selected.
     */
    public static class HeaderViewInfo {
        public View view;
        public ViewGroup container;
        public Object data;
        public boolean isSelectable;
    }

    /**
     * Position layout for 7 items, 3 columns and 2 added views: 0-6 are items, 7-8 fillers, 9-11
     * the first added row and 12-14 the second.
     */
    public static class HeaderViewListAdapter implements Filterable, WrapperListAdapter {
        private final DataSetObservable dataSetObservable = new DataSetObservable();
        private final ListAdapter wrappedAdapter;
        private final boolean wrappedIsFilterable;
        ArrayList<HeaderViewInfo> headerViewInfos;
        /**
         * Cleared by addHeaderView when a non-selectable view joins, and recomputed by
         * removeHeader.
         */
        boolean allHeadersSelectable;
        /**
         * Starts at 1 so positions map one to one until the grid reports its real column count.
         */
        private int numColumns = 1;
        private int columnWidth;
        private int rowHeight;

        public HeaderViewListAdapter(ArrayList<HeaderViewInfo> headerViewInfos, ListAdapter wrappedAdapter) {
            this.wrappedAdapter = wrappedAdapter;
            this.wrappedIsFilterable = wrappedAdapter instanceof Filterable;

            if (headerViewInfos == null) {
                throw new IllegalArgumentException("headerViewInfos cannot be null");
            }
            this.headerViewInfos = headerViewInfos;

            this.allHeadersSelectable = areAllSelectable(headerViewInfos);

        }

        public int getHeaderCount() {
            return headerViewInfos.size();
        }

        @Override
        public boolean isEmpty() {
            // Empty only when there are no wrapped items and no added rows.
            return (wrappedAdapter == null || wrappedAdapter.isEmpty()) && getHeaderCount() == 0;
        }

        public void setNumColumns(int mNumColumns) {
            if (mNumColumns < 1) {
                throw new IllegalArgumentException("Number of columns must be 1 or more");
            }
            // Notifying only on a real change means repeated calls from onMeasure with the same
            // value trigger no refresh.
            if (numColumns != mNumColumns) {
                numColumns = mNumColumns;
                notifyDataSetChanged();
            }
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }

        public void setRowHeight(int rowHeight) {
            this.rowHeight = rowHeight;
        }

        private boolean areAllSelectable(ArrayList<HeaderViewInfo> infos) {

            if (infos != null) {
                for (HeaderViewInfo info : infos) {
                    if (!info.isSelectable) {
                        return false;
                    }
                }
            }

            return true;
        }

        public boolean removeHeader(View v) {
            for (int i = 0; i < headerViewInfos.size(); i++) {
                HeaderViewInfo info = headerViewInfos.get(i);
                if (info.view == v) {
                    headerViewInfos.remove(i);
                    allHeadersSelectable = areAllSelectable(headerViewInfos);
                    dataSetObservable.notifyChanged();
                    return true;
                }
            }

            return false;
        }

        @Override
        public int getCount() {
            // The items are rounded up to whole rows before the added rows: 7 items in 3 columns
            // fill 9 cells, and 2 added views bring the count to 9 + 6 = 15.
            if (wrappedAdapter != null) {
                if (wrappedAdapter.getCount() % numColumns == 0) {
                    return getHeaderCount() * numColumns + wrappedAdapter.getCount();
                } else {
                    return getHeaderCount() * numColumns + wrappedAdapter.getCount()
                            + (numColumns - wrappedAdapter.getCount() % numColumns);
                }
            } else {
                return getHeaderCount() * numColumns;
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            if (wrappedAdapter != null) {
                return allHeadersSelectable && wrappedAdapter.areAllItemsEnabled();
            } else {
                return true;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            if (wrappedAdapter != null) {
                int numWrappedItems = wrappedAdapter.getCount();
                if (position < numWrappedItems) {
                    return wrappedAdapter.isEnabled(position);
                } else if (numWrappedItems % numColumns == 0) {
                    return headerViewInfos.get(position / numColumns - numWrappedItems
                            / numColumns).isSelectable;
                } else if (position < numWrappedItems + (numColumns - numWrappedItems % numColumns)) {
                    return false;
                } else if (position / numColumns - numWrappedItems / numColumns > 1) {
                    return headerViewInfos.get(
                            position / numColumns - numWrappedItems / numColumns - 1).isSelectable;
                } else {
                    return headerViewInfos.get(0).isSelectable;
                }
            } else {
                // Without a wrapped adapter, only the first cell of a row is enabled, and only if
                // its view is selectable; positions past the list count as enabled when they start
                // a row.
                if (headerViewInfos == null || position / numColumns >= headerViewInfos.size()) {
                    if (position % numColumns == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (position % numColumns == 0
                            && headerViewInfos.get(position / numColumns).isSelectable) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        @Override
        public Object getItem(int position) {
            // Uses the same row arithmetic as isEnabled: added rows return their data value and
            // fillers return null.
            if (wrappedAdapter != null) {
                int numWrappedItems = wrappedAdapter.getCount();
                if (position < numWrappedItems) {
                    return wrappedAdapter.getItem(position);
                } else if (numWrappedItems % numColumns == 0) {
                    return headerViewInfos.get(
                            position / numColumns - numWrappedItems / numColumns).data;
                } else if (position < numWrappedItems + (numColumns - numWrappedItems % numColumns)) {
                    return null;
                } else {
                    return headerViewInfos.get(
                            position / numColumns - numWrappedItems / numColumns - 1).data;
                }
            } else {
                if (position % numColumns == 0) {
                    return headerViewInfos.get(position / numColumns).data;
                } else {
                    return null;
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Fillers, spacers and added rows all report an id of -1.
            if (wrappedAdapter != null && position < wrappedAdapter.getCount()) {
                return wrappedAdapter.getItemId(position);
            } else {
                return -1;
            }
        }

        @Override
        public boolean hasStableIds() {
            if (wrappedAdapter != null) {
                return wrappedAdapter.hasStableIds();
            } else {
                return false;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (wrappedAdapter != null) {
                int numWrappedItems = wrappedAdapter.getCount();
                if (position < numWrappedItems) {
                    return wrappedAdapter.getView(position, convertView, parent);
                } else if (numWrappedItems % numColumns == 0) {
                    ViewGroup footer = headerViewInfos.get(
                            position / numColumns - numWrappedItems / numColumns).container;
                    // Only the first cell of an added row returns the container; the others are
                    // invisible spacers whose minimum height follows the container's laid-out
                    // height.
                    if (position % numColumns == 0) {
                        return footer;
                    } else {
                        if (null == convertView) {
                            convertView = new View(parent.getContext());
                        }
                        convertView.setVisibility(View.INVISIBLE);
                        convertView.setMinimumHeight(footer.getHeight());
                        return convertView;
                    }
                } else if (position < numWrappedItems + (numColumns - numWrappedItems % numColumns)) {
                    // Fillers take the column width and row height pushed in by onMeasure, so the
                    // partial last row lines up with the item cells.
                    if (null == convertView) {
                        convertView = new View(parent.getContext());
                    }
                    convertView.setVisibility(View.INVISIBLE);
                    convertView.setMinimumWidth(columnWidth);
                    convertView.setMinimumHeight(rowHeight);
                    return convertView;
                } else {
                    ViewGroup footer = headerViewInfos.get(
                            position / numColumns - numWrappedItems / numColumns - 1).container;
                    if (position % numColumns == 0) {
                        return footer;
                    } else {
                        if (null == convertView) {
                            convertView = new View(parent.getContext());
                        }
                        convertView.setVisibility(View.INVISIBLE);
                        convertView.setMinimumHeight(footer.getHeight());
                        return convertView;
                    }
                }
            } else {
                ViewGroup footer = headerViewInfos.get(position / numColumns).container;
                if (position % numColumns == 0) {
                    return footer;
                } else {
                    if (null == convertView) {
                        convertView = new View(parent.getContext());
                    }
                    convertView.setVisibility(View.INVISIBLE);
                    convertView.setMinimumHeight(footer.getHeight());
                    return convertView;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (wrappedAdapter != null) {
                // Cells past the items that start a row are always added rows, because fillers
                // never start a row; the header-or-footer type keeps those containers out of view
                // recycling.
                int numWrappedItems = wrappedAdapter.getCount();
                if (position < numWrappedItems) {
                    return wrappedAdapter.getItemViewType(position);
                } else if (position % numColumns == 0) {
                    // footer,to avoid using item view type
                    return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
                } else if (position < numWrappedItems + (numColumns - numWrappedItems % numColumns)) {
                    // Fillers and spacers take the two type numbers just past the wrapped
                    // adapter's range, which getViewTypeCount reserves by adding 2.
                    return wrappedAdapter.getViewTypeCount() + 1;
                } else {
                    return wrappedAdapter.getViewTypeCount();
                }
            } else {
                return position % numColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            if (wrappedAdapter != null) {
                return wrappedAdapter.getViewTypeCount() + 2;
            } else {
                return 2;
            }
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The observer is also registered with the wrapped adapter, so that adapter's own
            // change notices reach the grid directly.
            dataSetObservable.registerObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterDataSetObserver(observer);
            }
        }

        /**
         * <p/>
         * This method proxies the {@link Filterable#getFilter()} method of the
         * underlying adapter, if it is instance of {@link Filterable}.
         * <p/>
         * If the underlying adapter is not an instance of {@link Filterable}, it
         * returns null.
         */
        @Override
        public Filter getFilter() {
            if (wrappedIsFilterable) {
                return ((Filterable) wrappedAdapter).getFilter();
            } else {
                return null;
            }
        }

        /**
         * <p/>
         * This method returns the underlying wrapped adapter.
         */
        @Override
        public ListAdapter getWrappedAdapter() {
            return wrappedAdapter;
        }

        public void notifyDataSetChanged() {
            // Only this wrapper's observers are notified; the wrapped adapter is not told.
            dataSetObservable.notifyChanged();
        }

    }

    @Override
    public void setClipChildren(boolean clipChildren) {
    }

    /**
     * Forces its width to the grid's inner width, keeping the incoming mode, so a view placed in
     * the first column spans the whole row.
     */
    private class ParentWidthLayout extends FrameLayout {
        public ParentWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(FooterGridView.this.getMeasuredWidth() - FooterGridView.this.getPaddingLeft() - FooterGridView.this.getPaddingRight(), MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

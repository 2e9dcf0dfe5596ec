/*
 * Holds the item list for a TagFlowLayout. The layout asks it for the count, the items and one
 * view per position, and calls onSelected or unSelected as the selection changes. Setting the
 * pre-selected positions or calling notifyDataChanged makes the layout rebuild its views through
 * the registered listener.
 */
package com.taltenia.GongMing.UI.Component.FlowLayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gives TagFlowLayout one view per item and is told when an item's view is selected or
 * unselected. setSelectedList marks the items that start selected.
 */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private final List<T> mTagDatas;
    private final Set<Integer> mCheckedPosList = new HashSet<>();
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mTagDatas = datas != null ? datas : new ArrayList<T>();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    /**
     * Replaces the pre-selected positions rather than adding to them, then asks the layout to
     * rebuild. Duplicates collapse in the set, and a position outside the list never matches a
     * view.
     */
    public void setSelectedList(int... positions) {
        mCheckedPosList.clear();
        for (int position : positions) {
            mCheckedPosList.add(position);
        }
        notifyDataChanged();
    }

    /**
     * Returns the live set, not a copy.
     */
    Set<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        // Until setAdapter registers a listener, the change notice is dropped.
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }
}

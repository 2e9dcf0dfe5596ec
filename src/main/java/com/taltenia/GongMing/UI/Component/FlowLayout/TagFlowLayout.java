/*
 * Rebuilds its children from a TagAdapter whenever the adapter is set or reports a change, and
 * clears the selection each time. The adapter's pre-selected positions are applied while views are
 * added, up to MAX_SELECT. mSelectedView holds positions that double as child indices, because
 * changeAdapter removes all views and then adds one per position in order.
 */
package com.taltenia.GongMing.UI.Component.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * FlowLayout filled from a TagAdapter. Tapping a tag selects it; one tag is selected at a time, so
 * tapping another moves the selection and tapping the selected one clears it.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    // 最多可选的标签数
    private static final int MAX_SELECT = 1;

    private TagAdapter<?> mTagAdapter;
    private final Set<Integer> mSelectedView = new HashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        mTagAdapter = adapter;
        // A null adapter ends with changeAdapter removing all children, which leaves the layout
        // empty.
        if (adapter != null) {
            adapter.setOnDataChangedListener(this);
        }
        mSelectedView.clear();
        changeAdapter();
    }

    public TagAdapter<?> getAdapter() {
        return mTagAdapter;
    }

    /**
     * Positions of the selected tags.
     */
    public Set<Integer> getSelectedList() {
        // Returns a copy, so callers cannot change the selection.
        return new HashSet<>(mSelectedView);
    }

    @Override
    public void onChanged() {
        // Any data change resets the selection, so only the adapter's pre-selected set carries
        // over a rebuild.
        mSelectedView.clear();
        changeAdapter();
    }

    /**
     * The generic helper binds the wildcard adapter's T, so getItem's result can be passed to
     * getView.
     */
    private <T> View tagViewAt(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void changeAdapter() {
        removeAllViews();
        if (mTagAdapter == null) {
            return;
        }
        Set<Integer> preChecked = mTagAdapter.getPreCheckedList();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            final int position = i;
            View tagView = tagViewAt(mTagAdapter, i);
            addView(tagView);
            // With MAX_SELECT 1 and pre-selected {2, 4}, only position 2 is checked, and 4 takes
            // the unselected path.
            if (preChecked.contains(i) && mSelectedView.size() < MAX_SELECT) {
                setChildChecked(i, tagView);
            } else {
                tagView.setSelected(false);
                mTagAdapter.unSelected(i, tagView);
            }
            tagView.setClickable(true);
            // Each listener captures its own final copy of the position.
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect(v, position);
                }
            });
        }
    }

    private void setChildChecked(int position, View view) {
        mSelectedView.add(position);
        view.setSelected(true);
        mTagAdapter.onSelected(position, view);
    }

    private void setChildUnChecked(int position, View view) {
        mSelectedView.remove(position);
        view.setSelected(false);
        mTagAdapter.unSelected(position, view);
    }

    private void doSelect(View view, int position) {
        // Tapping the selected tag clears it and leaves none selected.
        if (mSelectedView.contains(position)) {
            setChildUnChecked(position, view);
            return;
        }
        // With single selection the old tag is unchecked first, found by using its position as a
        // child index. If 1 is selected and 3 is tapped, 1 is unselected and 3 is selected.
        if (MAX_SELECT == 1 && mSelectedView.size() == 1) {
            int previous = mSelectedView.iterator().next();
            setChildUnChecked(previous, getChildAt(previous));
        } else if (mSelectedView.size() >= MAX_SELECT) {
            return;
        }
        setChildChecked(position, view);
    }
}

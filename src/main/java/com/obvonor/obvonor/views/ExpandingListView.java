package com.obvonor.obvonor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.obvonor.obvonor.R;

/**
 * View group that lays out all the Views of a ListAdapter, no scrollling.
 */
public class ExpandingListView extends LinearLayout {

    /**
     * Types of divider to be used.
     */
    private enum DividerType { NONE, LAYOUT, DRAWABLE }

    // assets
    private Drawable _dividerDrawable;
    private int _dividerLayoutRes;

    // controls
    private DividerType _dividerType;
    private int _dividerCount;

    // listeners
    private AdapterView.OnItemClickListener _itemClickListener;

    // listadapter
    private ListAdapter _listAdapter;
    private final ListDataSetObserver _dataSetObserver = new ListDataSetObserver();

    /**
     * Constructor.
     * @param l_context context
     */
    public ExpandingListView(Context l_context) {
        // This constructor leaves _dividerType unset, so buildList adds no dividers for views
        // created in code.
        super(l_context);
    }

    /**
     * Constructor.
     * @param l_context context
     * @param l_attrs attributes
     */
    public ExpandingListView(Context l_context, AttributeSet l_attrs) {
        super(l_context, l_attrs);

        _dividerType = DividerType.NONE;

        TypedArray l_typedArray =
                l_context.obtainStyledAttributes(l_attrs, R.styleable.ExpandingListView);

        int l_indexCount = l_typedArray.getIndexCount();
        for(int i = 0; i < l_indexCount; ++i) {
            int l_attrIndex = l_typedArray.getIndex(i);
            switch(l_attrIndex) {
                // The case values are positions within R.styleable.ExpandingListView, not resource
                // ids. If both attributes are given, whichever is read last decides the divider
                // type.
                case R.styleable.ExpandingListView_dividerLayout:
                    _dividerLayoutRes = l_typedArray.getResourceId(l_attrIndex, -1);
                    _dividerType = DividerType.LAYOUT;
                    break;

                case R.styleable.ExpandingListView_dividerSrc:
                    _dividerDrawable = l_typedArray.getDrawable(l_attrIndex);
                    _dividerType = DividerType.DRAWABLE;
                    break;

                default:
                    break;
            }
        }

        // The TypedArray must be recycled once read. The values taken from it are already held in
        // fields.
        l_typedArray.recycle();
    }

    /**
     * Constructor.
     * @param l_context context
     * @param l_attrs attributes
     * @param l_defStyle defStyle
     */
    public ExpandingListView(Context l_context, AttributeSet l_attrs, int l_defStyle) {
        super(l_context, l_attrs, l_defStyle);

        _dividerType = DividerType.NONE;

        TypedArray l_typedArray =
                l_context.obtainStyledAttributes(l_attrs, R.styleable.ExpandingListView);

        int l_indexCount = l_typedArray.getIndexCount();
        for(int i = 0; i < l_indexCount; ++i) {
            int l_attrIndex = l_typedArray.getIndex(i);
            switch(l_attrIndex) {
                case R.styleable.ExpandingListView_dividerLayout:
                    _dividerLayoutRes = l_typedArray.getResourceId(l_attrIndex, -1);
                    _dividerType = DividerType.LAYOUT;
                    break;

                case R.styleable.ExpandingListView_dividerSrc:
                    _dividerDrawable = l_typedArray.getDrawable(l_attrIndex);
                    _dividerType = DividerType.DRAWABLE;
                    break;

                default:
                    break;
            }
        }

        l_typedArray.recycle();
    }

    /**
     * Set the item click listener.
     * @param l_listener listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener l_listener) {
        _itemClickListener = l_listener;
    }

    /**
     * Set the adapter and build the list. Registers a DataSetObserver that rebuilds the list on changes.
     * @param l_listAdapter adapter
     */
    public void setAdapter(ListAdapter l_listAdapter) {
        // A previous adapter stops rebuilding this view, and its rows and dividers go.
        if(_listAdapter != null) {
            _listAdapter.unregisterDataSetObserver(_dataSetObserver);
        }
        _listAdapter = l_listAdapter;
        // The adapter must not be null. The observer rebuilds every row whenever the adapter
        // reports a change.
        _listAdapter.registerDataSetObserver(_dataSetObserver);
        removeAllViews();
        buildList();
    }


    /**
     * Add the views to the layout. Can only be used after the adapter has been set.
     */
    private void buildList() {
        int l_count = _listAdapter.getCount();
        for(int i = 0; i < l_count; ++i) {
            // Views are created fresh, with no recycled view and no parent, so every row is built
            // again on each rebuild.
            View l_childView = _listAdapter.getView(i, null, null);
            l_childView.setClickable(true);
            // The tag holds the adapter position and is read back as an Integer by
            // ItemClickListener.
            l_childView.setTag(i);
            l_childView.setOnClickListener(new ItemClickListener());
            addView(l_childView);

            // Add divider
            if(_dividerType == DividerType.LAYOUT && i < l_count - 1) {
                inflate(getContext(), _dividerLayoutRes, this);
                ++_dividerCount;
            } else if(_dividerType == DividerType.DRAWABLE && i < l_count - 1) {
                View l_divider = new View(getContext());
                ViewGroup.LayoutParams l_layoutParams = new
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);

                l_divider.setLayoutParams(l_layoutParams);
                l_divider.setBackgroundDrawable(_dividerDrawable);
                l_divider.requestLayout();
                addView(l_divider);
                ++_dividerCount;
            }
        }
    }

    /**
     * OnClick listener for the list items. Calls the OnItemClickListener that has been
     * set through setOnItemClickListener().
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(_itemClickListener != null) {
                Integer l_position = (Integer)view.getTag();
                // No AdapterView exists here, so the parent is null and the id is always -1.
                _itemClickListener.onItemClick(null, view, l_position, -1);
            }
        }
    }

    /**
     * The data set observer instance to react to differences in the list.
     */
    private class ListDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // Removing all views also drops the dividers, so the rebuild starts from an empty
            // layout.
            ExpandingListView.this.removeAllViews();
            buildList();
        }
    }
}

/*
 * Generic ArrayAdapter subclass that only forwards its constructor, so every list behaviour it
 * offers is ArrayAdapter's own.
 */
package com.obvonor.obvonor.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of FieldListAdapter: ArrayAdapter's list, getItem, filter and change notification as they are.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {

    public CustomArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}

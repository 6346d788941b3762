/*
 * Reads resource ids from styled attributes obtained once in the constructor. onItemSelected
 * returns 0 for an attribute with no resource id. onReset recycles the TypedArray, so no read may
 * follow it.
 */
package com.almelio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

class TypedArrayAccessor implements IndexedCallback {

    private final TypedArray attributes;

    public TypedArrayAccessor(Context context, AttributeSet attrs,
        int[] styleable) {
      attributes = context.obtainStyledAttributes(attrs, styleable);
    }

    @Override
    public int onItemSelected(int attr) {
      return attributes.getResourceId(attr, 0);
    }

    @Override
    public void onReset() {
      attributes.recycle();
    }
  }

/*
 * Data-binding mapper for a module with no layouts of its own: both binder lookups return null,
 * layout-tag lookups return 0, and the only binding id name is "_all" for id 0. It lists the
 * base-adapters library mapper as its single dependency, so bindings from that library can still
 * be resolved through it.
 */
package com.prilatec.learninghub;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray layoutTagFlags;

  static {
    // Left empty, so get() returns the default 0 for every layout id and the tag checks below are
    // not reached.
    layoutTagFlags = new SparseIntArray(0);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int tagFlag = layoutTagFlags.get(layoutId);
    if (tagFlag > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty view array returns null before views[0] is read.
    if (views == null || views.length == 0) {
      return null;
    }
    int tagFlag = layoutTagFlags.get(layoutId);
    if (tagFlag > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get yields null for any id other than 0.
    return BrIdNames.names.get(id);
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    // Unboxes only when the tag is found; an unknown tag, like a null one, maps to 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class LayoutIdMap {
    static final HashMap<String, Integer> layoutIds;

    static {
      layoutIds = new HashMap<String, Integer>(0);
    }
  }

  private static class BrIdNames {
    static final SparseArray<String> names;

    static {
      names = new SparseArray<String>(1);
      names.put(0, "_all");
    }
  }
}

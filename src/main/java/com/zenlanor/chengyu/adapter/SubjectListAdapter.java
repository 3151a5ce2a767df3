/*
 * Shows a list of strings in a list view, with one subject_item row per string, and with its text
 * set from the string at that position.
 */
package com.zenlanor.chengyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.chengyu.R;

import java.util.ArrayList;

/**
 * The subjects to draw, one row each.
 */
public class SubjectListAdapter extends BaseAdapter {
  private LayoutInflater mInflater;
  private ArrayList<String> mSubjects;

  public SubjectListAdapter(Context context, ArrayList<String> subjects) {
    mInflater = LayoutInflater.from(context);
    // The adapter keeps the caller's list itself, so later changes to that list are what it shows
    // once the view is told to refresh.
    mSubjects = subjects;
  }

  @Override
  public int getCount() {
    return mSubjects.size();
  }

  @Override
  public Object getItem(int position) {
    return mSubjects.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position serves as the id, so ids are stable only while the list order stays the same.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    // A recycled row is reused and only its text is replaced, and a new one is inflated when none
    // is given.
    if (view == null) {
      view = mInflater.inflate(R.layout.subject_item, parent, false);
    }
    TextView text = (TextView) view.findViewById(R.id.subject_item_text);
    text.setText(mSubjects.get(position));
    return view;
  }

}

/*
 * Base list adapter over a list of PathMap rows, leaving getView to subclasses. update keeps the
 * caller's list itself, so add, remove and clear change that same list. None of these methods
 * refresh the view, so callers follow them with postChange or postInvalidate.
 */
package com.bririvo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.bririvo.util.PathMap;

import java.util.List;

public abstract class VTBaseAdapter extends BaseAdapter {

    protected LayoutInflater layoutInflater;
    protected List<PathMap> datas;
    protected Context mContext;

    public VTBaseAdapter(Context context, List<PathMap> data) {
        layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        // A null list is allowed here: getCount then returns 0 and getItem returns null, but add
        // throws until update supplies a list.
        update(data);
    }

    public void update(List<PathMap> data) {
        this.datas = data;
    }

    public void clear() {
        if (this.datas != null)
            this.datas.clear();
    }

    public List<PathMap> getDataSet() {
        return this.datas;
    }

    public void postChange() {
        this.notifyDataSetChanged();
    }

    public void postInvalidate() {
        this.notifyDataSetInvalidated();
    }

    /**
     * The list must accept additions, so a fixed-size list makes addAll throw.
     */
    public void add(List<PathMap> set) {
        if (this.datas == null) {

            throw new NullPointerException("DataSet is NULL, makeCall 'update' first !");
        }
        this.datas.addAll(set);
    }

    public void add(PathMap item) {
        if (this.datas == null) {

            throw new NullPointerException("DataSet is NULL, makeCall 'update' first !");
        }
        this.datas.add(item);
    }

    public void remove(int position) {
        if (this.datas != null) {
            this.datas.remove(position);
        }
    }

    @Override
    public int getCount() {
        return this.datas == null ? 0 : this.datas.size();
    }

    @Override
    public PathMap getItem(int position) {
        return this.datas == null ? null : this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id shifts after any earlier row is removed.
        return position;
    }

}

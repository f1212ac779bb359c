/*
 * Base list adapter that holds one list of items plus the paging state used while loading pages.
 * pullDown resets the page to 1, so the next setObjs or setObjsNotNotify replaces the list. pullUp
 * advances the page, so the next load is appended, and pullUpFail steps back after a failed load.
 * Subclasses supply getView, and some of them use the shared viewMap as a row cache keyed by id.
 */
package com.jaldaren.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterBase<T> extends BaseAdapter {
	private int total = 1;				//总数
	private int pageIndex = 1;			//当前页
	private String displayNumber ="15"; 		//每次加载的条数
	private ArrayList<T> objs = new ArrayList<T>();
	public HashMap<String, View> viewMap = new HashMap<String, View>();
	public Activity activity;
	
	public AdapterBase(Activity activity) {
		this.activity = activity;
	}
	
	public ArrayList<T> getObjs() {
		return objs;
	}

	public void setObjs(ArrayList<T> objs) {
		// On page 1 the given list itself becomes the backing list, so later changes the caller
		// makes to it show up here. On any other page its items are appended one by one; for
		// example, page 2 with 15 new items grows 15 entries to 30.
		if(1==pageIndex)
			this.objs = objs;
		else{
			for(int i =0;i<objs.size();i++){
				this.objs.add(objs.get(i));
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置数据，但不刷新adapter
	 */
	public void setObjsNotNotify(ArrayList<T> objs) {
		if(1==pageIndex)
			this.objs = objs;
		else{
			for(int i =0;i<objs.size();i++){
				this.objs.add(objs.get(i));
			}
		}
	}
	
	public void pullDown(){
		pageIndex = 1;
	}
	
	public boolean pullUp(){
		pageIndex++;
		return  true;
	}

	public void pullUpFail(){
		pageIndex--;
	}
	
	public String getTotal() {
		return total+"";
	}
	
	public int getTotalInt() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getPageIndex() {
		return pageIndex+"";
	}
	
	public int getPageIndexInt() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getDisplayNumber() {
		return displayNumber;
	}
	
	public int getDisplayNumberInt() {
		return Integer.parseInt(displayNumber);
	}

	public void setDisplayNumber(String displayNumber) {
		this.displayNumber = displayNumber;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public HashMap<String, View> getViewMap() {
		return viewMap;
	}

	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public T getItem(int position) {
		return objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}

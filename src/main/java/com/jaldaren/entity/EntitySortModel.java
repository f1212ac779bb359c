/*
 * Holds a contact for a sortable list: display name, phone, pinyin initial, and whether it was
 * checked while adding.
 */
package com.jaldaren.entity;

import java.io.Serializable;

/**
 * 
 * 排序model
 * 
 */
public class EntitySortModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name = ""; // 显示的数据
	public String phone = "";
	public String sortLetters = ""; // 显示数据拼音的首字母
	public boolean isCheck = false; //添加的时候是否选中过
	
}

/*
 * Holds the banner payload: a visibility flag and a list of link and image URL pairs, which
 * FragmentBoard1 turns into carousel pages.
 */
package com.jaldaren.entity;

import java.util.ArrayList;

/**
 * 轮播图的实体类
 *
 */
public class EntityBanner extends EntityBase {
	
	private static final long serialVersionUID = 1L;
	public String is_banner_show = ""; //0:隐藏   1：显示
	public ArrayList<Banner> banners = new ArrayList<>();
	
	public static class Banner{
		public String hrefUrl = "";
		public String imgUrl = "";
	}
	
}

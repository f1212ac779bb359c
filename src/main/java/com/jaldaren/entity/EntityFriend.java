/*
 * Holds one friend entry with contact, avatar, amount and pinyin-initial fields, all strings
 * defaulting to empty.
 */
package com.jaldaren.entity;

/**
 * 好友的实体类
 *
 */
public class EntityFriend extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String mobile = "";
	public String username = "";
	public String credit_money = "";
	public String sortLetters = ""; // 显示数据拼音的首字母
	public String avatar = "";
	public String money = ""; //用户的数据
	public String surplusCreditMoney = ""; //总的评估额度
	/**
	 * Builds a single line from all seven fields in declaration order, e.g. "EntityFriend
	 * [mobile=..., username=..., ...]".
	 */
	@Override
	public String toString() {
		return "EntityFriend [mobile=" + mobile + ", username=" + username + ", credit_money=" + credit_money
				+ ", sortLetters=" + sortLetters + ", avatar=" + avatar + ", money=" + money + ", surplusCreditMoney="
				+ surplusCreditMoney + "]";
	}
	
}

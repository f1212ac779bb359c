/*
 * Holds a friend's detail: mobile, name, cumulative assessment count and amount, ranking, total
 * assessment quota, and a list of amount strings. The fields are public and also reachable through
 * plain getters and setters, so both routes read and write the same state.
 */
package com.jaldaren.entity;

import java.util.ArrayList;

/**
 * 好友详情
 *
 */
public class EntityFriendInfo extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String mobile = "";
	public String userName = ""; 
	public String credieNum = ""; //累计评估(comit_num) 次
	public String creditMoney = ""; //累计评估(credit_money) 万
	public String firendOrder = ""; //超过90%   使用jianding这个参数
	public String surplusCreditMoney = ""; //总的评估额度(money)
	
	/**
	 * Starts empty rather than null, so callers can add to it without a check; it has no accessor
	 * pair like the other fields.
	 */
	public ArrayList<String> creditMoneyList = new ArrayList<>();
	/**
	 * Each accessor below reads or assigns its public field directly, with no conversion or
	 * validation, so a value set either way is returned unchanged.
	 */
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCredieNum() {
		return credieNum;
	}
	public void setCredieNum(String credieNum) {
		this.credieNum = credieNum;
	}
	public String getCreditMoney() {
		return creditMoney;
	}
	public void setCreditMoney(String creditMoney) {
		this.creditMoney = creditMoney;
	}
	public String getFirendOrder() {
		return firendOrder;
	}
	public void setFirendOrder(String firendOrder) {
		this.firendOrder = firendOrder;
	}
	public String getSurplusCreditMoney() {
		return surplusCreditMoney;
	}
	public void setSurplusCreditMoney(String surplusCreditMoney) {
		this.surplusCreditMoney = surplusCreditMoney;
	}
	/**
	 * Returns the class's serialVersionUID constant, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}

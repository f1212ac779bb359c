/*
 * Holds the user-center summary as strings. It covers identity and verification flags, repay and
 * borrow counts and amounts, pending interest and principal, totals, message count and balance.
 */
package com.jaldaren.entity;

/**
 * 用户中心的实体类
 *
 */
public class EntityUserCenter extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String yesterdayMoney = ""; //昨日收益
	public String idno = "";
	public String is_rank_check = "";
	public String mobilepassed = "";
	public String repayNum = ""; //还款个数
	public String repayMoney = ""; //还款金额
	public String borrowNum = "";//借款个数
	public String borrowMoney = ""; //借款金额
	public String waitInterest = ""; //待收利息
	public String getMoney = ""; // 待收本金
	public String totalInterest = ""; //累计赚取
	public String totalMoney = ""; //总资产
	public String msgNum = "";
	public String money = "";
	public String real_name = "";
	
}

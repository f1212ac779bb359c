/*
 * Holds the fields of the investing-in-progress, borrower-info and list responses in one
 * Serializable object. Its string fields default to empty.
 */
package com.jaldaren.entity;

/**
 * 投资中的实体类
 *
 */
public class EntityBorrowInfo extends EntityBase {

	private static final long serialVersionUID = 1L;
	//投资中接口
	public String endtime = "";
	public String create_time = "";
	public String borrow_amount = "";
	public String difference = "";
	public String status = "";
	public String purpose = "";
	//借款人信息接口
	public String sex = "";
	public String age = "";
	public String mobilepassed = "";
	public String expression = "";
	public String checkidno = "";
	public String is_rank_check = "";
	public String dealpayoff = "";
	public String money = "";
	public String overdue = "";
	public String name = "";
	public String repay_time = "";
	public String rate = "";
	public String load_money = "";
	//列表接口
	public String headurl = ""; //头像
	public String mutfri = ""; //客户来源
	public String is_me = "";
	public String url = ""; //新版本h5链接
	public String title = ""; //新版本h5title
	public String amountMoney = ""; //输入的金额  立即交易用
	/**
	 * Unlike the other fields, deal_id has no initializer, so it stays null until set.
	 */
	public String deal_id;
}

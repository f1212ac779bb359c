/*
 * Holds one row of the borrow list shown by FragmentBoard1Borrow. Its id and is_me are passed to
 * the details screen when a row is tapped.
 */
package com.jaldaren.entity;

/**
 * 借款列表的实体类
 *
 */
public class EntityBorrowLend extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String name = "";
	public String borrow_amount = "";
	public String repay_time = "";
	public String rate = "";
	public String repaymoney = "";
	public String friendsum = "";
	public String expression = ""; // 1:差 2:中 3:良 4:优
	public String is_me = "";
	
}

/*
 * Holds one row of the repaying list: id, name, amount, creation time, status and repay time, as
 * strings.
 */
package com.jaldaren.entity;

/**
 * 还款中实体类
 *
 */
public class EntityRepayInfo extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String name = "";
	public String borrow_amount = "";
	public String create_time = "";
	public String status = "";
	public String repay_time = "";
	
}

/*
 * Holds the withdrawal fee together with the user's balance and the cash amount, as strings.
 */
package com.jaldaren.entity;

/**
 * 提现手续费的实体类
 *
 */
public class EntityFee extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String fee = "";
	public String user_money = "";
	public String cash_money = "";
}

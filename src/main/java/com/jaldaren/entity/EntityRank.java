/*
 * Holds one ranking row: user name, mobile, avatar, amount and ranking strings, all defaulting to
 * empty.
 */
package com.jaldaren.entity;

/**
 * 排名的实体类
 *
 */
public class EntityRank extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String username = "";
	public String mobile = "";
	public String poor_money = "";
	public String avatar = "";
	public String moneyRanking = "";
	public String credit_money = "";
	
}

/*
 * Holds one row of the award list as strings, each defaulting to empty rather than null.
 */
package com.jaldaren.entity;

/**
 * 标奖列表的实体类
 *
 */
public class EntityAward extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String status = "";
	public String paitime = "";
	public String money = "";
	public String award_type = "";
}

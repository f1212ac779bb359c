/*
 * Holds the two string results of the hedging calculator: profit and service charge.
 */
package com.jaldaren.entity;

/**
 * 避险计算器的实体类
 *
 */
public class EntityCalculator extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String profit = "";
	public String servicecharge = "";
	
}

/*
 * Holds the title and text of the loan agreement; it implements Serializable directly instead of
 * extending EntityBase.
 */
package com.jaldaren.entity;

import java.io.Serializable;

/**
 * 获取借款协议的实体类
 *
 */
public class EntityGetLoanOfferText implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title = "";
	public String text = "";
}

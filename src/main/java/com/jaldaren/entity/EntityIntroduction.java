/*
 * Holds the title and URL of one feature introduction entry.
 */
package com.jaldaren.entity;

/**
 * 功能简介的实体类
 *
 */
public class EntityIntroduction extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String title = "";
	public String url = "";
	
}

/*
 * Common Serializable parent for the entity classes, carrying only the serial version id.
 */
package com.jaldaren.entity;

import java.io.Serializable;

/**
 * 基本实体类，用于规范类
 *
 */
public class EntityBase implements Serializable{

	private static final long serialVersionUID = 1L;
	
}

/*
 * Holds one user message with title, content, time, status, sender and recipient ids, avatar and
 * friend name.
 */
package com.jaldaren.entity;

/**
 * 用户消息
 *
 */
public class EntityUserMsg extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String title = "";
	public String create_time = "";
	public String to_user_id = "";
	public String status = "";
	public String avatar = "";
	public String public_user_id = "";
	public String content = "";
	public String friendName = "";
	
}

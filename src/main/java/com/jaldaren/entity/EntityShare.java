/*
 * Holds WeChat share parameters; unlike the other entities its fields start null and it is not
 * Serializable.
 */
package com.jaldaren.entity;

/**
 * 微信分享 包含的参数实体类
 *
 */
public class EntityShare {
	public String Title;
	public String Content;
	public String hrefUrl;
	public String imgUrl;
}

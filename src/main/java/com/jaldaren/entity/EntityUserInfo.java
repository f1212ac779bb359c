/*
 * Holds the logged-in user's session and profile. FragmentBoard1 and FragmentBoard1Borrow read its
 * token, via Utils.getEntityUserInfo, for each request.
 */
package com.jaldaren.entity;

/**
 * 用户信息
 *
 */
public class EntityUserInfo extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String SK = ""; //用在微信支付上面 带在链接上做参数
 	public String idno = ""; //0:未验证  1：已验证
 	public String token = "";
 	public String mobile = "";
 	public String avatar = ""; //头像
 	public String real_name = ""; //姓名
 	public String is_rank_check = "";
 	public String isImport = "";
 	/**
 	 * The only int field in the class; it starts at 1 rather than 0.
 	 */
 	public int isFirstLogin = 1;
 	public String gesture_lock = "";
 	public String is_credit = "";
	
}

package com.jaldaren.entity;

/**
 * 资金明细item实体类
 *
 */
public class EntityDealHistory extends EntityBase {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds a type code as a string, not display text; match it against the listed codes.
	 */
	public String log_title = ""; //日志的消息类型 1 是充值 2是提现 3是借款解冻 4是借款冻结  5投标成功   6投标流标
	public String log_content = ""; //金额
	public String log_time = ""; //时间
	public String uid = "";//用于标记日志的uid     97到115
	public String money  = ""; //金额类型
	public String status = ""; //用于标记提现的状态   1成功 2失败 3审核
	public String type_id = ""; //用于标记充值的类型 1 银行卡   2支付宝   3微信      33YEEPAY: 365易宝支付  34BAOFUPAY:365宝付支付
	
	/** 是否是分组的标题 */
	public boolean isGroupHeader = false;
	
}

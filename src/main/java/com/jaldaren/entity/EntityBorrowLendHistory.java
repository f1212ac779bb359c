package com.jaldaren.entity;

/**
 * 借/贷款的投标中/已成功，已结束的实体类
 *  border_id: 借款标id
 *  fuser_id:   好友id
 *  deal_type:    1: 等待对方确认     2：对方确认完成     3：等待初审    4：等待复审    5：复审通过    6：债务待确认    7：还款中    8：已还清
 */
public class EntityBorrowLendHistory extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String name = "";
	public String create_time = "";
	public String fuser_id = "";
	/**
	 * Holds one of the codes 1 to 8 from the class comment, kept as a string.
	 */
	public String deal_type = "";
	public String borrow_amount = "";
	public String rate = "";
	public String repay_time = "";
	
}

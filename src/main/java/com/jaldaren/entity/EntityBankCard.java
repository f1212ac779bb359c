package com.jaldaren.entity;

/**
 * A bank card of the user.
 *
 */
public class EntityBankCard extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String card_no = "";
	/**
	 * One of the codes AdapterMyBankCard knows (ICBC, CCB, ...); "" marks the add-card row.
	 */
	public String bank_code = "";

	public String getCard_no() {
		return card_no;
	}

	public String getBank_code() {
		return bank_code;
	}

}

package com.jaldaren.entity;

/**
 * What publishing a loan request returns: the share title and link, and the new deal's id.
 *
 */
public class EntityPush extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String title = "";
	public String url = "";
	public String deal_id = "";

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getDeal_id() {
		return deal_id;
	}

}

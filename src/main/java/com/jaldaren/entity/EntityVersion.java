package com.jaldaren.entity;

/**
 * The newest version of the app, as the server names it.
 */
public class EntityVersion extends EntityBase {

	private static final long serialVersionUID = 1L;
	public String versionName = "";
	/**
	 * Compared with the installed versionCode: a greater one is newer.
	 */
	public int versionCode;
	/**
	 * Where the newest version downloads from.
	 */
	public String url = "";
}

/*
 * Holds an industry's id, parent id, name and open value, with getters only for id and name.
 */
package com.rallaren.wealthmall.entities;

/**
 * 行业
 */
public class Industry {
	private String id;
	private String pid;
	private String name;
	private String open;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOpen(String open) {
		this.open = open;
	}
}

/*
 * Holds an id, a parent id and a name; the address picker reads province and city rows into it.
 */
package com.rallaren.wealthmall.entities;

/**
 * 地区（也用于执业资格、资讯类型等id/pid/name结构的数据）
 */
public class Area {
	private String id;
	private String pid;
	private String name;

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
}

/*
 * Serializable holder for a product's code, name and type. The fixed serialVersionUID keeps
 * serialized instances readable while the fields stay compatible.
 */
package com.rallaren.wealthmall.entities;

import java.io.Serializable;

/**
 * 金融产品（股票、基金）
 */
public class Financial implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;
	private String financialType;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFinancialType(String financialType) {
		this.financialType = financialType;
	}
}

/*
 * Plain name and pcode pair with getters and setters and no logic; both fields start null.
 */
package com.example.myfragment.entity;

/**
 * 地区选择的一项：名称和地区编码（下一级用它作 pcode 查询）
 */
public class MyListItem {
	private String name;
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}

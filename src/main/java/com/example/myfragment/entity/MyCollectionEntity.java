/*
 * Holds nextpage and allpage as Strings plus a ShopsEntity array, reached only through plain
 * getters and setters.
 */
package com.example.myfragment.entity;

/**
 * Entity
 * 
 * @intro 我的收藏
 */
public class MyCollectionEntity {

	private String nextpage;
	private String allpage;
	private ShopsEntity[] shops;


	public String getNextpage() {
		return nextpage;
	}

	public void setNextpage(String nextpage) {
		this.nextpage = nextpage;
	}

	public String getAllpage() {
		return allpage;
	}

	public void setAllpage(String allpage) {
		this.allpage = allpage;
	}

	public ShopsEntity[] getShops() {
		return shops;
	}

	/**
	 * Keeps the caller's array reference as is, so later changes to that array show through
	 * getShops.
	 */
	public void setShops(ShopsEntity[] shops) {
		this.shops = shops;
	}

}

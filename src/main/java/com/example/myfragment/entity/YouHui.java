/*
 * Serializable wrapper around a list of YouhuiquanListEntity, whose elements are also
 * Serializable, as ArrayList needs for the whole to serialize.
 */
package com.example.myfragment.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YouHui implements Serializable{

	/**
	 * 优惠券
	 */
	private static final long serialVersionUID = -9214520902621811877L;
	public List<YouhuiquanListEntity> list = new ArrayList<YouhuiquanListEntity>();
}

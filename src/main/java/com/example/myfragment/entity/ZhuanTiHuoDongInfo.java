/*
 * Groups a picurl and id with a ShopsInfo list that starts empty, not null.
 */
package com.example.myfragment.entity;

import java.util.ArrayList;
import java.util.List;

public class ZhuanTiHuoDongInfo {
	public String picurl;
	public List<ShopsInfo> list = new ArrayList<ShopsInfo>();
	public String id;
}

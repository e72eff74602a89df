/*
 * Top tier of a three-level tree: each instance owns a list of ClassifyTwo, and each of those
 * holds a ClassifyThree list.
 */
package com.example.myfragment.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity
 * 
 * @intro 一级分类
 */
public class ClassifyEntity {

	public String  id;
	public String title;
	public String  imgurl;
	public boolean isselected;
	public List<ClassifyTwo> list = new ArrayList<ClassifyTwo>();
	
	
}

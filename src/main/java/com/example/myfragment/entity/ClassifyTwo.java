/*
 * Middle tier of the ClassifyEntity tree, holding ClassifyThree children in a list that starts
 * empty rather than null.
 */
package com.example.myfragment.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity
 * 
 * @intro 二级分类
 */
public class ClassifyTwo {
  
	public boolean isselected;
	public String id;
	public String title;
	public  List<ClassifyThree> list = new ArrayList<ClassifyThree>();
}

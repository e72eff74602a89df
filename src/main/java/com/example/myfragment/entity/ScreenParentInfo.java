/*
 * Groups a parent id and title with a list of ScreenChildInfo entries that starts empty, not null.
 */
package com.example.myfragment.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity
 * 
 * @intro 类型选择
 */
public class ScreenParentInfo {

  public String id;
  public String title;
  public List<ScreenChildInfo> list = new ArrayList<ScreenChildInfo>();
}

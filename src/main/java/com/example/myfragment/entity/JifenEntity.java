/*
 * Mutable record of four public String fields, each null until assigned.
 */
package com.example.myfragment.entity;

/**
 * Entity
 * 
 * @intro 积分
 */
public class JifenEntity {

	public String shiyong;
	public String huode;
	public String time;
	public String id;
}

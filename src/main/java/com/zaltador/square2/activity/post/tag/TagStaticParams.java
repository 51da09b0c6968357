/*
 * Shared tag settings: the id "-1" marks typed tags, plus limits and the comma separator used in
 * tag strings.
 */
package com.zaltador.square2.activity.post.tag;

/**
 * 
 * 功能描述 : 标签设置页面的一些静态参数
 *
 */
public class TagStaticParams {
	public static final String UserInputTagId = "-1";
	public static final int MaxTagNumber = 4;
	public static final int MaxTagLength = 6;
	public static final String TagSplit = ",";
}

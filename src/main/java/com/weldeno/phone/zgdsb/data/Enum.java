/*
 * Wraps one nested enum with three constants: HOME, HISTORY and DOWN.
 */
package com.weldeno.phone.zgdsb.data;

/**
 * 枚举类
 *
 */
public class Enum {
	/** 
	 * 标识主页面从何地跳到阅读页
	 */
	public static enum NfdailyType {
		HOME, HISTORY, DOWN; 
	}
}

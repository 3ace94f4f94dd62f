/*
 * Names integer speaker ids as constants, CN_ for Chinese voices and EN_ for English ones. The
 * values are neither contiguous nor ordered, so callers must use the constants rather than ranges.
 */
package com.iflytek.client.test;

/**
 * cn/en speaker ids
 */
public class LocalSpeechCnEn {
	public static final int CN_XIAOFENG     = 4; //小峰
	public static final int CN_NANNAN       = 7; //南南
	public static final int CN_XIAOYAN      = 3; //晓燕
	public static final int CN_XIAOQIAN     = 11;
	public static final int CN_XIAORONG     = 14;
	public static final int CN_XIAOKUN      = 25;
	public static final int CN_XIAOQIANG    = 24;
	public static final int EN_CATHERINE    = 20;
	public static final int EN_JOHN         = 17;
	
	/**
	 * No value here repeats one from the group above.
	 */
	public static final int CN_DONALDDUCK   = 54; //唐老鸭
	public static final int CN_DALONG       = 56; //大龙
	public static final int CN_XIAOLIN      = 22; //小琳
	public static final int CN_DUOXU        = 52;
	public static final int CN_JIUXU        = 51;
}

/*
 * Keeps per-day usage counters for asr and for the hand9, hand26, py9 and py26 modes, plus a sent
 * flag for each mode and the day the log belongs to. The add methods grow the counters.
 * checkForUpload reports whether anything is worth sending. updateUploadSign then marks each mode
 * that passed the same test as sent, so later checks ignore that mode. The set methods let a
 * stored log be rebuilt field by field, and setDate takes the yyyy-MM-dd text that getDate
 * produces.
 */
package com.iflytek.business.operation.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 统计日志
 */
public final class StatisticsLog {
	private int asrUseCount = 0;
	private int asrUseTime = 0;
	private int asrUseWordsCount = 0;
	private int hand9UseCount = 0;
	private int hand9UseWordsCount = 0;
	/**
	 * Only updateUploadSign sets the sent flags, and no method here clears them.
	 */
	private boolean hand9Sent = false;
	private int py9UseCount = 0;
	private int py9UseWordsCount = 0;
	private boolean py9Sent = false;
	private int hand26UseCount = 0;
	private int hand26UseWordsCount = 0;
	private boolean hand26Sent = false;
	private int py26UseCount = 0;
	private int py26UseWordsCount = 0;
	private boolean py26Sent = false;
	private boolean asrSent;
	/**
	 * statId is 0 until setStatID replaces it.
	 */
	private Integer statId = new Integer(0);
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The log's day is taken at construction time, and only setDate changes it afterwards.
	 */
	private Date date = new Date();

	/**
	 * asr使用次数加1
	 */
	public final void addAsrUseCount() {
		asrUseCount++;
	}

	/**
	 * asr使用时间增加
	 * 
	 * @param time
	 *            增加的数量
	 */
	public final void addAsrUseTime(int time) {
		asrUseTime += time;
	}

	/*-
	 * asr使用字数增加
	 * @param count
	 *            增加的字数
	 */
	public final void addAsrUseWordsCount(int count) {
		asrUseWordsCount += count;
	}

	/**
	 * 手写26键使用字数增加
	 * 
	 * @param count
	 *            增加的字数
	 */
	public final void addHand26UseWordsCount(int count) {
		// Each call counts one use and adds count words. Two calls with 3 and 4 words give a use
		// count of 2 and a word count of 7.
		hand26UseWordsCount += count;
		hand26UseCount++;
	}

	/**
	 * 手写9键使用字数增加
	 * 
	 * @param count
	 *            增加的字数
	 */
	public final void addHand9UseWordsCount(int count) {
		hand9UseWordsCount += count;
		hand9UseCount++;
	}

	/**
	 * 拼音26键使用字数增加
	 * 
	 * @param count
	 *            增加的字数
	 */
	public final void addPy26UseWordsCount(int count) {
		// Like the other input modes, py26 counts one use per call, whatever the word count,
		// including 0.
		py26UseCount++;
		py26UseWordsCount += count;
	}

	/**
	 * 拼音9键使用字数增加
	 * 
	 * @param count
	 *            增加的字数
	 */
	public final void addPy9UseWordsCount(int count) {
		py9UseWordsCount += count;
		py9UseCount++;
	}

	/**
	 * 校验统计信息
	 * 
	 * @return 是否需要提交统计信息
	 */
	public final boolean checkForUpload() {

		// Algorithm
		// 当前功能使用次数>0 && 未发送时，
		// input类使用字数>5 && 未发送时，
		// 跨天（一个新日志时），
		// 则返回true，否则false.
		if ((!isAsrSent()) && getAsrUseCount() > 0) {
			// asr becomes due after a single use, while each input mode needs more than 5 words: 5
			// words do not qualify and 6 do. A flag that is already set skips its mode.
			return true;
		}
		if ((!isHand9Sent()) && getHand9UseWordsCount() > 5) {
			return true;
		}
		if ((!isHand26Sent()) && getHand26UseWordsCount() > 5) {

			return true;
		}
		if ((!isPy9Sent()) && getPy9UseWordsCount() > 5) {
			return true;
		}
		if ((!isPy26Sent()) && getPy26UseWordsCount() > 5) {

			return true;
		}

		// Once the stored day differs from today, this returns true regardless of the flags. It
		// keeps returning true until setDate moves the stored day.
		if (isDateChange()) {
			return true;
		}

		return false;
	}

	/**
	 * @return asr使用次数
	 */
	public final int getAsrUseCount() {
		return asrUseCount;
	}

	/**
	 * @return asr使用时间
	 */
	public final int getAsrUseTime() {
		return asrUseTime;
	}

	/**
	 * @return asr使用字数
	 */
	public final int getAsrUseWordsCount() {
		return asrUseWordsCount;
	}

	/**
	 * @return 统计日志日期
	 */
	public final String getDate() {
		// The format matches what setDate parses, so a round trip keeps the same day.
		return dateFormat.format(date);
	}

	/**
	 * @return 手写26键使用次数
	 */
	public final int getHand26UseCount() {
		return hand26UseCount;
	}

	/**
	 * @return 手写26键使用字数
	 */
	public final int getHand26UseWordsCount() {
		return hand26UseWordsCount;
	}

	/**
	 * @return 手写9键使用次数
	 */
	public final int getHand9UseCount() {
		return hand9UseCount;
	}

	/**
	 * @return 手写9键使用字数
	 */
	public final int getHand9UseWordsCount() {
		return hand9UseWordsCount;
	}

	/**
	 * @return 拼音26键使用次数
	 */
	public final int getPy26UseCount() {
		return py26UseCount;
	}

	/**
	 * @return 拼音26键使用字数
	 */
	public final int getPy26UseWordsCount() {
		return py26UseWordsCount;
	}

	/**
	 * @return 拼音9键使用次数
	 */
	public final int getPy9UseCount() {
		return py9UseCount;
	}

	/**
	 * @return 拼音9键使用字数
	 */
	public final int getPy9UseWordsCount() {
		return py9UseWordsCount;
	}

	/**
	 * @return 日志ID
	 */
	public final Integer getStatID() {
		return statId;
	}

	/**
	 * @return 是否已经发送过该功能统计数据
	 */
	public final boolean isAsrSent() {
		return asrSent;
	}

	/**
	 * @return 日期是否已经变化
	 */
	public final boolean isDateChange() {
		// A new Date is taken on every call, so the answer turns true at local midnight without
		// any further call into the log.
		Date curDate = new Date();

		// Day of month, month and year are compared, in local time.
		if (curDate.getDate() == date.getDate()
				&& curDate.getMonth() == date.getMonth()
				&& curDate.getYear() == date.getYear()) {
			return false;
		}

		return true;
	}

	/**
	 * @return 是否已经发送过该功能统计数据
	 */
	public final boolean isHand26Sent() {
		return hand26Sent;
	}

	/**
	 * @return 是否已经发送过该功能统计数据
	 */
	public final boolean isHand9Sent() {
		return hand9Sent;
	}

	/**
	 * @return 是否已经发送过该功能统计数据
	 */
	public final boolean isPy26Sent() {
		return py26Sent;
	}

	/**
	 * @return 是否已经发送过该功能统计数据
	 */
	public final boolean isPy9Sent() {
		return py9Sent;
	}

	/**
	 * @return 日志是否是指定日期的日志
	 */
	public final boolean isSpecifiedDay(final Date date) {

		// Like isDateChange, this compares day of month, month and year, in local time.
		if (date.getDate() == this.date.getDate()
				&& date.getMonth() == this.date.getMonth()
				&& date.getYear() == this.date.getYear()) {
			return true;
		}

		return false;
	}

	/**
	 * @param asrUseCount
	 *            设置asr使用次数
	 */
	public final void setAsrUseCount(final int asrUseCount) {
		this.asrUseCount = asrUseCount;
	}

	/**
	 * @param asrUseTime
	 *            设置asr使用时间
	 */
	public final void setAsrUseTime(final int asrUseTime) {
		this.asrUseTime = asrUseTime;
	}

	/**
	 * @param asrUseWordsCount
	 *            设置asr使用字数
	 */
	public final void setAsrUseWordsCount(final int asrUseWordsCount) {
		this.asrUseWordsCount = asrUseWordsCount;
	}

	public final void setDate(final String date_text) {
		try {
			// The month is lowered by one for GregorianCalendar, and the time is set to midnight.
			// Null, short or non-numeric text is caught, and the previous date stays.
			String[] d = date_text.split("-");
			this.date = new GregorianCalendar(Integer.parseInt(d[0]),
					Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]))
					.getTime();
		} catch (Exception e) {
		}

	}

	/**
	 * @param h26UseCount
	 *            设置手写26键输入使用次数
	 */
	public final void setHand26UseCount(final int h26UseCount) {
		this.hand26UseCount = h26UseCount;
	}

	/**
	 * @param h26UseWordCount
	 *            设置手写26键输入使用字数
	 */
	public final void setHand26UseWordsCount(final int h26UseWordCount) {
		this.hand26UseWordsCount = h26UseWordCount;
	}

	/**
	 * @param h9UseCount
	 *            设置手写9键输入使用次数
	 */
	public final void setHand9UseCount(final int h9UseCount) {
		this.hand9UseCount = h9UseCount;
	}

	/**
	 * @param h9UseWordCount
	 *            设置手写9键输入使用字数
	 */
	public final void setHand9UseWordsCount(final int h9UseWordCount) {
		this.hand9UseWordsCount = h9UseWordCount;
	}

	/**
	 * @param py26UseCount
	 *            设置拼音26键输入使用次数
	 */
	public final void setPy26UseCount(final int py26UseCount) {
		this.py26UseCount = py26UseCount;
	}

	/**
	 * @param py26UseWordCount
	 *            设置拼音26键输入使用字数
	 */
	public final void setPy26UseWordsCount(final int py26UseWordCount) {
		this.py26UseWordsCount = py26UseWordCount;
	}

	/**
	 * @param py9UseCount
	 *            设置拼音9键输入使用次数
	 */
	public final void setPy9UseCount(final int py9UseCount) {
		this.py9UseCount = py9UseCount;
	}

	/**
	 * @param py9UseWordCount
	 *            设置拼音9键输入使用字数
	 */
	public final void setPy9UseWordsCount(final int py9UseWordCount) {
		this.py9UseWordsCount = py9UseWordCount;
	}

	/**
	 * @param stat_id
	 *            日志ID
	 */
	public final void setStatID(final Integer stat_id) {
		this.statId = stat_id;
	}

	/**
	 * 更新日志标志
	 */
	public final void updateUploadSign() {
		// These tests mirror those in checkForUpload one by one. If a threshold changes in one
		// method it must change in the other, or a mode will be marked differently from how it was
		// checked. The date is not touched here.
		if ((!isAsrSent()) && getAsrUseCount() > 0) {
			asrSent = true;
		}
		if ((!isHand9Sent()) && getHand9UseWordsCount() > 5) {
			hand9Sent = true;
		}
		if ((!isHand26Sent()) && getHand26UseWordsCount() > 5) {
			hand26Sent = true;
		}
		if ((!isPy9Sent()) && getPy9UseWordsCount() > 5) {
			py9Sent = true;
		}
		if ((!isPy26Sent()) && getPy26UseWordsCount() > 5) {
			py26Sent = true;
		}
	}
}

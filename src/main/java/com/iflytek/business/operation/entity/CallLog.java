/*
 * Holds one call-log record: creation, start, end and recording times, the service result, an
 * error code that starts as "99999", a session id, an access point and a top activity. Each time
 * is stored as a Date and can be set either directly or from "yyyy-MM-dd HH:mm:ss" text.
 * parseDateTime turns that text into a local-time Date, and the string getters format it back with
 * the same pattern. GetCallTime and getRecordTime derive whole-second durations from the start/end
 * pair and the record start/end pair.
 */
package com.iflytek.business.operation.entity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 调用日志
 * 
 */
public final class CallLog {
	private boolean serviceResult = false;
	private String sid = "";
	private Integer logId = new Integer(0);
	private String ap = "";
	private String topActivity = "";

	/**
	 * The error code stays "99999" until setErrorCode replaces it.
	 */
	private String errorCode = "99999";
	private String errorDetails = "";
	private Date createTime;
	private Date recordStart;
	private Date recordEnd;
	private Date startTime;
	private Date endTime;
	/**
	 * All three string time getters share this formatter, and its pattern matches the one
	 * parseDateTime expects.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public CallLog() {
		this(Calendar.getInstance().getTime());
	}

	public CallLog(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * The text must hold a date and a time separated by one space, with date fields split on '-'
	 * and time fields on ':'. The month is lowered by one because GregorianCalendar months start
	 * at 0. Null or empty text gives null, which clears whichever time the setter assigns.
	 */
	private static Date parseDateTime(final String text) {
		Date date = null;
		if (text != null && 0 < text.length()) {
			String[] dt = text.split(" ");
			String[] d = dt[0].split("-");
			String[] t = dt[1].split(":");
			date = new GregorianCalendar(Integer.parseInt(d[0]),
					Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]),
					Integer.parseInt(t[0]), Integer.parseInt(t[1]),
					Integer.parseInt(t[2])).getTime();
		}
		return date;
	}

	/**
	 * 获取云通信时间
	 * 
	 * @return 云通信时间（秒）
	 */
	public final int GetCallTime() {
		int time = 0;
		if (startTime != null && endTime != null) {
			// The millisecond gap is cast to int, divided by 1000 with truncation, and then 1 is
			// added. A gap of 2500 ms gives 3, and equal start and end give 1. If either time is
			// missing the result is 0.
			time = (int) (endTime.getTime() - startTime.getTime()) / 1000 + 1;
		}
		return time;
	}

	/**
	 * @return 当前可用Access Point
	 */
	public final String getAp() {
		return ap;
	}

	/**
	 * @return 生成日志时间
	 */
	public final String getCreateTime() {
		// Returns null whenever no creation time is held, for example after setCreateTime receives
		// empty text.
		String time = null;
		if (createTime != null) {
			time = timeFormat.format(createTime);
		}
		return time;
	}

	/**
	 * @return 云通信结束时间
	 */
	public final String getEndTime() {
		String time = null;
		if (endTime != null) {
			time = timeFormat.format(endTime);
		}
		return time;
	}

	/**
	 * @return 云通信返回的错误代码
	 */
	public final String getErrorCode() {
		return errorCode;
	}

	/**
	 * @return 错误代码说明
	 */
	public final String getErrorDetails() {
		return errorDetails;
	}

	/**
	 * @return 日志ID
	 */
	public final int getLogID() {
		return logId.intValue();
	}

	/**
	 * 获取记录时间
	 * 
	 * @return 记录时间（秒）
	 */
	public final int getRecordTime() {
		int time = 0;
		if (recordStart != null && recordEnd != null) {
			// Follows the same rule as GetCallTime, applied to recordStart and recordEnd: 1500 ms
			// gives 2.
			time = (int) (recordEnd.getTime() - recordStart.getTime()) / 1000 + 1;
		}
		return time;
	}

	/**
	 * @return 会话ID
	 */
	public final String getSID() {
		return sid;
	}

	/**
	 * @return 云通信开始时间
	 */
	public final String getStartTime() {
		String time = null;
		if (startTime != null) {
			time = timeFormat.format(startTime);
		}
		return time;
	}

	/**
	 * @return 称呼录音时的其他顶层界面应用
	 */
	public final String getTopActivity() {
		return topActivity;
	}

	/**
	 * @return 通信结果
	 */
	public final boolean isServiceResult() {
		return serviceResult;
	}

	/**
	 * @param ap
	 *            设置当前可用Access Point
	 */
	public final void setAp(final String ap) {
		this.ap = ap;
	}

	/**
	 * Accepts the same text layout that getCreateTime produces, so a stored record can be rebuilt
	 * from its own output.
	 */
	public final void setCreateTime(final String time_text) {
		this.createTime = parseDateTime(time_text);
	}

	/**
	 * @param time_text
	 *            设置通信结束时间
	 */
	public final void setEndTime(final String time_text) {
		this.endTime = parseDateTime(time_text);
	}

	/**
	 * @param endTime
	 *            设置通信结束时间
	 */
	public final void setEndTime(final Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * @param errorCode
	 *            设置云通信返回的错误代码
	 */
	public final void setErrorCode(final String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @param errorDetails
	 *            错误代码说明
	 */
	public final void setErrorDetails(final String errorDetails) {
		this.errorDetails = errorDetails;
	}

	/**
	 * @param logID
	 *            日志ID
	 */
	public final void setLogID(final int logID) {
		this.logId = logID;
	}

	public final void setRecordEnd(final Date end) {
		this.recordEnd = end;
	}

	public final void setRecordStart(final Date start) {
		this.recordStart = start;
	}

	/**
	 * @param sid
	 *            会话ID
	 */
	public final void setSID(final String sid) {
		this.sid = sid;
	}

	/**
	 * @param serviceResult
	 *            通信结果
	 */
	public final void setServiceResult(boolean serviceResult) {
		this.serviceResult = serviceResult;
	}

	/**
	 * @param time_text
	 *            设置通信开始时间
	 */
	public final void setStartTime(final String time_text) {
		this.startTime = parseDateTime(time_text);
	}

	/**
	 * @param startTime
	 *            设置通信开始时间
	 */
	public final void setStartTime(final Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param topActivity
	 *            称呼录音时的其他顶层界面应用
	 */
	public final void setTopActivity(final String topActivity) {
		this.topActivity = topActivity;
	}
}

/*
 * Represents one user action log line and its '|'-separated text form. There are two kinds. An
 * error log has errorCode set, and toString writes the action, begin time, error code and details.
 * A normal log writes the record end time, record time and user time, and optionally the return
 * focus and return action. loadLog rebuilds either kind from that text by counting fields. The
 * first constructor and setRecordEndTime fill in a normal log while an action is in progress.
 */
package com.iflytek.business.operation.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserLog {
	public static final char ITEM_SPLIT = '|';
	public static final String ACTION_CALL_WIDGET = "call_widget";
	public static final String ACTION_PLAY_NEWS = "news";
	public static final String ACTION_INCOMING_CALL = "ttsIncomingCall";
	public static final String ACTION_RECEIVE_SMS = "ttsIncomingSms";
	public static final String ACTION_SEND_SMS_WIDGET = "smsContact_widget";
	public static final String ACTION_SEND_SMS_APP = "smsContact_app";
	public static final String ACTION_WRITE_SMS = "smsContent";
	public static final String ACTION_CALL_APP = "call_app";
	public static final String ACTION_BUILD_CONTACT = "build_contact";
	public static final String ACTION_UPLOAD_CONTACT = "upload_contact";
	public static final String ACTION_UNKOWN_WIDGET = "widget";
	public static final int ENTRY_APP_LOGO = 1;
	public static final int ENTRY_WIDGET_LOGO = 2;
	public static final int ENTRY_WIDGET_MIC = 3;

	private String action;
	private String beginTimeText;
	private String recordTime;
	private String recordEndTimeText;
	private String userTime;
	private String errorCode;
	private String errorDetails;
	private String returnFocus;
	private String returnAction;
	private Date beginTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 创建一个日志
	 */
	public UserLog(String behavior) {
		beginTime = new Date();

		action = behavior;
		// The record end time starts equal to the begin time and both durations start at "0", so
		// toString gives action|begin|begin|0|0 before any update.
		recordEndTimeText = beginTimeText = dateFormat.format(beginTime);
		recordTime = userTime = "0";
	}

	/**
	 * 创建一个错误日志
	 */
	public UserLog(String behavior, String beginTimeText, String errorCode,
			String errorDetails) {
		this.action = behavior;
		this.beginTimeText = beginTimeText;
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
	}

	/**
	 * 创建一个普通日志
	 */
	public UserLog(String behavior, String beginTimeText, String recordEndTimeText,
			String recordTime, String userTime) {
		this.action = behavior;
		this.beginTimeText = beginTimeText;
		this.recordEndTimeText = recordEndTimeText;
		this.recordTime = recordTime;
		this.userTime = userTime;
	}

	public static UserLog loadLog(String log) {
		// The pattern is a regex character class, so '|' is taken literally. String.split drops
		// trailing empty strings, so a line ending in "|" yields fewer items.
		String[] items = log.split("[|]");
		// Four items is the error layout that toString writes when errorCode is set.
		if (items.length == 4) {
			return new UserLog(items[0], items[1], items[2], items[3]);
		} else if (items.length == 5) {
			UserLog logItem = new UserLog(items[0], items[1], items[2],
					items[3], items[4]);
			// Blank return fields make toString append both of them, so a five-item line is
			// written back with seven items.
			logItem.setReturnFocus(" ");
			logItem.setReturnAction(" ");
			return logItem;
		} else if (items.length == 6) {
			UserLog logItem = new UserLog(items[0], items[1], items[2],
					items[3], items[4]);
			logItem.setReturnFocus(items[5]);
			logItem.setReturnAction(" ");
			return logItem;
		} else if (items.length >= 7) {
			UserLog logItem = new UserLog(items[0], items[1], items[2],
					items[3], items[4]);
			logItem.setReturnFocus(items[5]);
			logItem.setReturnAction(items[6]);
			return logItem;
		} else {
			return null;
		}

	}

	public boolean isErrorLog() {
		// errorCode alone decides which layout toString uses.
		return (errorCode != null);
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @param beginTime
	 *            the beginTime to set
	 */
	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
		// Keeps the text form in step with the Date, which setRecordEndTime measures from.
		this.beginTimeText = dateFormat.format(beginTime);
	}

	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
		// Setting blank details instead of leaving null keeps toString from writing the text
		// "null" for them.
		if (errorDetails == null)
			errorDetails = " ";
	}

	/**
	 * @param errorDetails
	 *            the errorDetails to set
	 */
	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	public void setRecordEndTime(Date endTime) {
		// userTime is the gap since beginTime, rounded to whole seconds, so 2600 ms gives 3. With
		// no beginTime, as in logs built by loadLog, it is 0.
		this.userTime = Integer.toString(Math
				.round(beginTime != null ? (endTime.getTime() - beginTime
						.getTime()) / 1000f : 0));
		// recordTime takes the user time only while it is still "0", so a duration set through
		// setRecordTime is kept. recordTime must hold integer text at this point.
		if (Integer.parseInt(recordTime) == 0) {
			recordTime = userTime;
		}
		recordEndTimeText = dateFormat.format(endTime);
	}

	/**
	 * 设置录音时间
	 * 
	 * @param recordTime
	 *            录音时长 单位为秒
	 */
	public void setRecordTime(int recordTime) {
		this.recordTime = Integer.toString(recordTime);
	}

	public void setReturnAction(String returnAction) {
		this.returnAction = returnAction;
	}

	public void setReturnFocus(String returnFocus) {
		this.returnFocus = returnFocus;
	}

	/**
	 * 设置用户耗时
	 * 
	 * @param userTime
	 *            用户耗时 单位为秒
	 */
	public void setUserTime(int userTime) {
		this.userTime = Integer.toString(userTime);
	}

	/**
	 * 获得一个日志
	 */
	@Override
	public String toString() {

		StringBuilder buf = new StringBuilder();

		buf.append(action);
		buf.append(ITEM_SPLIT);
		buf.append(beginTimeText);
		buf.append(ITEM_SPLIT);

		if (errorCode == null) {
			buf.append(recordEndTimeText);
			buf.append(ITEM_SPLIT);
			buf.append(recordTime);
			buf.append(ITEM_SPLIT);
			buf.append(userTime);

			// The two return fields are written only together, so loadLog always sees five or
			// seven items for a normal log.
			if (returnFocus != null && returnAction != null) {
				buf.append(ITEM_SPLIT);
				buf.append(returnFocus);
				buf.append(ITEM_SPLIT);
				buf.append(returnAction);
			}
		} else {
			buf.append(errorCode);
			buf.append(ITEM_SPLIT);
			buf.append(errorDetails);
		}

		return buf.toString();
	}
}

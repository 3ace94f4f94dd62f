/*
 * Collects name/value pairs in insertion order and builds a GET URL from them. The typed add
 * methods turn booleans into "true"/"false", ints into decimal text and dates into text through
 * DateHelper. getURLGetParams then joins the pairs with "&" after a "?", so with no pairs the
 * result ends in a bare "?".
 */
package com.iflytek.business.operation.impl;

import com.iflytek.util.system.DateHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public class URLParams {
	private ArrayList<UrlParam> params = new ArrayList<UrlParam>();

	public void addBooleanParam(String name, boolean value) {
		params.add(new UrlParam(name, value ? "true" : "false"));
	}

	public void addDateParam(String name, Date date) {
		params.add(new UrlParam(name, DateHelper.getDate(date)));
	}

	public void addIntParam(String name, int value) {
		params.add(new UrlParam(name, "" + value));
	}

	public void addStringParam(String name, String value) {
		params.add(new UrlParam(name, value));
	}

	public String getURLGetParams(String baseUrl) {
		String strURL = baseUrl + "?";
		for (int i = 0; i < params.size(); i++) {
			
			if (i != 0)
				strURL += "&";
			try {
				// A null or empty value gives "name=" with nothing after it. Other values are
				// URL-encoded as UTF-8, so a space becomes "+". Names are appended without
				// encoding.
				if (params.get(i).value == null
						|| params.get(i).value.equals(""))
					strURL += params.get(i).name + "=" + "";
				else
					strURL += params.get(i).name + "="
							+ URLEncoder.encode(
									params.get(i).value, "utf-8");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return strURL;
	}
}

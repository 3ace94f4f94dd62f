/*
 * Persists a list of quick-question shortcuts as one JSON string in shared preferences and turns
 * it back into QuestionItem objects. The lazily created single instance seeds nine defaults on
 * construction when a stored boolean flag is not yet set. loadShortcuts parses the stored string.
 * addShortcut parses it again, appends an item whose content is new and writes the whole list back
 * through saveShortcuts, which replaces the stored string each time.
 */
package com.evlato.app.avatar;

import com.evlato.info.QuestionItem;
import com.evlato.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutStore {
	private static ShortcutStore instance;
	
	private ShortcutStore() {
		// The flag is written before seeding, so the defaults are seeded only once per stored
		// preferences, even when a later process builds a new instance.
		boolean hasInit = PrefsUtils.getBoolean("inited_short_cut", false);
		if (hasInit == false) {
			PrefsUtils.putBoolean("inited_short_cut", true);
			seedDefaultShortcuts();
		}
	}
	
	public static ShortcutStore getInstance() {
		if (instance == null) {
			instance = new ShortcutStore();
		}
		return instance;
	}
	
	public List<QuestionItem> loadShortcuts() {
		List<QuestionItem> retList = new ArrayList<QuestionItem>();
		// The stored layout is an object whose CURRENT_SHORTCUT_ARRAY holds entries with id,
		// content, title and showOneWord, mapped to type, question, title and hint.
		String CURRENT_BOOK_LIST = PrefsUtils.getString("CURRENT_SHORTCUT_LIST", null);
		try {
			JSONObject jsonobject = new JSONObject(CURRENT_BOOK_LIST);
			JSONArray jarray = jsonobject.optJSONArray("CURRENT_SHORTCUT_ARRAY");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject book_obj = jarray.optJSONObject(i);
				QuestionItem item = new QuestionItem();
				item.type = book_obj.optInt("id");
				item.question = book_obj.optString("content");
				item.title = book_obj.optString("title");
				item.hint = book_obj.optString("showOneWord");
				retList.add(item);
			}
		} catch (JSONException e) {
			// A JSONException is only logged, so the caller gets the items parsed before the
			// failure, or an empty list.
			e.printStackTrace();
		}
		return retList;
	}
	
	// Returns false when a shortcut with the same content is already stored.
	public boolean addShortcut(QuestionItem mQuestionItem) {
		// The stored list is rebuilt here so the new item can be appended and everything rewritten
		// in a single save.
		List<QuestionItem> retList = new ArrayList<QuestionItem>();
		boolean addNew = true;
		String CURRENT_BOOK_LIST = PrefsUtils.getString("CURRENT_SHORTCUT_LIST", null);
		try {
			JSONObject jsonobject = new JSONObject(CURRENT_BOOK_LIST);
			JSONArray jarray = jsonobject.optJSONArray("CURRENT_SHORTCUT_ARRAY");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject book_obj = jarray.optJSONObject(i);
				QuestionItem item = new QuestionItem();
				item.type = book_obj.optInt("id");
				item.question = book_obj.optString("content");
				item.hint = book_obj.optString("showOneWord");
				// Duplicates are found by exact content match only, so an item with the same
				// question text but a different title is still rejected.
				if (mQuestionItem.question.equals(item.question)) {
					addNew = false;
					break;
				} else {
					item.title = book_obj.optString("title");
					retList.add(item);
				}
			}
		} catch (JSONException e) {
			// If parsing fails, addNew stays true, and the later save overwrites the stored list
			// with only the items read so far plus the new one.
			e.printStackTrace();
		}
		if (addNew) {
			// The hint is the first character of the question; for example, a question starting
			// with 讲 gets the hint 讲. The question must therefore be non-null and at least one
			// character long, or this line throws.
			mQuestionItem.hint = mQuestionItem.question.substring(0, 1);
			retList.add(mQuestionItem);
			// The whole list is rewritten with the new item at the end, so loading returns
			// shortcuts in insertion order.
			saveShortcuts(retList);
		}
		return addNew;
	}
	
	private void seedDefaultShortcuts() {
		List<QuestionItem> items = new ArrayList<QuestionItem>();
		QuestionItem mjoke = new QuestionItem();
		// Defaults get types 1 to 9 in order, and each hint is one character taken from the title
		// rather than the first character of the question.
		mjoke.type = 1;
		mjoke.title = "讲笑话";
		mjoke.hint = "笑";
		mjoke.question = "讲个笑话";
		items.add(mjoke);
		
		QuestionItem mNews = new QuestionItem();
		mNews.type = 2;
		mNews.title = "新闻";
		mNews.hint = "新";
		mNews.question = "最新新闻";
		items.add(mNews);
		
		QuestionItem mPrediction = new QuestionItem();
		mPrediction.type = 3;
		mPrediction.title = "天气预报";
		mPrediction.hint = "预";
		mPrediction.question = "天气预报";
		items.add(mPrediction);
		
		QuestionItem mStories = new QuestionItem();
		mStories.type = 4;
		mStories.title = "讲故事";
		mStories.hint = "事";
		mStories.question = "童话故事";
		items.add(mStories);
		
		QuestionItem mTime = new QuestionItem();
		mTime.type = 5;
		mTime.title = "报时";
		mTime.hint = "时";
		mTime.question = "现在时刻";
		items.add(mTime);
		
		QuestionItem mPoem = new QuestionItem();
		mPoem.type = 6;
		mPoem.title = "诗词";
		mPoem.hint = "诗";
		mPoem.question = "给我背首诗";
		items.add(mPoem);
		
		QuestionItem mPsy = new QuestionItem();
		mPsy.type = 7;
		mPsy.title = "心理测试";
		mPsy.question = "心理测试";
		mPsy.hint = "心";
		items.add(mPsy);
		
		QuestionItem mPosition = new QuestionItem();
		mPosition.type = 8;
		mPosition.title = "位置";
		mPosition.question = "我的位置";
		mPosition.hint = "位";
		items.add(mPosition);
		
		QuestionItem mExpress = new QuestionItem();
		mExpress.type = 9;
		mExpress.title = "快递查询";
		mExpress.question = "快递查询";
		mExpress.hint = "递";
		items.add(mExpress);
		
		saveShortcuts(items);
		
	}
	
	private void saveShortcuts(List<QuestionItem> items) {
		JSONObject jsonobject = new JSONObject();
		JSONArray jsonarray = new JSONArray();
		QuestionItem item;
		JSONObject object;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			object = new JSONObject();
			// If one item fails to serialize, it is logged and left out, and the rest are still
			// saved.
			try {
				object.put("id", item.type);
				object.put("title", item.title);
				object.put("content", item.question);
				object.put("showOneWord", item.hint);
				jsonarray.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			jsonobject.put("CURRENT_SHORTCUT_ARRAY", jsonarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Overwrites any string previously stored under this key.
		PrefsUtils.putString("CURRENT_SHORTCUT_LIST", jsonobject.toString());
	}
}

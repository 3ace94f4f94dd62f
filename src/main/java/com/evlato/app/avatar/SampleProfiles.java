/*
 * Supplies fourteen ready-made introduction messages, each built as a ChatMessage by its own
 * private builder and collected by getSampleProfiles into a fresh list. Every builder follows the
 * same steps: create the message, set a person id, run a fixed text through the ResultParser
 * singleton's toTextJson and store the result as content, then set category 1, the current clock
 * time and status 1. A single stored SampleProfiles object is handed out by getInstance. It holds
 * no fields, so the list it builds depends only on these builders and the clock.
 */
package com.evlato.app.avatar;

import com.evlato.info.ChatMessage;
import com.evlato.app.content.ResultParser;

import java.util.ArrayList;
import java.util.List;

// Built-in sample profiles
public class SampleProfiles {

	/**
	 * Holds the object returned by getInstance; it stays null until the first call.
	 */
	private static SampleProfiles instance;

	/**
	 * Private and empty, so objects come only from getInstance, and there is no state to set up.
	 */
	private SampleProfiles() {

	}

	/**
	 * Creates the object on the first call and returns the stored one afterwards; since it holds
	 * no state, any instance would build the same profiles.
	 */
	public static SampleProfiles getInstance() {
		if (instance == null)
			instance = new SampleProfiles();

		return instance;
	}

	/**
	 * Builds a new list of 14 new profiles on each call, so changes to one returned list never
	 * reach the next. Person ids 0 to 13 each appear once, but the list is not in id order: the
	 * first two entries hold 1 and 0, and the eleventh and twelfth hold 11 and 10.
	 */
	public List<ChatMessage> getSampleProfiles() {
		// The ArrayList keeps insertion order, so each builder's place in the calls below is its
		// index in the result: createProfile11 lands at index 10 and createProfile14 at index 13.
		List<ChatMessage> profiles = new ArrayList<ChatMessage>();
		profiles.add(createProfile01());
		profiles.add(createProfile02());
		profiles.add(createProfile03());
		profiles.add(createProfile04());
		profiles.add(createProfile05());
		profiles.add(createProfile06());
		profiles.add(createProfile07());
		profiles.add(createProfile08());
		profiles.add(createProfile09());
		profiles.add(createProfile10());
		profiles.add(createProfile11());
		profiles.add(createProfile12());
		profiles.add(createProfile13());
		profiles.add(createProfile14());

		return profiles;
	}

	/**
	 * Every sample shares category 1 and status 1. The text goes through toTextJson before it is
	 * stored as the content. Time is the clock time in milliseconds when the profile is built, so
	 * profiles from one call can differ by a few milliseconds.
	 */
	private ChatMessage createProfile01() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(1L);
		profile.setContent(ResultParser
				.getInstance()
				.toTextJson(
						"大家好，我是小燕子，是个活泼开朗的小女孩。喜欢我的朋友，请马上和我聊天吧。"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	/**
	 * Person id 0 belongs to this second builder, not the first, so code that takes the first list
	 * entry gets person 1 rather than person 0.
	 */
	private ChatMessage createProfile02() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(0L);
		// As in every builder, the parser is fetched through ResultParser.getInstance on each call
		// rather than kept in a field.
		profile.setContent(ResultParser.getInstance().toTextJson("我是超帅无敌，个性十足的小峰。"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	/**
	 * From here through createProfile10, and again in createProfile13 and createProfile14, the
	 * person id is the builder's number minus one, e.g. createProfile05 sets 4. Only the first two
	 * builders and createProfile11 and createProfile12 break this pattern.
	 */
	private ChatMessage createProfile03() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(2L);
		profile.setContent(ResultParser.getInstance().toTextJson(
				"大家好，我是淘气可爱的小美女楠楠。我的爱好可多啦，做游戏，下棋，跳舞，画画…"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private ChatMessage createProfile04() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(3L);
		profile.setContent(ResultParser.getInstance().toTextJson(
				"我是东北妞晓倩，我想要一场不散场的友谊"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private ChatMessage createProfile05() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(4L);
		profile.setContent(ResultParser.getInstance().toTextJson(
				"hi,大家好，我是蓉蓉，美丽,文静，善良的女生，现在在北京电影学院上学。"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private ChatMessage createProfile06() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(5L);
		profile.setContent(ResultParser.getInstance().toTextJson(
				"Hello,大家好，我是John，来自美国，现在就读于北京体育大学，喜欢我的人快点和我交朋友吧。"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private ChatMessage createProfile07() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(6L);
		profile.setContent(ResultParser.getInstance().toTextJson(
				"Hi,大家好，我是Catherine，来自浪漫的法国。现在在北京留学学习舞蹈。你喜欢我吗？"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private ChatMessage createProfile08() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(7L);
		profile.setContent(ResultParser.getInstance().toTextJson(
				"我是晓琳，美丽可爱的我，爱旅游，爱交朋友，赶快和我一起聊天吧！"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private ChatMessage createProfile09() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(8L);
		profile.setContent(ResultParser.getInstance().toTextJson(
				"大家好，我是小强，爱交朋友，赶快和我一起聊天吧！"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private ChatMessage createProfile10() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(9L);
		profile.setContent(ResultParser.getInstance().toTextJson(
				"我是小坤，爱交朋友的小帅哥。赶快和我一起聊起来吧！"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private ChatMessage createProfile11() {
		ChatMessage profile = new ChatMessage();
		// Person id 11 here and person id 10 in createProfile12 swap the order that the method names
		// follow.
		profile.setPersonId(11L);
		profile.setContent(ResultParser.getInstance().toTextJson(
				"大家好，我是许多。我非常喜欢跳舞，有喜欢跳舞的女生，可以和我做舞伴哟。"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private ChatMessage createProfile12() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(10L);
		profile.setContent(ResultParser
				.getInstance()
				.toTextJson(
						"大家好，我是许久，许久的许，许久的许久！我希望我们可以做长久的朋友"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private ChatMessage createProfile13() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(12L);
		profile.setContent(ResultParser
				.getInstance()
				.toTextJson(
						"我是一只漂亮的唐老鸭，走路像跳舞。感觉我可爱的朋友，就和我聊天吧"));
		profile.setCategory(1);
		profile.setTime(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;

	}

	/**
	 * The last builder gives person id 13, the highest id in the list.
	 */
	private ChatMessage createProfile14() {
		ChatMessage profile = new ChatMessage();
		profile.setPersonId(13L);
		profile.setContent(ResultParser
				.getInstance()
				.toTextJson(
						"我是大龙，大家都叫我龙哥。帅气，爱拼，爱交朋友。各位美女，喜欢我，就和我聊天吧。"));
		profile.setCategory(1);
		// Status is set before time here, the reverse of the other builders; the stored values are
		// the same kind, status 1 and the clock time at build time.
		profile.setStatus(1);
		profile.setTime(System.currentTimeMillis());
		return profile;
	}

}

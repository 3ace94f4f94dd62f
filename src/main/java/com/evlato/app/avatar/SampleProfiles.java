package com.evlato.app.avatar;

import com.evlato.info.PlaybackState;
import com.evlato.app.content.ResultParser;

import java.util.ArrayList;
import java.util.List;

// Built-in sample profiles
public class SampleProfiles {

	private static SampleProfiles instance;

	private SampleProfiles() {

	}

	/**
	 * Created on the first call and reused afterwards. It keeps no state, so every profile comes
	 * from getSampleProfiles.
	 */
	public static SampleProfiles getInstance() {
		if (instance == null)
			instance = new SampleProfiles();

		return instance;
	}

	/**
	 * Builds a new list of 14 new profiles on each call, so changes to one returned list never
	 * reach the next. Offsets 0 to 13 each appear once, but the list is not in offset order: the
	 * first two entries hold 1 and 0, and the eleventh and twelfth hold 11 and 10.
	 */
	public List<PlaybackState> getSampleProfiles() {
		List<PlaybackState> profiles = new ArrayList<PlaybackState>();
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
	 * stored as the name. Total is the clock time in milliseconds when the profile is built, so
	 * profiles from one call can differ by a few milliseconds.
	 */
	private PlaybackState createProfile01() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(1L);
		profile.setName(ResultParser
				.getInstance()
				.toTextJson(
						"大家好，我是小燕子，是个活泼开朗的小女孩。喜欢我的朋友，请马上和我聊天吧。"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile02() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(0L);
		profile.setName(ResultParser.getInstance().toTextJson("我是超帅无敌，个性十足的小峰。"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile03() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(2L);
		profile.setName(ResultParser.getInstance().toTextJson(
				"大家好，我是淘气可爱的小美女楠楠。我的爱好可多啦，做游戏，下棋，跳舞，画画…"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile04() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(3L);
		profile.setName(ResultParser.getInstance().toTextJson(
				"我是东北妞晓倩，我想要一场不散场的友谊"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile05() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(4L);
		profile.setName(ResultParser.getInstance().toTextJson(
				"hi,大家好，我是蓉蓉，美丽,文静，善良的女生，现在在北京电影学院上学。"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile06() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(5L);
		profile.setName(ResultParser.getInstance().toTextJson(
				"Hello,大家好，我是John，来自美国，现在就读于北京体育大学，喜欢我的人快点和我交朋友吧。"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile07() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(6L);
		profile.setName(ResultParser.getInstance().toTextJson(
				"Hi,大家好，我是Catherine，来自浪漫的法国。现在在北京留学学习舞蹈。你喜欢我吗？"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile08() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(7L);
		profile.setName(ResultParser.getInstance().toTextJson(
				"我是晓琳，美丽可爱的我，爱旅游，爱交朋友，赶快和我一起聊天吧！"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile09() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(8L);
		profile.setName(ResultParser.getInstance().toTextJson(
				"大家好，我是小强，爱交朋友，赶快和我一起聊天吧！"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile10() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(9L);
		profile.setName(ResultParser.getInstance().toTextJson(
				"我是小坤，爱交朋友的小帅哥。赶快和我一起聊起来吧！"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile11() {
		PlaybackState profile = new PlaybackState();
		// Offset 11 here and offset 10 in createProfile12 swap the order that the method names
		// follow.
		profile.setOffset(11L);
		profile.setName(ResultParser.getInstance().toTextJson(
				"大家好，我是许多。我非常喜欢跳舞，有喜欢跳舞的女生，可以和我做舞伴哟。"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile12() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(10L);
		profile.setName(ResultParser
				.getInstance()
				.toTextJson(
						"大家好，我是许久，许久的许，许久的许久！我希望我们可以做长久的朋友"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;
	}

	private PlaybackState createProfile13() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(12L);
		profile.setName(ResultParser
				.getInstance()
				.toTextJson(
						"我是一只漂亮的唐老鸭，走路像跳舞。感觉我可爱的朋友，就和我聊天吧"));
		profile.setCategory(1);
		profile.setTotal(System.currentTimeMillis());
		profile.setStatus(1);
		return profile;

	}

	private PlaybackState createProfile14() {
		PlaybackState profile = new PlaybackState();
		profile.setOffset(13L);
		profile.setName(ResultParser
				.getInstance()
				.toTextJson(
						"我是大龙，大家都叫我龙哥。帅气，爱拼，爱交朋友。各位美女，喜欢我，就和我聊天吧。"));
		profile.setCategory(1);
		profile.setStatus(1);
		profile.setTotal(System.currentTimeMillis());
		return profile;
	}

}

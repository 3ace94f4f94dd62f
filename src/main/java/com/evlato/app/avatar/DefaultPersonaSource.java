/*
 * Builds the fixed list of fifteen chat personas, each a fresh PersonInfo filled from constants: a
 * drawable id, display texts, and small integers in timestamp, duration and count. getInstance
 * hands out one lazily created instance. getPersonas calls one private factory method per persona
 * in a fixed order and returns the result. No state is kept between calls, so every call yields
 * new objects in a new list.
 */
package com.evlato.app.avatar;

import com.evlato.R;
import com.evlato.info.PersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the built-in persona list. Each persona is a PersonInfo whose generic setters carry
 * persona data, such as a drawable id in progress and display texts in title, artist, summary,
 * subtitle and source.
 */
public class DefaultPersonaSource {
	
	/**
	 * Stays null until the first getInstance call creates the instance it then holds.
	 */
	private static DefaultPersonaSource instance;
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private DefaultPersonaSource() {
		
	}
	
	public static DefaultPersonaSource getInstance() {
		// The null check makes the first call create the instance and every later call return that
		// same object.
		if (instance == null) {
			instance = new DefaultPersonaSource();
		}
		return instance;
	}
	
	public List<PersonInfo>  getPersonas() {
		// A new list and new items are built on each call, so a caller that edits or reorders the
		// result does not change what later callers get.
		List<PersonInfo> list = new ArrayList<PersonInfo>();
		// List order follows these calls, not the timestamp values. The timestamp-100 entry comes
		// first, and the timestamp-11 entry comes before the timestamp-10 one.
		list.add(createCityLovePersona());
		list.add(createXiaoyanPersona());
		list.add(createXiaofengPersona());
		list.add(createNannanPersona());
		list.add(createXiaoqianPersona());
		list.add(createXiaorongPersona());
		list.add(createJohnPersona());
		list.add(createCatherinePersona());
		list.add(createXiaolinPersona());
		list.add(createXiaoqiangPersona());
		list.add(createXiaokunPersona());
		list.add(createXuduoPersona());
		list.add(createXujiuPersona());
		list.add(createDuckPersona());
		list.add(createDalongPersona());
		return list;		
	}
	
	private PersonInfo createXiaoyanPersona() {
		PersonInfo item = new PersonInfo();
		// Timestamp and count are 1 and 0 here and swapped in the next persona. From the third
		// persona on, the two values are equal, running from 2 to 13.
		item.setTimestamp(1);
		item.setTitle("晓燕");
		// Duration takes only the values 0 to 3 in this list. Five entries, this one included, use
		// 0, one persona uses 2 and one uses 3.
		item.setDuration(0);
		item.setArtist("因为爱过，所以慈悲；因为懂得，所以宽容。");
		item.setSummary("中国");
		item.setSubtitle("普通话");
		item.setSource("大家好，我是小燕子，是个活泼开朗的小女孩。喜欢我的朋友，请马上和我聊天吧。");
		// Progress carries a drawable resource id rather than a progress value, and each numbered
		// persona points to its own avatar drawable.
		item.setProgress(R.drawable.person_avater_xiaoyan);
		item.setCount(0);
		return item;
	}
	
	private PersonInfo createXiaofengPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(0);
		item.setTitle("小峰");
		item.setDuration(1);
		item.setArtist("前世五百次的回眸，可换得今生的一次擦肩。");
		item.setSummary("中国");
		item.setSubtitle("普通话");
		item.setSource("我是超帅无敌，个性十足的小峰。");
		item.setProgress(R.drawable.person_avater_xiaofeng);
		item.setCount(1);
		return item;
	}
	
	private PersonInfo createNannanPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(2);
		item.setTitle("楠楠");
		item.setDuration(2);
		item.setArtist("我想快快长大，周游世界。");
		item.setSummary("中国");
		item.setSubtitle("普通话");
		item.setSource("大家好，我是淘气可爱的小美女楠楠。我的爱好可多啦，做游戏，下棋，跳舞，画画…");
		item.setProgress(R.drawable.person_avater_nannan);
		item.setCount(2);
		return item;
	}
	
	private PersonInfo createXiaoqianPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(3);
		item.setTitle("晓倩");
		item.setDuration(0);
		item.setArtist("情人的泪一滴就醉，多情的心一揉就碎，爱情这杯酒谁喝都得醉。");
		// Unlike most entries, this summary adds a city after the country and the subtitle names a
		// regional dialect instead of the common standard-language value.
		item.setSummary("中国 沈阳");
		item.setSubtitle("东北话");
		item.setSource("我是东北妞晓倩，我想要一场不散场的友谊");
		item.setProgress(R.drawable.person_avater_xiaoqian);
		item.setCount(3);
		return item;
	}
	
	private PersonInfo createXiaorongPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(4);
		item.setTitle("晓蓉");
		item.setDuration(0);
		item.setArtist("心绪比思维敏捷，语言比心绪理智 。");
		item.setSummary("中国");
		item.setSubtitle("普通话");
		item.setSource("hi,大家好，我是蓉蓉，美丽,文静，善良的女生，现在在北京电影学院上学。");
		item.setProgress(R.drawable.person_avater_xiaorong);
		item.setCount(4);
		return item;
	}
	
	private PersonInfo createJohnPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(5);
		item.setTitle("John");
		item.setDuration(1);
		item.setArtist("I love the young like a song.");
		item.setSummary("中国 北京");
		item.setSubtitle("普通话");
		item.setSource("Hello,大家好，我是John，来自美国，现在就读于北京体育大学，喜欢我的人快点和我交朋友吧。");
		item.setProgress(R.drawable.person_avater_john);
		item.setCount(5);
		return item;
	}
	
	private PersonInfo createCatherinePersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(6);
		item.setTitle("Catherine");
		item.setDuration(0);
		item.setArtist("Passionate love is a quenchless thirst.");
		item.setSummary("中国 北京");
		item.setSubtitle("普通话");
		item.setSource("Hi,大家好，我是Catherine，来自浪漫的法国。现在在北京留学学习舞蹈。你喜欢我吗？");
		item.setProgress(R.drawable.person_avater_catherine);
		item.setCount(6);
		return item;
	}
	
	private PersonInfo createXiaolinPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(7);
		item.setTitle("晓琳");
		item.setDuration(0);
		item.setArtist("我是中国人，性格活泼，温柔大方，是爱干净爱美丽的小女孩。");
		item.setSummary("中国");
		item.setSubtitle("普通话");
		item.setSource("大家好，我是晓琳，说标准的普通话，声音清脆动听。爱旅游，爱交朋友，赶快和我一起聊天吧！");
		item.setProgress(R.drawable.person_avater_xiaolin);
		item.setCount(7);
		return item;
	}
	
	private PersonInfo createXiaoqiangPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(8);
		item.setTitle("小强");
		item.setDuration(1);
		item.setArtist("很喜欢跟人你在一起的时光");
		item.setSummary("中国 湖南");
		item.setSubtitle("湖南话");
		item.setSource("大家好，我是小强，爱交朋友，赶快和我一起聊天吧！");
		item.setProgress(R.drawable.person_avater_xiaoqiang);
		item.setCount(8);
		return item;
	}
	
	private PersonInfo createXiaokunPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(9);
		item.setTitle("小坤");
		item.setDuration(1);
		item.setArtist("过了爱做梦的年纪，轰轰烈烈不如平静。");
		item.setSummary("中国 河南");
		item.setSubtitle("河南话");
		item.setSource("大家好，我是小坤，爱交朋友，赶快和我一起聊天吧！");
		item.setProgress(R.drawable.person_avater_xiaokun);
		item.setCount(9);
		return item;
	}
	
	private PersonInfo createXujiuPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(10);
		item.setTitle("许久");
		item.setDuration(1);
		item.setArtist("人生三为：和为贵，善为本，诚为先。");
		item.setSummary("中国");
		item.setSubtitle("普通话");
		item.setSource("大家好，我是许久，许久的许，许久的许久！我希望我们可以做长久的朋友");
		item.setProgress(R.drawable.person_avater_xujiu);
		item.setCount(10);
		return item;
	}
	
	private PersonInfo createXuduoPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(11);
		item.setTitle("许多");
		item.setDuration(1);
		item.setArtist("不拼-不搏-人生白活，不苦-不累-生活无味。");
		item.setSummary("中国");
		item.setSubtitle("普通话");
		item.setSource("大家好，我是许多。我非常喜欢跳舞，有喜欢跳舞的女生，可以和我做舞伴哟。");
		item.setProgress(R.drawable.person_avater_xuduo);
		item.setCount(11);
		return item;
	}
	
	private PersonInfo createDuckPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(12);
		item.setTitle("唐老鸭");
		item.setDuration(3);
		item.setArtist("虽然我走路慢，可是我思路清晰，反应可不慢哟。");
		item.setSummary("中国");
		item.setSubtitle("普通话");
		item.setSource("我是一只漂亮的唐老鸭，走路像跳舞。感觉我可爱的朋友，就和我聊天吧");
		item.setProgress(R.drawable.person_avater_duck);
		item.setCount(12);
		return item;
	}
	
	private PersonInfo createDalongPersona() {
		PersonInfo item = new PersonInfo();
		item.setTimestamp(13);
		item.setTitle("大龙");
		item.setDuration(1);
		item.setArtist("我是广东人，大家都叫我龙哥。我是个爱打网游，爱请客，爱交朋友的男生。");
		item.setSummary("中国   广东");
		item.setSubtitle("粤语");
		item.setSource("大家好，我是大龙，在深圳开了一家外贸公司。信奉人生格言就是，天生我材必有用,千金散尽还复来。各位美女，喜欢我，就和我聊天吧。");
		item.setProgress(R.drawable.person_avater_dalong);
		item.setCount(13);
		
		return item;
	}
	
	private PersonInfo createCityLovePersona() {
		PersonInfo item = new PersonInfo();
		// Timestamp 100 sets this entry apart from the personas numbered 0 to 13. Its count of 7
		// repeats the value of another persona, so count alone does not identify one entry.
		item.setTimestamp(100);
		item.setTitle("大城小爱");
		item.setDuration(1);
		// Artist and source hold prompt texts that invite the user to write a signature and a
		// self-introduction, unlike the fixed texts of the other personas.
		item.setArtist("在这里赶快写上你的个性签名吧");
		item.setSummary("中国");
		item.setSubtitle("普通话");
		item.setSource("写上你的自我介绍吧，让大家更好的认识你");
		// Uses a different drawable from the person avatar drawables of every other persona.
		item.setProgress(R.drawable.speech_ambassador);
		item.setCount(7);
		return item;
	}
}

/*
 * Builds one lookup table from avatar numbers to mipmap resource ids and serves it through a
 * single stored AvatarCatalog object. The private constructor creates the HashMap and then fills
 * it through four helper methods. Each helper adds twenty entries in its own range: 1–20, 101–120,
 * 201–220 and 301–320, for eighty keys in total. getInstance creates the object, and with it the
 * table, on its first call; getAvatarId then reads the table by exact key.
 */
package com.evlato.app.avatar;

import com.evlato.R;

import java.util.HashMap;
import java.util.Map;

// Maps avatar numbers to their mipmap resource ids
public class AvatarCatalog {

	/**
	 * Filled only by the constructor. The four key ranges do not overlap, so no put replaces an
	 * earlier entry, and the order of the helper calls has no effect on the content.
	 */
	private Map<Integer, Integer> avatarIds = null;

	/**
	 * Holds the object returned by getInstance; it stays null until the first call.
	 */
	private static AvatarCatalog instance;

	/**
	 * The map must be created before the helpers run, because each helper writes straight into it.
	 */
	private AvatarCatalog() {

		avatarIds = new HashMap<Integer, Integer>();

		// girl avatars
		putGirlAvatars();

		// boy avatars
		putBoyAvatars();

		// series 1 avatars
		putSeries300Avatars();

		// series 2 avatars
		putSeries200Avatars();

	}

	/**
	 * Key is 200 plus the image number, e.g. 207 maps to avatar_icon_fj_07.
	 */
	private void putSeries200Avatars() {
		// series 2 avatars
		avatarIds.put(201, R.mipmap.avatar_icon_fj_01);
		avatarIds.put(202, R.mipmap.avatar_icon_fj_02);
		avatarIds.put(203, R.mipmap.avatar_icon_fj_03);
		avatarIds.put(204, R.mipmap.avatar_icon_fj_04);
		avatarIds.put(205, R.mipmap.avatar_icon_fj_05);
		avatarIds.put(206, R.mipmap.avatar_icon_fj_06);
		avatarIds.put(207, R.mipmap.avatar_icon_fj_07);
		avatarIds.put(208, R.mipmap.avatar_icon_fj_08);
		avatarIds.put(209, R.mipmap.avatar_icon_fj_09);
		avatarIds.put(210, R.mipmap.avatar_icon_fj_10);
		avatarIds.put(211, R.mipmap.avatar_icon_fj_11);
		avatarIds.put(212, R.mipmap.avatar_icon_fj_12);
		avatarIds.put(213, R.mipmap.avatar_icon_fj_13);
		avatarIds.put(214, R.mipmap.avatar_icon_fj_14);
		avatarIds.put(215, R.mipmap.avatar_icon_fj_15);
		avatarIds.put(216, R.mipmap.avatar_icon_fj_16);
		avatarIds.put(217, R.mipmap.avatar_icon_fj_17);
		avatarIds.put(218, R.mipmap.avatar_icon_fj_18);
		avatarIds.put(219, R.mipmap.avatar_icon_fj_19);
		avatarIds.put(220, R.mipmap.avatar_icon_fj_20);


	}

	/**
	 * Key is 300 plus the image number, e.g. 315 maps to avatar_icon_kt_15.
	 */
	private void putSeries300Avatars() {
		// series 1 avatars
		avatarIds.put(301, R.mipmap.avatar_icon_kt_01);
		avatarIds.put(302, R.mipmap.avatar_icon_kt_02);
		avatarIds.put(303, R.mipmap.avatar_icon_kt_03);
		avatarIds.put(304, R.mipmap.avatar_icon_kt_04);
		avatarIds.put(305, R.mipmap.avatar_icon_kt_05);
		avatarIds.put(306, R.mipmap.avatar_icon_kt_06);
		avatarIds.put(307, R.mipmap.avatar_icon_kt_07);
		avatarIds.put(308, R.mipmap.avatar_icon_kt_08);
		avatarIds.put(309, R.mipmap.avatar_icon_kt_09);
		avatarIds.put(310, R.mipmap.avatar_icon_kt_10);
		avatarIds.put(311, R.mipmap.avatar_icon_kt_11);
		avatarIds.put(312, R.mipmap.avatar_icon_kt_12);
		avatarIds.put(313, R.mipmap.avatar_icon_kt_13);
		avatarIds.put(314, R.mipmap.avatar_icon_kt_14);
		avatarIds.put(315, R.mipmap.avatar_icon_kt_15);
		avatarIds.put(316, R.mipmap.avatar_icon_kt_16);
		avatarIds.put(317, R.mipmap.avatar_icon_kt_17);
		avatarIds.put(318, R.mipmap.avatar_icon_kt_18);
		avatarIds.put(319, R.mipmap.avatar_icon_kt_19);
		avatarIds.put(320, R.mipmap.avatar_icon_kt_20);

	}

	/**
	 * Key is 100 plus the image number, e.g. 103 maps to avatar_icon_boy_03.
	 */
	private void putBoyAvatars() {
		// boy avatars
		avatarIds.put(101, R.mipmap.avatar_icon_boy_01);
		avatarIds.put(102, R.mipmap.avatar_icon_boy_02);
		avatarIds.put(103, R.mipmap.avatar_icon_boy_03);
		avatarIds.put(104, R.mipmap.avatar_icon_boy_04);
		avatarIds.put(105, R.mipmap.avatar_icon_boy_05);
		avatarIds.put(106, R.mipmap.avatar_icon_boy_06);
		avatarIds.put(107, R.mipmap.avatar_icon_boy_07);
		avatarIds.put(108, R.mipmap.avatar_icon_boy_08);
		avatarIds.put(109, R.mipmap.avatar_icon_boy_09);
		avatarIds.put(110, R.mipmap.avatar_icon_boy_10);
		avatarIds.put(111, R.mipmap.avatar_icon_boy_11);
		avatarIds.put(112, R.mipmap.avatar_icon_boy_12);
		avatarIds.put(113, R.mipmap.avatar_icon_boy_13);
		avatarIds.put(114, R.mipmap.avatar_icon_boy_14);
		avatarIds.put(115, R.mipmap.avatar_icon_boy_15);
		avatarIds.put(116, R.mipmap.avatar_icon_boy_16);
		avatarIds.put(117, R.mipmap.avatar_icon_boy_17);
		avatarIds.put(118, R.mipmap.avatar_icon_boy_18);
		avatarIds.put(119, R.mipmap.avatar_icon_boy_19);
		avatarIds.put(120, R.mipmap.avatar_icon_boy_20);

	}

	/**
	 * Key equals the image number with no offset, e.g. 5 maps to avatar_icon_girl_05.
	 */
	private void putGirlAvatars() {
		// girl avatars
		avatarIds.put(1, R.mipmap.avatar_icon_girl_01);
		avatarIds.put(2, R.mipmap.avatar_icon_girl_02);
		avatarIds.put(3, R.mipmap.avatar_icon_girl_03);
		avatarIds.put(4, R.mipmap.avatar_icon_girl_04);
		avatarIds.put(5, R.mipmap.avatar_icon_girl_05);
		avatarIds.put(6, R.mipmap.avatar_icon_girl_06);
		avatarIds.put(7, R.mipmap.avatar_icon_girl_07);
		avatarIds.put(8, R.mipmap.avatar_icon_girl_08);
		avatarIds.put(9, R.mipmap.avatar_icon_girl_09);
		avatarIds.put(10, R.mipmap.avatar_icon_girl_10);
		avatarIds.put(11, R.mipmap.avatar_icon_girl_11);
		avatarIds.put(12, R.mipmap.avatar_icon_girl_12);
		avatarIds.put(13, R.mipmap.avatar_icon_girl_13);
		avatarIds.put(14, R.mipmap.avatar_icon_girl_14);
		avatarIds.put(15, R.mipmap.avatar_icon_girl_15);
		avatarIds.put(16, R.mipmap.avatar_icon_girl_16);
		avatarIds.put(17, R.mipmap.avatar_icon_girl_17);
		avatarIds.put(18, R.mipmap.avatar_icon_girl_18);
		avatarIds.put(19, R.mipmap.avatar_icon_girl_19);
		avatarIds.put(20, R.mipmap.avatar_icon_girl_20);

	}

	/**
	 * Builds the catalog on the first call and returns the stored object on later calls, so the
	 * table is filled during that first call rather than when the class loads.
	 */
	public static AvatarCatalog getInstance() {
		if (instance == null)
			instance = new AvatarCatalog();
		return instance;
	}

	/**
	 * The argument is the full key and is not added to any base: getAvatarId(103) gives the id for
	 * avatar_icon_boy_03. A number outside the four ranges, such as 0 or 21, makes get return
	 * null, and unboxing that null to int throws NullPointerException.
	 */
	public int getAvatarId(int offset) {
		return avatarIds.get(offset);
	}

}

package com.ralnolio.utils;

import com.ralnolio.bean.RadioType;

import java.util.ArrayList;

/**
 * The choices of the radio form (Fm_Create_Radio_Activity): the radio types, with the ids of
 * RadioRowsActivity's categories, and how often the radio is updated. Each call builds new lists.
 */
public class RadioData {

	public static ArrayList<RadioType> getTypes() {
		ArrayList<RadioType> types = new ArrayList<RadioType>();
		types.add(new RadioType(27, "电影"));
		types.add(new RadioType(28, "音乐"));
		types.add(new RadioType(29, "都市情感"));
		types.add(new RadioType(30, "综艺"));
		types.add(new RadioType(31, "小说"));
		types.add(new RadioType(32, "科教"));
		return types;
	}

	/**
	 * The period is sent by its name; the ids only tell the entries apart.
	 */
	public static ArrayList<RadioType> getPeriods() {
		ArrayList<RadioType> periods = new ArrayList<RadioType>();
		periods.add(new RadioType(1, "每天"));
		periods.add(new RadioType(2, "每周"));
		periods.add(new RadioType(3, "每月"));
		periods.add(new RadioType(4, "不定期"));
		return periods;
	}
}

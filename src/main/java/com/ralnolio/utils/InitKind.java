/*
 * Builds two fixed lists of KindImage entries, each with a numeric id, a drawable, a Chinese label
 * and a view type. initImage1 returns eight entries and initImage2 returns twelve. Both start with
 * the same seven entries and end with a view type 3 entry: id 1 labelled 更多 (more) in the short
 * list and id 2 labelled 收起 (collapse) in the long one. Each call creates new objects, so callers
 * may change the returned list without affecting later calls.
 */
package com.ralnolio.utils;

import com.ralnolio.app.R;
import com.ralnolio.bean.KindImage;

import java.util.ArrayList;

public class InitKind {
	
	/**
	 * The order of the add calls below is the order of the list: six view type 1 entries with ids
	 * 20 to 25, then id 27 as view type 2, then the id 1 entry.
	 */
	public static ArrayList<KindImage> initImage1(){
		ArrayList<KindImage> datas = new ArrayList<KindImage>();
		KindImage normal1 = new KindImage();
		normal1.setId(20);
		normal1.setImageId(R.drawable.novel_button_bg);
		normal1.setName("有声小说");
		// Both lists give view type 1 to their first six entries; the movie entry and the four
		// extra entries in initImage2 use view type 2.
		normal1.setViewType(1);
		
		KindImage normal2 = new KindImage();
		normal2.setId(21);
		normal2.setImageId(R.drawable.xiqu_button_bg);
		normal2.setName("综艺戏曲");
		normal2.setViewType(1);
		
		KindImage normal3 = new KindImage();
		normal3.setId(22);
		normal3.setImageId(R.drawable.child_button_bg);
		normal3.setName("儿童故事");
		normal3.setViewType(1);
		
		KindImage normal4 = new KindImage();
		normal4.setId(23);
		normal4.setImageId(R.drawable.history_button_bg);
		normal4.setName("历史军事");
		normal4.setViewType(1);
		
		KindImage normal5 = new KindImage();
		normal5.setId(24);
		normal5.setImageId(R.drawable.classical_button_bg);
		normal5.setName("经典名著");
		normal5.setViewType(1);
		
		KindImage normal6 = new KindImage();
		normal6.setId(25);
		normal6.setImageId(R.drawable.humanity_button_bg);
		normal6.setName("人文社科");
		normal6.setViewType(1);
		
		KindImage normal7 = new KindImage();
		normal7.setId(27);
		normal7.setImageId(R.drawable.move_button_bg);
		normal7.setName("电影");
		normal7.setViewType(2);
		
		KindImage normal8 = new KindImage();
		// Id 1 here and id 2 in initImage2 are the only view type 3 entries, and each list ends
		// with its own.
		normal8.setId(1);
		normal8.setImageId(R.drawable.more_button_bg);
		normal8.setName("更多");
		normal8.setViewType(3);
		
		datas.add(normal1);
		datas.add(normal2);
		datas.add(normal3);
		datas.add(normal4);
		datas.add(normal5);
		datas.add(normal6);
		datas.add(normal7);
		datas.add(normal8);
		return datas;
	}
	
	/**
	 * Repeats the seven leading entries of initImage1, then adds four view type 2 entries with ids
	 * 28, 29, 30 and 32 before the closing id 2 entry.
	 */
	public static ArrayList<KindImage> initImage2(){
		ArrayList<KindImage> data2s = new ArrayList<KindImage>();
		KindImage normal1 = new KindImage();
		normal1.setId(20);
		normal1.setImageId(R.drawable.novel_button_bg);
		normal1.setName("有声小说");
		normal1.setViewType(1);
		
		KindImage normal2 = new KindImage();
		normal2.setId(21);
		normal2.setImageId(R.drawable.xiqu_button_bg);
		normal2.setName("综艺戏曲");
		normal2.setViewType(1);
		
		KindImage normal3 = new KindImage();
		normal3.setId(22);
		normal3.setImageId(R.drawable.child_button_bg);
		normal3.setName("儿童故事");
		normal3.setViewType(1);
		
		KindImage normal4 = new KindImage();
		normal4.setId(23);
		normal4.setImageId(R.drawable.history_button_bg);
		normal4.setName("历史军事");
		normal4.setViewType(1);
		
		KindImage normal5 = new KindImage();
		normal5.setId(24);
		normal5.setImageId(R.drawable.classical_button_bg);
		normal5.setName("经典名著");
		normal5.setViewType(1);
		
		KindImage normal6 = new KindImage();
		normal6.setId(25);
		normal6.setImageId(R.drawable.humanity_button_bg);
		normal6.setName("人文社科");
		normal6.setViewType(1);
		
		KindImage normal7 = new KindImage();
		normal7.setId(27);
		normal7.setImageId(R.drawable.move_button_bg);
		normal7.setName("电影");
		normal7.setViewType(2);
		
		KindImage normal9 = new KindImage();
		normal9.setId(28);
		normal9.setImageId(R.drawable.music_button_bg);
		normal9.setName("音乐");
		normal9.setViewType(2);
		
		KindImage normal10 = new KindImage();
		normal10.setId(29);
		normal10.setImageId(R.drawable.dushi_button_bg);
		normal10.setName("都市情感");
		normal10.setViewType(2);
		
		KindImage normal11 = new KindImage();
		normal11.setId(30);
		normal11.setImageId(R.drawable.zongyi_button_bg);
		normal11.setName("综艺");
		normal11.setViewType(2);
		
		KindImage normal12 = new KindImage();
		normal12.setId(32);
		normal12.setImageId(R.drawable.kejiao_button_bg);
		normal12.setName("科教");
		normal12.setViewType(2);
		
		KindImage normal13 = new KindImage();
		normal13.setId(2);
		normal13.setImageId(R.drawable.shouqi_button_bg);
		normal13.setName("收起");
		normal13.setViewType(3);
		
		data2s.add(normal1);
		data2s.add(normal2);
		data2s.add(normal3);
		data2s.add(normal4);
		data2s.add(normal5);
		data2s.add(normal6);
		data2s.add(normal7);
		// This method has no normal8, so the adds run from normal1 to normal7, then normal9 to
		// normal13.
		data2s.add(normal9);
		data2s.add(normal10);
		data2s.add(normal11);
		data2s.add(normal12);
		data2s.add(normal13);
		return data2s;
	}
	

}

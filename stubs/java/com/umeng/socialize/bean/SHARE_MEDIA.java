// Stand-in for Umeng social's com.umeng.socialize.bean.SHARE_MEDIA: the sign-in platforms used.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, SINA, DOUBAN
}

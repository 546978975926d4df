// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXAppExtendObject: app-extension media
// carrying extInfo.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}

/*
 * Holds a user's account, profile, VIP, coin and token fields, all stored as Strings. It does not
 * extend BaseBean, so its id is a String, separate from the int id used by the other beans.
 * toString prints every field.
 */
package com.ralnolio.bean;

/**
 * 用户信息
 */
public class UserInfo {
	public String id;
	public String uid;
	public String email;
	public String password;
	public String nikename;
	public String vip_fixed;
	public String vip_type;
	public String vip_start_time;
	public String vip_end_time;
	public String reg_ip; // ip
	public String create_at; // 注册时间
	public String avatar; // 头像
	public String true_name;
	public String sex;
	public String birthday;
	public String profession;
	public String interest;
	public String integral;
	public String coin_num;
	public String coin_listen;
	public String coin_download; // 下载币

	/**
	 * Kept as a String like the other fields here, so numeric use needs parsing first.
	 */
	public String advert_id;
	/**
	 * 状态 1 正常 0 注销
	 */
	public String status;
	/**
	 * 已下载文件数
	 */
	public String down_num;

	/**
	 * Stored as text and compared or sent as is; no parsing is done in this class.
	 */
	public String token; // 服务器返回的 访问ages需要的令牌token

	@Override
	public String toString() {
		// Prints token right after coin_download, ahead of advert_id, status and down_num, so the
		// output order differs from the declaration order.
		return "UserInfo [id=" + id + ", uid=" + uid + ", email=" + email + ", password=" + password + ", nikename=" + nikename + ", vip_fixed=" + vip_fixed + ", vip_type=" + vip_type + ", vip_start_time=" + vip_start_time + ", vip_end_time=" + vip_end_time + ", reg_ip=" + reg_ip + ", create_at=" + create_at + ", avatar=" + avatar + ", true_name="
				+ true_name + ", sex=" + sex + ", birthday=" + birthday + ", profession=" + profession + ", interest=" + interest + ", integral=" + integral + ", coin_num=" + coin_num + ", coin_listen=" + coin_listen + ", coin_download=" + coin_download + ", token=" + token + ", advert_id=" + advert_id + ", status=" + status + ", down_num=" + down_num + "]";
	}

}

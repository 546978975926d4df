package com.ralnolio.bean;

/**
 * ClassName: TopicType <br/>
 * Description: 专题类型
 * 
 */
public class TopicType extends BaseBean {
	/**
	 * The int id comes from BaseBean, alongside these string fields.
	 */
	public String url;
	public String typeurl;
	public String typename;

}

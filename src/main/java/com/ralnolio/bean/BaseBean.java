/*
 * Root of the entity classes here, holding the shared int id.
 */
package com.ralnolio.bean;

/**
 * 基础实体类
 *
 */
public class BaseBean {

	public int id;
}

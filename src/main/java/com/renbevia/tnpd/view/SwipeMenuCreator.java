/*
 * Callback that fills a SwipeMenu with its items.
 */
package com.renbevia.tnpd.view;

/**
 * 操作项菜单创建接口
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}

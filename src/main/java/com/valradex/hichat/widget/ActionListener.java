package com.valradex.hichat.widget;

import java.util.EventListener;

/**
 * <p>
 * Title: ActionListener
 * </p>
 * <p>
 * Description: 行为监听器, 子类需要继承此接口, 用来执行doAction(int actionType)
 * </p>
 */
public interface ActionListener extends EventListener {
	/**
	 * 执行相应的操作
	 * 
	 * @param actionType 操作代号
	 */
    void doAction(int actionType);
}

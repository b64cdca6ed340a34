package com.solrelio.zong.event;

/**
 * 类描述：关闭所有activity    事件
 */
public class FinishEvent implements RxEvent {
}

package com.solrelio.zong.event;

/**
 * 类描述：关闭组呼界面
 */
public class GroupCloseEvent implements RxEvent {
}

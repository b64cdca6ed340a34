package com.solrelio.zong.event;

/**
 * @描述: 基础事件   继承这个接口
 */
public interface RxEvent {
}

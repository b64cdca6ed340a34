/*
 * Carries the phone number that goes with a registration.
 */
package com.solrelio.zong.event;

/**
 * 类描述：注册时发送事件
 */
public class RegisterEvent implements RxEvent {
    public String phone;

    public RegisterEvent(String phone) {
        this.phone = phone;
    }
}

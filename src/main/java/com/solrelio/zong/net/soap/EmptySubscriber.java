/*
 * Subscriber that ignores both its success value and its failure message.
 */
package com.solrelio.zong.net.soap;

public class EmptySubscriber<T> extends SoapSubscriber<T> {
  @Override
  public void onSuccess(T o) {
  }

  @Override
  public void onFailure(String error) {
  }
}

/*
 * Callback with the position of the avatar that was clicked.
 */
package com.solrelio.zong.listener;

public interface OnAvatarClickListener {

    void onAvatarClick(int position);
}

/*
 * Callback with the position of the item whose button was clicked.
 */
package com.solrelio.zong.listener;

public interface OnItemButtonClickListener {

    void onItemButtonClick(int position);
}

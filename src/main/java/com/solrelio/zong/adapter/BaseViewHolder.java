/*
 * Base for the adapters' holders, each of which binds its own row by list position.
 */
package com.solrelio.zong.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindViewHolder(int position);
}

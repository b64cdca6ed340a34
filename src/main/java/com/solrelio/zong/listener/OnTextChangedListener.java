/*
 * Supplies no-op beforeTextChanged and afterTextChanged; onTextChanged stays unimplemented, so a
 * subclass must provide it.
 */
package com.solrelio.zong.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose users only implement onTextChanged.
 */
public abstract class OnTextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

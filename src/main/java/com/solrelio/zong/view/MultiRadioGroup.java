/*
 * A LinearLayout that keeps one choice across RadioButtons placed anywhere beneath it, including
 * inside nested rows. Each added child is searched for buttons, which are recorded in mButtons and
 * share a single listener; checking one unchecks all the others.
 */
package com.solrelio.zong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 可多行排列的单选组：RadioButton 可以放在子 LinearLayout 里，整组只有一个被选中
 */
public class MultiRadioGroup extends LinearLayout {

    private final List<RadioButton> mButtons = new ArrayList<>();

    /**
     * Unchecking the others fires this listener again with isChecked false, which does nothing, so
     * there is no loop.
     */
    private final CompoundButton.OnCheckedChangeListener mCheckedListener = (button, isChecked) -> {
        if (isChecked) {
            for (RadioButton other : mButtons) {
                if (other != button) {
                    other.setChecked(false);
                }
            }
        }
    };

    public MultiRadioGroup(Context context) {
        super(context);
    }

    public MultiRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Rows arrive from the inflater already filled, so their buttons are collected here.
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only buttons already inside the child when it is added get collected; a button put into
        // a row afterwards is not tracked.
        super.addView(child, index, params);
        collect(child);
    }

    private void collect(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            mButtons.add(button);
            button.setOnCheckedChangeListener(mCheckedListener);
            // A button checked in XML wins over those collected before it: if two start checked,
            // the one collected last stays checked.
            if (button.isChecked()) {
                mCheckedListener.onCheckedChanged(button, true);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i));
            }
        }
    }

    /**
     * @return the id of the checked button, or View.NO_ID when none is checked
     */
    public int getCheckedRadioButtonId() {
        for (RadioButton button : mButtons) {
            if (button.isChecked()) {
                return button.getId();
            }
        }
        return View.NO_ID;
    }
}

/*
 * Builds a dropdown popup of stacked white text buttons and reports which one was tapped by its
 * position. Callers chain add() calls to append rows, set a listener, then call show() with an
 * anchor view. Every row closes the popup before telling the listener its zero-based row number.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiao.util.ResUtil;
import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnItemClickListener;

public class ButtonPopupWindow {
    private final Activity mActivity;
    private final PopupWindow mPopupWindow;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds rows and one-pixel separators in alternation, so each row sits at an even child index.
     */
    private LinearLayout dialog_pop_ll;

    public ButtonPopupWindow(Activity activity) {
        mActivity = activity;
        View contentView = View.inflate(mActivity.getApplicationContext(), R.layout.dialog_button_pop, null);
        dialog_pop_ll = (LinearLayout) contentView.findViewById(R.id.dialog_pop_ll);
        // Wraps the inflated layout at its natural size; the final true makes the popup focusable.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSplitTouchEnabled(true);
        // A background drawable, transparent so it does not show, is set alongside
        // outside-touchable so that touches outside the popup can close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setTouchInterceptor((v, event) -> false);
    }

    public ButtonPopupWindow add(String text) {
        // A separator goes before every row except the first, keeping rows and separators
        // alternating.
        if (dialog_pop_ll.getChildCount() > 0) {
            View view = new View(mActivity.getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(params);
            view.setBackgroundColor(ResUtil.getColor(R.color.colorLine));
            dialog_pop_ll.addView(view);
        }

        TextView tv = new TextView(mActivity.getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ResUtil.getDimen(R.dimen.y100));
        tv.setLayoutParams(params);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimen(R.dimen.textSize40));
        tv.setTextColor(Color.WHITE);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.selector_contact_item_press);
        tv.setOnClickListener(v -> {
            dismiss();
            if (mOnItemClickListener != null) {
                // Halving the child index skips the separators. With three rows the children are
                // row, line, row, line, row at indices 0 to 4, so the third row at index 4 reports
                // 2.
                mOnItemClickListener.onItemClick(dialog_pop_ll.indexOfChild(v) / 2);
            }
        });
        dialog_pop_ll.addView(tv);

        return this;
    }

    public void show(View view) {
        mPopupWindow.showAsDropDown(view);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public ButtonPopupWindow setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }
}

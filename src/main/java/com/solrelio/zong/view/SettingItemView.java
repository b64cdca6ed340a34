/*
 * Builds one settings row as a frame layout, inflating an icon and two text lines and filling them
 * from the si_icon, si_text1 and si_text2 XML attributes. A pressed-state drawable is set as the
 * foreground so the press highlight draws over the whole row.
 */
package com.solrelio.zong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelio.zong.R;

public class SettingItemView extends FrameLayout {

    private ImageView item_setting_image;
    private TextView item_setting_text1;
    private TextView item_setting_text2;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A FrameLayout foreground is drawn above the children, so the press selector covers the
        // icon and both texts.
        setForeground(context.getResources().getDrawable(R.drawable.selector_setting_item_press));

        // The row is inflated only when the layout holds no children yet.
        if (getChildCount() == 0) {
            View view = View.inflate(getContext(), R.layout.item_setting_view, null);
            item_setting_image = (ImageView) view.findViewById(R.id.item_setting_image);
            item_setting_text1 = (TextView) view.findViewById(R.id.item_setting_text1);
            item_setting_text2 = (TextView) view.findViewById(R.id.item_setting_text2);

            // With the one- or two-argument constructor attrs may be null; the lookups then give
            // no drawable and no text, leaving the row empty.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            item_setting_image.setImageDrawable(ta.getDrawable(R.styleable.SettingItemView_si_icon));
            item_setting_text1.setText(ta.getString(R.styleable.SettingItemView_si_text1));
            item_setting_text2.setText(ta.getString(R.styleable.SettingItemView_si_text2));
            // The typed array is handed back for reuse and must not be read after this.
            ta.recycle();
            addView(view);
        }
    }
}

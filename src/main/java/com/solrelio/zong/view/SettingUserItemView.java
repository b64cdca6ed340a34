/*
 * A labelled settings row: a label, an input field and a trailing icon, inflated from a layout and
 * set up from the row's declared attributes. When the row is declared editable, the field accepts
 * text, email or phone input and the icon clears it; otherwise the field is disabled and the icon
 * shows a different drawable. Accessors read and write the label and field text, and click
 * listeners set on the row go to the icon.
 */
package com.solrelio.zong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelio.zong.R;
import com.solrelio.zong.listener.OnPressEffectTouchListener;

/**
 * 设置
 */
public class SettingUserItemView extends FrameLayout {


    /**
     * Integer values the su_input_type attribute is compared against; any other value, including
     * this default, leaves the layout's own input type unchanged.
     */
    private final int INPUT_TYPE_TEXT = 0;

    private final int INPUT_TYPE_EMAIL = 1;

    private final int INPUT_TYPE_PHONE = 2;


    private TextView item_setting_user_text;


    private EditText item_setting_user_edit;

    private ImageView item_setting_user_image;

    public SettingUserItemView(@NonNull Context context) {
        this(context, null);
    }

    public SettingUserItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Reads every su_ attribute once, builds the child views, then attaches the inflated layout as
     * this frame's only child; the typed array is recycled before addView, after its last read.
     */
    public SettingUserItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation runs only while the frame has no children, so the layout is never added twice.
        if (getChildCount() == 0) {
            // Inflated with a null parent and added later with addView, so the row's own layout
            // params apply to the frame rather than to the inflated root.
            View rootView = View.inflate(getContext(), R.layout.item_setting_user, null);
            item_setting_user_text = rootView.findViewById(R.id.item_setting_user_text);
            item_setting_user_edit = rootView.findViewById(R.id.item_setting_user_edit);
            item_setting_user_image = rootView.findViewById(R.id.item_setting_user_image);
            // The icon gets the press-effect touch listener in both modes, before its click
            // behaviour is decided below.
            item_setting_user_image.setOnTouchListener(new OnPressEffectTouchListener());
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingUserItemView);
            item_setting_user_text.setText(typedArray.getString(R.styleable.SettingUserItemView_su_label));
            item_setting_user_edit.setText(typedArray.getString(R.styleable.SettingUserItemView_su_content));
            item_setting_user_edit.setHint(typedArray.getString(R.styleable.SettingUserItemView_su_hint));
            // Defaults to false, so a row without su_editable shows a disabled field and the
            // non-editable icon.
            boolean edit_state = typedArray.getBoolean(R.styleable.SettingUserItemView_su_editable, false);
            item_setting_user_edit.setEnabled(edit_state);
            if (edit_state) {
                // Input type is only read for editable rows; for example a value of 2 gives the
                // phone keypad, while 0 keeps plain text.
                int inputType = typedArray.getInteger(R.styleable.SettingUserItemView_su_input_type, INPUT_TYPE_TEXT);
                if (inputType == INPUT_TYPE_EMAIL) {
                    item_setting_user_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else if (inputType == INPUT_TYPE_PHONE) {
                    item_setting_user_edit.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                item_setting_user_image.setImageResource(R.drawable.ico_input_del);
                // Clears the field in place through its Editable, so the hint shows again
                // afterwards.
                item_setting_user_image.setOnClickListener(v -> item_setting_user_edit.getText().clear());
            } else {
                item_setting_user_image.setImageResource(R.drawable.ico_user_info_ddl);
            }
            item_setting_user_text.setText(typedArray.getString(R.styleable.SettingUserItemView_su_label));
            item_setting_user_edit.setText(typedArray.getString(R.styleable.SettingUserItemView_su_content));
            typedArray.recycle();
            addView(rootView);
        }
    }


    /**
     * Routes clicks to the icon only, not to the whole row; on an editable row this replaces the
     * clear-field listener set in the constructor.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        item_setting_user_image.setOnClickListener(l);
    }



    public void setText(String text) {
        item_setting_user_text.setText(text);
    }

    public void setEditText(String text) {
        item_setting_user_edit.setText(text);
    }

    public String getText() {
        return item_setting_user_text.getText().toString();
    }

    /**
     * Returns the field's current text, which may be empty but is not null for a standard
     * EditText.
     */
    public String getEditText() {
        return item_setting_user_edit.getText().toString();
    }

    /**
     * Null for a row declared without a hint.
     */
    public String getHint() {
        return item_setting_user_edit.getHint() == null ? null : item_setting_user_edit.getHint().toString();
    }


}

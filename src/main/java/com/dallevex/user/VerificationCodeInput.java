/*
 * A row of single-character boxes for entering a verification code, configured from XML
 * attributes. The constructor reads the attributes and then builds the boxes, registering this
 * view as each box's text and key listener. Typing into a box moves currentIndex and focus to the
 * next box. After each non-empty change the code is assembled, and once every box holds a
 * character it is passed to the OnCompleteListener. Delete on an empty box steps back and clears
 * the previous box. Layout places the boxes side by side using childHorizontalPadding and
 * childVerticalPadding rather than the boxes' margins.
 */
package com.dallevex.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证码输入控件
 */
public class VerificationCodeInput extends LinearLayout implements TextWatcher, View.OnKeyListener {

    /**
     * 盒子个数
     */
    private int boxCount = 4;

    /**
     * 每个盒子的宽度
     */
    private int childWidth = 120;

    /**
     * 每个盒子的高度
     */
    private int childHeight = 120;

    /**
     * 每个盒子间的水平距离
     */
    private int childHorizontalPadding = 14;

    /**
     * 每个盒子间的垂直距离
     */
    private int childVerticalPadding = 14;

    //输入类型
    private String inputType = "number";

    /**
     * Background for the box at currentIndex and background for the others. Either may be null, in
     * which case setBoxBackground leaves that box's existing background alone.
     */
    private Drawable focusBackground = null;
    private Drawable normalBackground = null;
    private int textColor = Color.BLACK;
    private boolean completed = false;
    private OnCompleteListener listener;

    /**
     * Boxes in creation order, which matches child order. currentIndex indexes this list and names
     * the box that typing and deleting move from.
     */
    private List<EditText> boxes = new ArrayList<EditText>();
    private int currentIndex = 0;

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes missing from XML fall back to 4 boxes, zero paddings (replacing the field
        // defaults of 14), black text and a 120-pixel box size. A missing inputType leaves that
        // field null.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.vericationCodeInput);
        boxCount = attributes.getInt(R.styleable.vericationCodeInput_box, 4);
        childHorizontalPadding = (int)attributes.getDimension(R.styleable.vericationCodeInput_child_h_padding, 0);
        childVerticalPadding = (int)attributes.getDimension(R.styleable.vericationCodeInput_child_v_padding, 0);
        focusBackground = attributes.getDrawable(R.styleable.vericationCodeInput_box_bg_focus);
        normalBackground = attributes.getDrawable(R.styleable.vericationCodeInput_box_bg_normal);
        inputType = attributes.getString(R.styleable.vericationCodeInput_inputType);
        textColor = attributes.getColor(R.styleable.vericationCodeInput_child_text_color, Color.BLACK);
        childWidth = (int) attributes.getDimension(R.styleable.vericationCodeInput_child_width, childWidth);
        childHeight = (int) attributes.getDimension(R.styleable.vericationCodeInput_child_height, childHeight);
        attributes.recycle();
        // Boxes are built only after every attribute is read, since addBoxes uses the count,
        // sizes, paddings, backgrounds and input type.
        addBoxes();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    //创建输入框并添加到布局中
    private void addBoxes() {
        // The first box starts with the focus background and has no left margin, and the last has
        // no right margin, so margins sit only between boxes.
        for (int i = 0; i < boxCount; i++) {
            EditText box = new EditText(getContext());

            // 设置边距
            LayoutParams params = new LayoutParams(childWidth, childHeight);
            params.leftMargin = childHorizontalPadding;
            params.rightMargin = childHorizontalPadding;
            params.gravity  = Gravity.CENTER;
            box.setOnKeyListener(this);
            if(i == 0){
                setBoxBackground(box, true);
                params.leftMargin = 0;
            }else {
                setBoxBackground(box, false);
            }

            if(i == boxCount - 1){
                params.rightMargin = 0;
            }
            box.setTextColor(textColor);
            box.setLayoutParams(params);
            box.setGravity(Gravity.CENTER);
            // Phone input is set first, so a null or unrecognised inputType still gets it. The
            // length filter keeps each box to one character. "password" keeps the phone keyboard
            // and only masks the characters.
            box.setInputType(InputType.TYPE_CLASS_PHONE);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

            if("number".equals(inputType)){
                box.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else if("password".equals(inputType)){
                box.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }else if("text".equals(inputType)){
                box.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            else if("phone".equals(inputType)){
                box.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            //  设置自定义Id
            box.setId(i);
            box.setEms(1);
            // 添加事件监听
            box.addTextChangedListener(this);
            // 将子控件添加到下标为i的位置
            addView(box, i);
            boxes.add(box);
        }
    }

    /**
     * Requests focus on the first child with no text, in child order, and does nothing when every
     * box is filled. currentIndex is not updated here.
     */
    private void focusFirstEmpty() {
        for (int i = 0; i < getChildCount(); i++) {
            EditText box = (EditText) getChildAt(i);
            if (box.getText().length() < 1) {
                box.requestFocus();
                break;
            }
        }
    }

    /**
     * Applies the normal background when isFocus is false and the focus background when true. When
     * the matching drawable is null, the box is left as it is.
     */
    private void setBoxBackground(EditText box, boolean isFocus){

        if(normalBackground != null && !isFocus){
            box.setBackground(normalBackground);
        }else if(focusBackground != null && isFocus){
            box.setBackground(focusBackground);
        }
    }

    /**
     * Concatenates the boxes' text in child order and stops at the first empty box. The code is
     * delivered only when every box has a character and a listener is set, and then all boxes are
     * disabled. Without a listener nothing happens and the boxes stay editable.
     */
    private void submitIfComplete() {
        //拼接输入框的字符
        StringBuilder code = new StringBuilder();
        boolean done = true;
        for (int i = 0; i < boxCount; i++) {
            EditText box = (EditText) getChildAt(i);
            String digit = box.getText().toString();
            if (digit.length() == 0) {
                done = false;
                break;
            }

            code.append(digit);
        }
        if (done && listener != null) {
            listener.onComplete(code.toString());
            //done with handling the code, make fields disabled for edit
            setEnabled(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        for(int i = 0; i < getChildCount(); i++){
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public interface OnCompleteListener {
        void onComplete(String code);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }


    //=============================测量和布局==============================
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int numberCount = getChildCount();
        for (int i = 0; i < numberCount; i++){
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        // Size is taken from the first box, so all boxes are treated as equal. Example: 4 boxes of
        // 120 with padding 14 give width (120+14)*4-14 = 522, one gap between neighbours, and
        // height 120+2*14 = 148. resolveSize then fits both to the parent's spec.
        if (numberCount > 0){
            final View child = getChildAt(0);
            int cellHeight = child.getMeasuredHeight();
            int cellWidth = child.getMeasuredWidth();

            int width = (cellWidth + childHorizontalPadding) * boxCount - childHorizontalPadding;
            int height = cellHeight + childVerticalPadding * 2;
            width = resolveSize(width, widthMeasureSpec);
            height = resolveSize(height, heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.setVisibility(View.VISIBLE);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Box i starts at x = (width + childHorizontalPadding) * i and y =
            // childVerticalPadding. With width 120 and padding 14, box 2 starts at 268. Every
            // child is also forced visible.
            int childLeft = (childWidth + childHorizontalPadding) * i;
            int childTop = childVerticalPadding;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }




    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int added) {
        // 得到新加的字符串不为空以及当前的索引值不是最后一个，则获取当前索引的值并使获取焦点,并且是画获取焦点背景。
        if (start == 0 && added >= 1) {
            if (currentIndex != boxes.size() - 1) {
                currentIndex++;
                boxes.get(currentIndex).requestFocus();
                setBoxBackground(boxes.get(currentIndex), true);
                setBoxBackground(boxes.get(currentIndex - 1), false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A change that leaves the box empty stops here, so a clear never triggers a submit.
        // Otherwise focus jumps to the first empty box and completion is checked.
        if (s.length() == 0) return;
        focusFirstEmpty();
        submitIfComplete();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        EditText editText = (EditText) v;
        // Only a delete key press (ACTION_DOWN) on an empty box moves back; at index 0 nothing
        // moves. Clearing the previous box fires the text callbacks with nothing added, so neither
        // an advance nor a submit follows. Returning false lets the box handle the key as usual.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            int action = event.getAction();
            if (editText.getText().length() == 0) {
                if (currentIndex != 0 && action == KeyEvent.ACTION_DOWN) {
                    currentIndex--;
                    boxes.get(currentIndex).requestFocus();
                    setBoxBackground(boxes.get(currentIndex), true);
                    setBoxBackground(boxes.get(currentIndex + 1), false);
                    boxes.get(currentIndex).setText("");
                }
            }
        }
        return false;
    }
}

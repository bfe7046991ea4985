/*
 * Shows a toolbar button with an image above a text label. It fills both from XML attributes and
 * switches the label between a normal and a selected text color. The constructor chain ends in
 * init, which reads the styleable attributes once and stores both colors. setSelected later passes
 * the state to both children and picks one of the two stored colors.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarerex.ralsalio.fragments.R;

/**
 * 工具栏按钮：图片在上，文字在下，支持设置正常和选中时的文字颜色。
 */
public class CustomImageAndTextView extends FrameLayout {
    /*************************Values*******************************/
    private boolean isSelected;//是否选中
    /*************************Values*******************************/

    /*************************Views*******************************/
    private ImageView imgTop;//上半部分图片
    private TextView tvBottom;//下半部分文字
    /*************************Views*******************************/

    /*************************Colors*******************************/
    private int textColorNormal;  //正常颜色
    /**
     * Both colors default to score_title_bg_ffffff, so without a selected-color attribute,
     * selecting does not change the label's color.
     */
    private int textColorSelected;//选中颜色
    /*************************Colors*******************************/

    private Context context;

    public CustomImageAndTextView(Context context) {
        this(context,null);
    }

    public CustomImageAndTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageAndTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attributeSet) {
        // With attachToRoot true, the layout is added to this FrameLayout and the returned view is
        // this view itself, so the lookups below search its new children.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_image_and_text_view, this, true);
        this.imgTop = contentView.findViewById(R.id.img_top);
        this.tvBottom = contentView.findViewById(R.id.tv_bottom);

        // For a view created in code the attribute set is null, giving a null drawable, a null
        // label and the default colors.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,R.styleable.CustomImageAndTextView);
        Drawable drawable = typedArray.getDrawable(R.styleable.CustomImageAndTextView_CustomImageAndTextView_image);
        this.imgTop.setImageDrawable(drawable);

        String content = typedArray.getString(R.styleable.CustomImageAndTextView_CustomImageAndTextView_content);
        this.tvBottom.setText(content);

        int textColor = typedArray.getColor(R.styleable.CustomImageAndTextView_CustomImageAndTextView_text_color, getResources().getColor(R.color.score_title_bg_ffffff));
        int textColorSelct = typedArray.getColor(R.styleable.CustomImageAndTextView_CustomImageAndTextView_text_color_selected, getResources().getColor(R.color.score_title_bg_ffffff));

        this.textColorNormal = textColor;
        this.textColorSelected = textColorSelct;
        this.tvBottom.setTextColor(this.textColorNormal);
        // Recycled after the last read; the TypedArray must not be touched afterwards.
        typedArray.recycle();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setImageResource(int imageResource) {
        this.imgTop.setImageResource(imageResource);
    }
    //设置ImageView的图片
    public void setImageViewResource(int imageResource) {
        // Does the same as setImageResource.
        this.imgTop.setImageResource(imageResource);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // super is not called, so only the stored flag and the two children change. The label
        // color is set explicitly because it comes from two stored ints.
        this.isSelected = isSelected;
        this.imgTop.setSelected(isSelected);
        this.tvBottom.setSelected(isSelected);
        this.tvBottom.setTextColor(isSelected ? this.textColorSelected : this.textColorNormal);
    }

    public void setmTextViewContent(String text) {
        this.tvBottom.setText(text);
    }
}

/*
 * A vertically stacked, centered menu item showing an icon above a single-line title. The
 * three-argument constructor first copies the styled attributes into fields, then buildLayout
 * creates both child views from those fields, so the attribute reads must come before it.
 * setIconResource and setText later change the views that are already built.
 */
package com.brarodor.android.clone.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.brarodor.android.clone.R;


public class HwCustomMenuItem extends LinearLayout {

	private TextView titleView;
	private ImageView iconView;
	
	private int titleTopMargin;
	private Drawable iconDrawable;
	private float iconHeight;
	private ColorStateList textColor;
	private String text;
	
	public HwCustomMenuItem(Context context) {
		this(context,null);
	}
	
	public HwCustomMenuItem(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public HwCustomMenuItem(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		if(attrs!=null){
			TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.HwMenu);
			if(a!=null){
				// Attributes are read by their index in the HwMenu styleable array; an absent
				// attribute falls back to the given default, for example a title margin of 0.
				titleTopMargin = a.getDimensionPixelSize(1, 0);
				iconDrawable = a.getDrawable(0);
				iconHeight = a.getDimension(3, 30f);
				textColor = a.getColorStateList(2);
				text = a.getString(4);
				a.recycle();
			}
		}
		// This also runs when attrs is null, leaving no icon, the default text colour and a null
		// title.
		buildLayout(context);
	}

	private void buildLayout(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		iconView=new ImageView(context);
		if(iconDrawable!=null){
			// The drawable is applied as the background, so with WRAP_CONTENT it also sets the
			// icon view's size.
			iconView.setBackgroundDrawable(iconDrawable);
		}
		iconView.setClickable(false);
		this.addView(iconView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		
		titleView = new TextView(context);
		titleView.setClickable(false);
		titleView.setText(text);
		if(textColor!=null)
			titleView.setTextColor(textColor);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// The title size is fixed at 9 dp whatever the attributes say; single line plus end
		// ellipsis keeps long labels to one row.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// This margin is the gap between the icon and the title below it.
		lp.topMargin = titleTopMargin;
		this.addView(titleView, lp);
	}
	
	public void setIconResource(Context c,int resId){
		iconView.setBackgroundDrawable(c.getResources().getDrawable(resId));
	}
	
	public void setText(String txt){
		// The field is updated as well, so it stays in step with what the title view shows.
		text = txt;
		titleView.setText(text);
	}
}

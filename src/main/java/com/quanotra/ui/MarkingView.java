/*
 * Shows a row of five heart images as a rating widget. Both constructors inflate the
 * marking_redheart layout into this LinearLayout and keep its five ImageViews. giveMarking then
 * swaps their backgrounds to show a grade.
 */
package com.quanotra.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanotra.mobilecore.R;

public class MarkingView extends LinearLayout {
	private LayoutInflater inflater;
	private ImageView redheart1, redheart2, redheart3, redheart4, redheart5;

	public MarkingView(Context context) {
		super(context);
		// The inflater must be set before init, because init uses it.
		inflater = LayoutInflater.from(context);
		init();
	}

	public MarkingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		init();
	}

	/*** 进行设置几颗星****/
	public void giveMarking(int grade) {
		// Hearts up to the grade get the hover drawable and the rest get the plain one. For
		// example, grade 3 fills hearts 1 to 3 and clears 4 and 5. Any grade outside 1 to 5
		// matches no case and leaves the current backgrounds unchanged.
		switch(grade){
		case 1:
			redheart1.setBackgroundResource(R.drawable.hongxin_hover);
			redheart2.setBackgroundResource(R.drawable.hongxin);
			redheart3.setBackgroundResource(R.drawable.hongxin);
			redheart4.setBackgroundResource(R.drawable.hongxin);
			redheart5.setBackgroundResource(R.drawable.hongxin);
			break;
		case 2:
			redheart1.setBackgroundResource(R.drawable.hongxin_hover);
			redheart2.setBackgroundResource(R.drawable.hongxin_hover);
			redheart3.setBackgroundResource(R.drawable.hongxin);
			redheart4.setBackgroundResource(R.drawable.hongxin);
			redheart5.setBackgroundResource(R.drawable.hongxin);
			break;
		case 3:
			redheart1.setBackgroundResource(R.drawable.hongxin_hover);
			redheart2.setBackgroundResource(R.drawable.hongxin_hover);
			redheart3.setBackgroundResource(R.drawable.hongxin_hover);
			redheart4.setBackgroundResource(R.drawable.hongxin);
			redheart5.setBackgroundResource(R.drawable.hongxin);
			break;
		case 4:
			redheart1.setBackgroundResource(R.drawable.hongxin_hover);
			redheart2.setBackgroundResource(R.drawable.hongxin_hover);
			redheart3.setBackgroundResource(R.drawable.hongxin_hover);
			redheart4.setBackgroundResource(R.drawable.hongxin_hover);
			redheart5.setBackgroundResource(R.drawable.hongxin);
			break;
		case 5:
			redheart1.setBackgroundResource(R.drawable.hongxin_hover);
			redheart2.setBackgroundResource(R.drawable.hongxin_hover);
			redheart3.setBackgroundResource(R.drawable.hongxin_hover);
			redheart4.setBackgroundResource(R.drawable.hongxin_hover);
			redheart5.setBackgroundResource(R.drawable.hongxin_hover);
			break;
		}
	}

	private void init() {
		// The layout is inflated with no parent and then added, so its root becomes a child of
		// this view. The ImageViews are looked up in that root before it is attached.
		View marking = inflater.inflate(R.layout.marking_redheart, null);
		redheart1 = (ImageView) marking.findViewById(R.id.marking_redheart_1);
		redheart2 = (ImageView) marking.findViewById(R.id.marking_redheart_2);
		redheart3 = (ImageView) marking.findViewById(R.id.marking_redheart_3);
		redheart4 = (ImageView) marking.findViewById(R.id.marking_redheart_4);
		redheart5 = (ImageView) marking.findViewById(R.id.marking_redheart_5);
		addView(marking);
	}
}

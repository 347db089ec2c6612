/*
 * Builds a bottom sheet of stacked buttons: a weighted, semi-transparent filler takes the space
 * above a button container, and both swallow touches so taps do not reach the views underneath.
 * Buttons are appended to the container in call order, and each one hides the sheet before running
 * its own listener. The sheet starts invisible, and show and hide slide it in or out, switching
 * visibility only when the animation ends.
 */
package eu.torvaza.components.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import eu.torvaza.common.R;

public class ActionSheetComponent extends LinearLayout
{
	public LinearLayout mContainer = null;


	public ActionSheetComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.setOrientation(LinearLayout.VERTICAL);

		// Zero height with weight 1 lets the filler take all height the container leaves over,
		// which pushes the buttons to the bottom.
		LinearLayout _filler = new LinearLayout(context);
		LayoutParams _params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		_params.weight = 1;
		_filler.setLayoutParams(_params);
		_filler.setBackgroundColor(getResources().getColor(R.color.black_transparent_10));
		// Returning true consumes every touch on the dimmed area, so tapping it neither closes the
		// sheet nor passes through.
		_filler.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return true;
			}
		});
		this.addView(_filler);

		mContainer = new LinearLayout(context);
		_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContainer.setLayoutParams(_params);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.setBackgroundResource(R.drawable.action_sheet_background);
		// Consuming touches here also stops taps in the gaps between buttons from reaching the
		// views below.
		mContainer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return true;
			}
		});
		this.addView(mContainer);

		this.setVisibility(INVISIBLE);
	}

	/**
	 * Regular buttons use the gray selector, black text, no top margin and a 20-pixel bottom
	 * margin.
	 */
	public void addButton(final String text, final View.OnClickListener onClick)
	{
		addButton(text, onClick, R.drawable.action_sheet_gray_button_selector, Color.BLACK, 0, 20);
	}

	public void addCancelButton(final String text)
	{
		addCancelButton(text, null);
	}

	/**
	 * The cancel style adds a 20-pixel top gap and a 40-pixel bottom gap; with a null listener the
	 * button only hides the sheet.
	 */
	public void addCancelButton(final String text, final View.OnClickListener onClick)
	{
		addButton(text, onClick, R.drawable.action_sheet_black_button_selector, Color.WHITE, 20, 40);
	}

	private void addButton(final String text, final View.OnClickListener onClick, int background, int textColor, int margin_top, int margin_bottom)
	{
		final Button _button = new Button(this.getContext());
		LayoutParams _params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, not dp: 40 on the left and right, with top and bottom set by the
		// calling style.
		_params.setMargins(40, margin_top, 40, margin_bottom);
		_button.setLayoutParams(_params);
		_button.setSingleLine(true);
		_button.setBackgroundResource(background);
		_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		_button.setTextColor(textColor);
		_button.setText(text);
		_button.setTypeface(null, Typeface.BOLD);
		_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Hiding runs first, so the listener is called while the sheet is already
				// animating out.
				hide();

				if(onClick != null)
					onClick.onClick(_button);
			}
		});
		mContainer.addView(_button);
	}

	public void show()
	{
		// The 300 ms duration overrides whatever the animation resource defines, and VISIBLE is
		// set only after the animation ends.
		Animation _anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_in);
		_anim.setDuration(300);
		_anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) { ActionSheetComponent.this.setVisibility(VISIBLE); }

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});
		this.startAnimation(_anim);
	}

	public void hide()
	{
		Animation _anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_out);
		_anim.setDuration(300);
		_anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) { ActionSheetComponent.this.setVisibility(INVISIBLE); }

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});
		this.startAnimation(_anim);
	}
}

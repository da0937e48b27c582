/*
 * Wraps an activity's content in a FrameLayout that stacks four children: the content frame, a
 * black fade layer, a shadow strip and the menu frame. attachToActivity moves the activity's views
 * into the content frame and setMenu fills the menu frame. Every setter that changes the layout,
 * and showMenu and showContent, call _update, which rebuilds the layout params and shows or hides
 * the three upper layers together according to _open. The touch methods change _open by swipe.
 */
package de.rallevel.a0000030.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu panel on the left or right side over an activity's content. It opens and closes by call
 * or, while sliding is enabled, by a horizontal swipe; the content is faded while it is open.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private int _mode = LEFT;
	private int _touchModeAbove = 0;
	private float _fadeDegree = 0;
	private int _shadowWidth = 0;
	/**
	 * MATCH_PARENT until setBehindWidth is called, so a menu without a set width covers the whole
	 * view.
	 */
	private int _behindWidth = LayoutParams.MATCH_PARENT;
	private boolean _slidingEnabled = true;
	private boolean _open = false;
	/**
	 * Where the current gesture went down; _swipe measures later moves from here.
	 */
	private float _downX, _downY;
	private final int _touchSlop;
	private final FrameLayout _content, _menu;
	private final View _fade, _shadow;

	public SlidingMenu(Context context) {
		super(context);
		// Distance a finger may move before the move counts as a swipe, scaled for the device.
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		_content = new FrameLayout(context);
		_fade = new View(context);
		_fade.setBackgroundColor(Color.BLACK);
		// Tapping the faded content closes the menu.
		_fade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent(true);
			}
		});
		_shadow = new View(context);
		_menu = new FrameLayout(context);
		// Clickable so touches on the menu, which lies above the fade, are consumed there and do
		// not reach the fade, which would close it.
		_menu.setClickable(true);
		addView(_content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(_fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(_shadow);
		addView(_menu);
		// Applies the defaults: closed, so the three upper layers start hidden.
		_update();
	}

	public void setMode(int mode) {
		_mode = mode;
		_update();
	}

	public void setTouchModeAbove(int touchMode) {
		_touchModeAbove = touchMode;
	}

	public void setFadeDegree(float fadeDegree) {
		_fadeDegree = fadeDegree;
		_update();
	}

	public void setShadowDrawable(int resId) {
		_shadow.setBackgroundResource(resId);
	}

	public void setShadowWidth(int pixels) {
		_shadowWidth = pixels;
		_update();
	}

	public void setBehindWidth(int pixels) {
		_behindWidth = pixels;
		_update();
	}

	public void setSlidingEnabled(boolean enabled) {
		_slidingEnabled = enabled;
	}

	/**
	 * Moves the activity's content into this view and puts this view in its place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Always takes child 0 after removing it, so every child moves in order; a view must lose
		// its parent before it can be added elsewhere.
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			_content.addView(child);
		}
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		_menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, _menu, true);
	}

	public void showMenu(boolean animate) {
		// The menu shows at once, with no animation.
		_open = true;
		_update();
	}

	public void showContent(boolean animate) {
		_open = false;
		_update();
	}

	private void _update() {
		int gravity = _mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		_menu.setLayoutParams(new LayoutParams(_behindWidth, LayoutParams.MATCH_PARENT, gravity));
		LayoutParams shadowParams = new LayoutParams(_shadowWidth, LayoutParams.MATCH_PARENT, gravity);
		if (_mode == LEFT) {
			// The shadow starts where the menu ends: a 240 dp menu at density 2 puts it 480 px
			// from the edge.
			shadowParams.leftMargin = _behindWidth;
		} else {
			shadowParams.rightMargin = _behindWidth;
		}
		_shadow.setLayoutParams(shadowParams);
		// The fade's alpha is the fade degree, so 0.35 leaves 65% of the content showing through.
		_fade.setAlpha(_fadeDegree);
		int visibility = _open ? VISIBLE : GONE;
		_menu.setVisibility(visibility);
		_shadow.setVisibility(visibility);
		_fade.setVisibility(visibility);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the rest of the gesture away from the children.
		return _swipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		_swipe(ev);
		// Claiming the event while sliding is enabled keeps the later events of the gesture coming
		// here.
		return _slidingEnabled;
	}

	/**
	 * A horizontal swipe towards the menu's side closes it, away from it opens it. Returns true
	 * when the swipe changed the menu, so that it is taken from the children.
	 */
	private boolean _swipe(MotionEvent ev) {
		if (!_slidingEnabled || _touchModeAbove != TOUCHMODE_FULLSCREEN) return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			_downX = ev.getX();
			_downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - _downX;
			// Example: with a slop of 16 px, a move of dx 40 and dy 10 is a swipe, while dx 40 and
			// dy 50 is not.
			if (Math.abs(dx) > _touchSlop && Math.abs(dx) > Math.abs(ev.getY() - _downY)) {
				// In LEFT mode a rightward swipe opens and a leftward one closes; RIGHT mode is
				// mirrored.
				boolean open = (dx > 0) == (_mode == LEFT);
				// A swipe that would not change the state returns false, so the children keep it.
				if (open != _open) {
					if (open) showMenu(true);
					else showContent(true);
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Sizes an image view so its height follows the measured width in the drawable's own aspect ratio.
 * It also tells one optional listener, after each image change, whether the view now holds no
 * drawable. Both setter overrides call the superclass first, so the listener sees the new state.
 */
package de.rallevel.a0000030.views.staggeredgridview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width in the image's aspect ratio. Its listener hears
 * whenever the image is set or cleared.
 */
public class ScaleImageView extends ImageView {

	public interface ImageChangeListener {
		void changed(boolean empty);
	}

	private ImageChangeListener _imageChangeListener = null;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageChangeListener(ImageChangeListener listener) {
		_imageChangeListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (_imageChangeListener != null) {
			_imageChangeListener.changed(drawable == null);
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (_imageChangeListener != null) {
			// setImageResource gets no drawable argument, so emptiness is read back from the view
			// after the resource has loaded.
			_imageChangeListener.changed(getDrawable() == null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// Without a drawable, or with one that reports no intrinsic size, normal measuring is
		// used, which also keeps the division below from dividing by zero.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height is width times intrinsic height over intrinsic width in integer math, so width
		// 300 with a 400 by 200 image gives 300*200/400 = 150; the mode of the width spec is not
		// consulted.
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}

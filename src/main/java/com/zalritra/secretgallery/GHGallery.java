/*
 * Shows one adapter page at a time inside a FrameLayout and swaps it when a horizontal swipe
 * reaches onGalleryTouchEvent. Every page change, whether from setAdapter, refresh or a swipe,
 * goes through show(). show() clears the old page's ImageView, removes the page, and asks the
 * adapter for a brand-new view at the new position. The fields position and page always describe
 * the child currently added. setAdapter must run before refresh or a completed swipe, because both
 * read adapter.
 */
package com.zalritra.secretgallery;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows one page of an adapter at a time, for the image viewer. A horizontal swipe handed to
 * onGalleryTouchEvent shows the next or previous page, within the list's ends. The page that is
 * left lets go of the bitmap in its ImageView, found by the id given at construction.
 */
public class GHGallery extends FrameLayout {

	/** Horizontal distance, in dp, that a swipe must cover to turn the page. */
	private static final int SWIPE_DISTANCE = 50;

	private final int imageViewId;
	private Adapter adapter;
	private int position;
	private View page;
	private float downX, downY;

	public GHGallery(Context context, int imageViewId) {
		super(context);
		this.imageViewId = imageViewId;
	}

	public void setPaddingWidth(int width) {
		setPadding(width, 0, width, 0);
	}

	public void setAdapter(Adapter adapter, int position) {
		this.adapter = adapter;
		show(position);
	}

	public int CurrentPosition() {
		return position;
	}

	/** Builds the shown page again, for example after a rotation. */
	public void refresh() {
		show(position);
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			return true;
		}
		// Only the ACTION_UP event decides. Moves and other actions report the event as not
		// handled, so the down point recorded earlier stays in place until the finger lifts.
		if (event.getAction() != MotionEvent.ACTION_UP) return false;
		float dx = event.getX() - downX;
		// The dp threshold is converted to pixels, so at density 2 the finger must travel at least
		// 100 px. A drag that moved further vertically than horizontally is also rejected, so
		// vertical scrolling is never taken as a page turn.
		if (Math.abs(dx) < SWIPE_DISTANCE * getResources().getDisplayMetrics().density || Math.abs(dx) < Math.abs(event.getY() - downY)) return false;
		// A swipe to the left shows the next page.
		int next = dx < 0 ? position + 1 : position - 1;
		// There is no wrap-around: a swipe past the first or last item changes nothing and returns
		// false.
		if (next < 0 || next >= adapter.getCount()) return false;
		show(next);
		return true;
	}

	private void show(int newPosition) {
		if (page != null) {
			ImageView iv = page.findViewById(imageViewId);
			// Dropping the drawable before removing the page lets go of the old page's bitmap
			// instead of keeping it referenced from a detached view.
			if (iv != null) iv.setImageDrawable(null);
			removeView(page);
		}
		position = newPosition;
		// No convertView is passed, so the adapter must inflate a fresh page on every change.
		page = adapter.getView(position, null, this);
		addView(page);
	}
}

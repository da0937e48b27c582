/*
 * Binds stored feed rows to list cells: newView inflates rss_griditem, and bindView rebuilds an
 * RSSFeed from the cursor's current row to fill the title, date, teaser and new badge.
 */
package de.rallevel.a0000030.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.models.RSSFeed;

/**
 * One row per stored feed entry: title, short date, teaser and a badge while it is unread.
 */
public class FeedCursorAdapter extends CursorAdapter {

	public FeedCursorAdapter(Context context, Cursor c) {
		// Flags 0 register no content observer and no auto-requery, so HomeViewActivity shows new
		// rows by setting a fresh adapter.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.rss_griditem, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		RSSFeed feed = RSSFeed.buildFromCursor(cursor);
		((TextView) view.findViewById(R.id.txtTitel)).setText(feed.getTitle());
		((TextView) view.findViewById(R.id.dateTextView)).setText(feed.getShortDate());
		((TextView) view.findViewById(R.id.teaserText)).setText(feed.getTeaser());
		// GONE rather than INVISIBLE, so rows without the badge keep no empty space for it.
		view.findViewById(R.id.headerImageNewBadge).setVisibility(feed.isNew() ? View.VISIBLE : View.GONE);
	}
}

/*
 * Provides a LinearLayout base for event list screens, holding an event controller and a container
 * that subclasses fill with day summaries. DaySummaryView inflates a header plus an entry
 * container for one day. DayEntryView inflates one event's title and time row, which opens the
 * details screen for that event's id when tapped.
 */
package de.rallevel.a0000030.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.helpers.ActivityHelper;
import de.rallevel.a0000030.helpers.FontHelper;

public abstract class BaseEventListView extends LinearLayout {
	
	/**
	 * Both fields are left unset here, and subclasses assign them before requesting events.
	 */
	protected IEventController _ec;
	protected LinearLayout _daySummariesContainer;
	
	public BaseEventListView(Context context) {
		super(context);
	}

	public BaseEventListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected static class DaySummaryView extends LinearLayout {

		public TextView header;
		public LinearLayout entryContainer;
		
		public DaySummaryView(Context context) {
			super(context);
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.calendar_day_summary, this, true);
			
			header = (TextView) findViewById(R.id.textView_header);
			header.setTypeface(FontHelper.getStandardFont(context));
			entryContainer = (LinearLayout) findViewById(R.id.terminContainer);
		}
	}
	
	protected static class DayEntryView extends LinearLayout {

		private TextView _title;
		private TextView _uhrzeit;

		/**
		 * eventId and context are final so the click listener can capture them. The tap target is
		 * the inner container view, not the entry itself.
		 */
		public DayEntryView(final Context context, String titel, String uhrzeit, final long eventId) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.calendar_day_entry, this, true);

			_title = (TextView) findViewById(R.id.textView_titel);
			_uhrzeit = (TextView) findViewById(R.id.textView_uhrzeit);
			
			_title.setText(titel);
			_title.setTypeface(FontHelper.getLightFont(context));
			_uhrzeit.setText(uhrzeit);
			_uhrzeit.setTypeface(FontHelper.getLightFont(context));
			
			LinearLayout container = (LinearLayout) findViewById(R.id.container);
			container.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityHelper.startEventDetailsViewActivity(context, eventId);
				}
			});
		}
		
		
	}

}

/*
 * Shows a month CalendarWidget above a list of day summaries for one feed. Each month change
 * clears the list and requests that month's events. The shared receiver then highlights every day
 * that has events and lists them, and tapping a highlighted day replaces the list with just that
 * day's events.
 */
package de.rallevel.a0000030.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.rallevel.a0000030.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class CalendarListView extends BaseEventListView {
	
	private CalendarWidget _calendar = null;
	
	public CalendarListView(Context context, AttributeSet attrs, String feedID) {
		super(context, attrs);
		_inflate(context, feedID);
	}
	
	public CalendarListView(Context context, String feedID) {
		super(context);
		_inflate(context, feedID);
	}
	
	protected void _inflate(Context context, String feedID) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.calendar_list_view, this, true);
		
		// The controller must exist before setListener below, because setListener notifies at once
		// and the listener calls _ec. _eventsReceiver is already set here, since field
		// initializers run before the rest of the constructor body.
		_ec = new ApiEventController(context,feedID);
		_daySummariesContainer = (LinearLayout) findViewById(R.id.list_container);
		
		_calendar = (CalendarWidget) findViewById(R.id.calendarMonthView1);
		_calendar.setListener(new CalendarWidget.DateChangeListener() {
			
			@Override
			public void onDateChanged(int year, int month) {
				_daySummariesContainer.removeAllViews();
				_ec.asyncGetEventsForMonth(year, month, _eventsReceiver);
			}
		});
	}
	
	/**
	 * A null map is ignored; otherwise the list is rebuilt in the map's ascending day order.
	 */
	private void _presentEvents(SortedMap<Long,List<IEventController.IEvent>> eventsByDay) {
		if (eventsByDay == null) return;
		
		_daySummariesContainer.removeAllViews();
		Iterator<Map.Entry<Long, List<IEventController.IEvent>>> it = eventsByDay.entrySet().iterator();
		while (it.hasNext()) {
		    Map.Entry<Long,List<IEventController.IEvent>> e = it.next();
		    
		    List<IEventController.IEvent> events = e.getValue();
		    
		    if (!events.isEmpty()) {
		    	// All events in one list share a day key, so the first event supplies both the day
		    	// to highlight and the header date.
		    	final int dayInMonth = events.get(0).getDayInMonth();
		    	_calendar.highlightDay(dayInMonth, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						_daySummariesContainer.removeAllViews();
						// Uses the widget's current year and zero-based month, so a highlight only
						// stays valid while that month is shown.
						_ec.asyncGetEventsForDay(_calendar.getYear(), _calendar.getMonth(), dayInMonth, _eventsReceiver);
					}
				});
		    	
		    	DaySummaryView dayView = new DaySummaryView(getContext());
		    	dayView.header.setText("Termine am "+events.get(0).getStartDate());
		    	
		    	for (int i=0; i<events.size(); i++) {
		    		dayView.entryContainer.addView(new DayEntryView(
		    				getContext(),
		    				events.get(i).getTitle(),
		    				events.get(i).getStartTime(),
		    				events.get(i).getId()));
		    	}
		    	
		    	_daySummariesContainer.addView(dayView);
		    }
		}
	}

	private IEventController.IEventsReceiver _eventsReceiver = new IEventController.IEventsReceiver() {
		
		@Override
		public void onReceivedEvents(final SortedMap<Long, List<IEventController.IEvent>> eventsByDay, String description) {
			try {
				_presentEvents(eventsByDay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(String errorMessage) {
		}
	};
	
}

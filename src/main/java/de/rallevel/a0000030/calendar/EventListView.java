/*
 * Lists the events of one feed, grouped by day. Either constructor inflates the layout, and that
 * also starts an asynchronous fetch of all events for the given feed id. The receiver then
 * rebuilds the day container, shows the feed description and sizes the placeholder to the header
 * image. _daySummariesContainer and _ec are inherited from BaseEventListView, which also supplies
 * the DaySummaryView and DayEntryView row types.
 */
package de.rallevel.a0000030.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.helpers.FontHelper;
import de.rallevel.a0000030.views.staggeredgridview.ScaleImageView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class EventListView extends BaseEventListView
{
	private ScaleImageView _headerImage;
	private View _placeholder;
	private TextView _description;
	
	private IEventController.IEventsReceiver _eventsReceiver = new IEventController.IEventsReceiver() {

		@Override
		public void onReceivedEvents(SortedMap<Long, List<IEventController.IEvent>> eventsByDay, String description)
		{
			// Exceptions while presenting are caught and printed. A failing entry therefore leaves
			// the list partly rebuilt instead of ending the app.
			try
			{
				_presentEvents(eventsByDay);
				// A null description is shown as empty text.
				_description.setText(description != null ? description : "");
				_updatePlaceholder();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String errorMessage)
		{
		}
	};

	public EventListView(Context context, AttributeSet attrs, String feedID)
	{
		super(context, attrs);
		_inflate(context, feedID);
	}

	public EventListView(Context context, String feedID)
	{
		super(context);
		_inflate(context, feedID);
	}

	protected void _inflate(Context context, String feedID)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true makes the layout's views children of this view, so the findViewById
		// calls below can find them.
		inflater.inflate(R.layout.event_list_view, this, true);
		
		_placeholder = findViewById(R.id.placeholder);
        _headerImage = (ScaleImageView) findViewById(R.id.headerImage);
		_description = (TextView) findViewById(R.id.textView_description);
        _description.setTypeface(FontHelper.getStandardFont(getContext()));
		_daySummariesContainer = (LinearLayout) findViewById(R.id.list_container);

		// The request starts here, so each constructed view triggers exactly one fetch.
		_ec = new ApiEventController(context, feedID);
		_ec.asyncGetAllEvents(_eventsReceiver);
		
	}
	
	private void _updatePlaceholder()
    {
        // Guards against a layout that lacks either view; sizing is then skipped.
        if (_placeholder != null && _headerImage != null)
        {
            _placeholder.getLayoutParams().height = _headerImage.getMeasuredHeight();
            Log.d("test", "height: " + _headerImage.getHeight());
        }
    }

	private void _presentEvents(SortedMap<Long, List<IEventController.IEvent>> eventsByDay)
	{
		// A null map leaves the current rows untouched rather than clearing them.
		if (eventsByDay != null)
		{
			_daySummariesContainer.removeAllViews();	// all views are repopulated instead of updated
			Iterator<Map.Entry<Long, List<IEventController.IEvent>>> it = eventsByDay.entrySet().iterator();
			// SortedMap iteration runs in ascending key order, so day sections appear ordered by
			// key. For example, keys 5 and 3 give the day for key 3 first.
			while (it.hasNext())
			{
				Map.Entry<Long, List<IEventController.IEvent>> entry = it.next();
				List<IEventController.IEvent> events = entry.getValue();

				if (!events.isEmpty()) // day should not be present if empty
				{
					BaseEventListView.DaySummaryView daySummaryView = new DaySummaryView(getContext());
					// The header uses the first event's start date. Three events under one key
					// give one section with that header and three entry rows.
					daySummaryView.header.setText("Termine am " + events.get(0).getStartDate());
					for (int i = 0; i < events.size(); i++)
					{
						// Each row gets the event's title, start time and id.
						DayEntryView dayEntryView = new DayEntryView(getContext(), events.get(i).getTitle(), events.get(i)
								.getStartTime(), events.get(i).getId());
						daySummaryView.entryContainer.addView(dayEntryView);
					}

					_daySummariesContainer.addView(daySummaryView);
				}
			}
		}
	}
}

/*
 * Draws a Monday-first month grid with buttons that step one month forward or back. _calendar
 * always points at the first of the shown month. _updateRows rebuilds the rows from it and records
 * each real day's TextView in _dayTextViews in day order, so highlightDay finds day n at index
 * n-1. After every month step, and once when a listener is set, the listener receives the year and
 * the zero-based month.
 */
package de.rallevel.a0000030.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.helpers.FontHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarWidget extends LinearLayout {
	
	private LinearLayout _weekRowContainer;
	private LinearLayout _dayHeaderContainer;
	private TextView _headerTextView;
	/**
	 * Holds only the cells with a real day, in ascending order, and is cleared and refilled on
	 * each rebuild.
	 */
	private ArrayList<TextView> _dayTextViews = new ArrayList<TextView>();
	private Calendar _calendar = new GregorianCalendar();
	private DateChangeListener _listener = null;

	public interface DateChangeListener {
		public void onDateChanged(int year, int month);
	}
	
	public CalendarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.calendar_widget, this, true);

		_weekRowContainer = (LinearLayout) findViewById(R.id.weekRowContainer);
		_dayHeaderContainer = (LinearLayout) findViewById(R.id.dayHeaderContainer);
		_headerTextView = (TextView) findViewById(R.id.tv_monat_jahr);
		
		findViewById(R.id.imageView_month_up).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextMonth();

			}
		});
		
		findViewById(R.id.imageView_month_down).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				previousMonth();
			}
		});
		
		for (int i=0; i<_dayHeaderContainer.getChildCount(); i++) {
			TextView tv = (TextView) _dayHeaderContainer.getChildAt(i);
			tv.setTypeface(FontHelper.getStandardFont(context));
		}
		
		selectCurrentMonth();
	}
	
	public void setListener(DateChangeListener listener) {
		_listener = listener;
		_notifyDateChange();
	}
	
	public void selectCurrentMonth() {
		_calendar.setTime(new Date());
		// Pinning the day to 1 makes DAY_OF_WEEK give the weekday the month starts on, and it
		// keeps later month steps landing on the first.
		_calendar.set(Calendar.DAY_OF_MONTH, 1);
		_updateRows();
	}
	
	private void _updateRows() {
		_weekRowContainer.removeAllViews();
		_dayTextViews.clear();
		
		_headerTextView.setText(_calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())+" "+_calendar.get(Calendar.YEAR));
		_headerTextView.setTypeface(FontHelper.getStandardFont(this.getContext()));
		
		int emptyDaysInFirstWeek = _getEmptyDaysInFirstWeek();
		int daysInMonth = _calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Rows cover the leading blanks plus all the days; for example, 6 blanks and 31 days give
		// ceil(37/7) = 6 rows.
		int rowCount = (int) Math.ceil((emptyDaysInFirstWeek+daysInMonth)/7.0);
		Log.d("date","empty Days: "+emptyDaysInFirstWeek+" days in month: "+daysInMonth+" number of rows: "+rowCount);
		
		for (int i=0; i<rowCount; i++) {
			// Each row layout is expected to have seven TextView children, one per weekday
			// starting with Monday.
			LinearLayout row = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.calendar_row, null, false);
			for (int dayOfWeek=0; dayOfWeek<7; dayOfWeek++) {
				// Cell number minus the leading blanks. With 2 blanks, the first cell computes -1
				// and stays empty, while the third cell shows 1.
				int currentDay = i*7 + dayOfWeek - emptyDaysInFirstWeek + 1;
				final String dayString = currentDay >= 1 && currentDay <= daysInMonth ? ""+currentDay : "";
				
				TextView tv = (TextView) row.getChildAt(dayOfWeek);
				tv.setText(dayString);
				tv.setTextColor(getResources().getColor(R.color.calendar_day_color));
				tv.setTypeface(FontHelper.getLightFont(this.getContext()));
				
				if (currentDay >= 1 && currentDay <= daysInMonth) {
					_dayTextViews.add(tv);
				}
			}
			_weekRowContainer.addView(row);
		}
	}

	// Weeks start on Monday, so Sunday counts as the seventh day
	private int _getEmptyDaysInFirstWeek() {
		// Calendar.MONDAY is 2, so a Wednesday start (4) gives 2 blanks, and a Sunday start, moved
		// to 8, gives 6.
		int firstDay = _calendar.get(Calendar.DAY_OF_WEEK);
		if (firstDay == Calendar.SUNDAY) firstDay = 8;
		return firstDay - Calendar.MONDAY;
	}
	
	public void nextMonth() {
		_calendar.add(Calendar.MONTH, 1);
		_updateRows();
		_notifyDateChange();
	}

	private void _notifyDateChange() {
		if (_listener != null) {
			_listener.onDateChanged(_calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH));
		}
	}
	
	public void previousMonth() {
		_calendar.add(Calendar.MONTH, -1);
		_updateRows();
		_notifyDateChange();
	}
	
	/**
	 * Day numbers outside the shown month are caught and ignored. A highlight lasts until the next
	 * rebuild replaces the views.
	 */
	public void highlightDay(int dayOfMonth, OnClickListener clickListener) {
		TextView tv;
		try {
			tv = _dayTextViews.get(dayOfMonth-1);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return;
		}
		
		tv.setOnClickListener(clickListener);
		tv.setTypeface(null,Typeface.BOLD);
		tv.setTextColor(getResources().getColor(R.color.calendar_day_color_highlighted));
	}
	
	public int getYear() {
		return _calendar.get(Calendar.YEAR);
	}
	
	public int getMonth() {
		// Zero-based, like Calendar.MONTH.
		return _calendar.get(Calendar.MONTH);
	}
	
}

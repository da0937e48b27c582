/*
 * Tests the calendar screens: the event list with its description and day groups, the month
 * calendar with highlighted event days and month navigation, and the event detail with its
 * buttons. Further tests cover the month grid layout, the day order keys and start times of
 * events, grouping by day and the choice of view type from a stream's mode. The last one checks
 * that an older request is dropped when a newer one is started on the same controller. Dates are
 * built relative to the current month, so expected texts match whatever month the test runs in.
 */
package de.rallevel.a0000030;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.rallevel.a0000030.activities.HomeViewActivity;
import de.rallevel.a0000030.calendar.ApiEventController;
import de.rallevel.a0000030.calendar.CalendarListView;
import de.rallevel.a0000030.calendar.CalendarWidget;
import de.rallevel.a0000030.calendar.DummyEventListView;
import de.rallevel.a0000030.calendar.EventDetailActivity;
import de.rallevel.a0000030.calendar.EventListView;
import de.rallevel.a0000030.calendar.IEventController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/** The event list, the interactive calendar and the event detail. */
public class CalendarTest extends AppTestCase {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	/** "dd.MM.yyyy" of the day in the month monthOffset months from now. */
	private static String date(int monthOffset, int day) {
		Calendar c = Calendar.getInstance();
		// The month is moved before the day is set, so the day lands in the shifted month.
		c.add(Calendar.MONTH, monthOffset);
		c.set(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
	}

	private static String monthHeader(int monthOffset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, monthOffset);
		// Month name in the default locale followed by the year, as the widget's header shows it.
		return c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + c.get(Calendar.YEAR);
	}

	private static TextView day(CalendarWidget widget, int day) {
		ViewGroup rows = widget.findViewById(R.id.weekRowContainer);
		for (int r = 0; r < rows.getChildCount(); r++) {
			for (int d = 0; d < 7; d++) {
				TextView tv = (TextView) ((ViewGroup) rows.getChildAt(r)).getChildAt(d);
				// Blank cells have empty text, so a day number only ever matches a real day of the
				// shown month.
				if (tv.getText().toString().equals("" + day)) return tv;
			}
		}
		throw new AssertionError("no day " + day);
	}

	private static boolean highlighted(TextView day) {
		// A day counts as highlighted only when it is both bold and drawn in the highlight colour.
		return day.getTypeface() != null && day.getTypeface().getStyle() == Typeface.BOLD
				&& day.getCurrentTextColor() == day.getResources().getColor(R.color.calendar_day_color_highlighted);
	}

	@Test
	public void eventListShowsDescriptionAndEventsByDay() throws Exception {
		HomeViewActivity home = launch(null);
		show(home, "Termine");
		// A placeholder view shows first and is replaced by the real list once the events have
		// loaded.
		assertTrue(content(home) instanceof DummyEventListView);
		runUntil(() -> content(home) instanceof EventListView && texts(content(home)).size() > 1);
		// The stream's description comes first, then a header per day in date order, with
		// "Ganztägig" in place of a time for all-day events.
		assertEquals(Arrays.asList("Die Termine der Rallye-Saison.", "Termine am " + date(0, 5), "Ganztägig", "Technische Abnahme",
				"Termine am " + date(0, 12), "18:30 Uhr", "Fahrerbesprechung", "20:00 Uhr", "Siegerehrung",
				"Termine am " + date(1, 8), "19:00 Uhr", "Saisonabschluss"), texts(content(home)));

		// The first event row opens the detail screen with that event's id as a long extra.
		content(home).findViewById(R.id.container).performClick();
		Intent detail = nextStarted();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3002L, detail.getLongExtra(EventDetailActivity.EVENT_ID, 0));
	}

	@Test
	public void calendarShowsMonthWithEventDaysAndNavigates() throws Exception {
		HomeViewActivity home = launch(null);
		show(home, "Kalender");
		runUntil(() -> content(home) instanceof CalendarListView && texts(content(home)).contains("Rallye-Tag"));
		CalendarWidget widget = content(home).findViewById(R.id.calendarMonthView1);
		ViewGroup list = content(home).findViewById(R.id.list_container);
		assertEquals(monthHeader(0), ((TextView) widget.findViewById(R.id.tv_monat_jahr)).getText().toString());
		assertEquals(Arrays.asList("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"), texts(widget.findViewById(R.id.dayHeaderContainer)));
		// Days with events are highlighted and other days are not, and the list below shows every
		// event of the month.
		assertTrue(highlighted(day(widget, 3)));
		assertTrue(highlighted(day(widget, 20)));
		assertFalse(highlighted(day(widget, 4)));
		assertEquals(Arrays.asList("Termine am " + date(0, 3), "09:00 Uhr", "Streckenbesichtigung", "Termine am " + date(0, 20),
				"Ganztägig", "Rallye-Tag", "17:00 Uhr", "Zuschauerfest"), texts(list));

		// Moving up goes to the following month, whose events load asynchronously and replace the
		// highlights.
		widget.findViewById(R.id.imageView_month_up).performClick();
		runUntil(() -> texts(list).contains("Winterrallye"));
		assertEquals(monthHeader(1), ((TextView) widget.findViewById(R.id.tv_monat_jahr)).getText().toString());
		assertTrue(highlighted(day(widget, 14)));
		assertFalse(highlighted(day(widget, 20)));

		widget.findViewById(R.id.imageView_month_down).performClick();
		runUntil(() -> texts(list).contains("Rallye-Tag"));
		// Tapping a day narrows the list to that day's events, so an event from another day must
		// disappear.
		day(widget, 20).performClick();
		runUntil(() -> !texts(list).contains("Streckenbesichtigung") && texts(list).contains("Zuschauerfest"));
		assertEquals(Arrays.asList("Termine am " + date(0, 20), "Ganztägig", "Rallye-Tag", "17:00 Uhr", "Zuschauerfest"), texts(list));
	}

	@Test
	public void eventDetailShowsTheEventAndItsButtonsWork() throws Exception {
		Intent intent = new Intent().putExtra(EventDetailActivity.EVENT_ID, 3001L);
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
		TextView title = detail.findViewById(R.id.textView_title);
		// The detail loads asynchronously, so the test waits for a title before reading the
		// fields.
		runUntil(() -> title.getText().length() > 0);
		assertEquals("Fahrerbesprechung", title.getText().toString());
		assertEquals(date(0, 12) + " 18:30 Uhr", ((TextView) detail.findViewById(R.id.textView_uhrzeit)).getText().toString());
		assertEquals("Treffpunkt ist das Fahrerlager in Adenau.",
				((TextView) detail.findViewById(R.id.textView_description)).getText().toString().trim());
		// The splash is hidden once the event has been shown.
		assertEquals(View.GONE, detail.findViewById(R.id.webScreenSplash).getVisibility());

		detail.findViewById(R.id.btnMenu2).performClick();
		assertTrue(detail.findViewById(R.id.listView).isShown());
		detail.findViewById(R.id.btnBackTitle).performClick();
		assertTrue(detail.isFinishing());
		// A second activity is built because the first is already finishing after the title-bar
		// back button.
		EventDetailActivity other = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
		other.findViewById(R.id.btnBack).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void monthGridStartsOnMondayWithTheRightRows() {
		CalendarWidget widget = new CalendarWidget(Robolectric.buildActivity(Activity.class).setup().get(), null);
		LocalDate month = LocalDate.now().withDayOfMonth(1);
		for (int i = 0; i < 14; i++, month = month.plusMonths(1)) {
			// getValue counts Monday as 1, so the blanks before day 1 run from 0 for a Monday to 6
			// for a Sunday.
			int blanks = month.getDayOfWeek().getValue() - 1;
			ViewGroup rows = widget.findViewById(R.id.weekRowContainer);
			// Rows are rounded up, so a month starting on a Sunday with 31 days needs (6 + 31 + 6)
			// / 7 = 6 rows.
			assertEquals((blanks + month.lengthOfMonth() + 6) / 7, rows.getChildCount());
			assertEquals("1", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(blanks)).getText().toString());
			if (blanks > 0) assertEquals("", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(blanks - 1)).getText().toString());
			// The same widget is moved forward each time, checking fourteen consecutive months
			// starting from the current one.
			widget.nextMonth();
		}
	}

	/**
	 * Builds one event record in the API's field names, with a fixed start time and the given
	 * date, seconds timestamp and full-time flag.
	 */
	private static JSONObject event(String id, String date, long timestamp, String fullTime) throws Exception {
		return new JSONObject().put("streamEventCacheID", id).put("name", "E" + id).put("timeStartDate", date)
				.put("timeStartTime", "18:30 Uhr").put("timeStart", date + " 18:30 Uhr").put("isFullTime", fullTime)
				.put("timeStartTimestamp", timestamp);
	}

	@Test
	public void dayOrderKeysAndStartTimes() throws Exception {
		ApiEventController ec = new ApiEventController(Robolectric.buildActivity(Activity.class).get(), "1");
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.DECEMBER, 31, 12, 0);
		// Event is an inner class, so it is created on a controller instance; the timestamp is
		// passed in seconds.
		ApiEventController.Event newYearsEve = ec.new Event(event("1", "31.12.2026", c.getTimeInMillis() / 1000, "1"));
		c.set(2027, Calendar.JANUARY, 1, 12, 0);
		ApiEventController.Event newYear = ec.new Event(event("2", "01.01.2027", c.getTimeInMillis() / 1000, "0"));
		ApiEventController.Event other = ec.new Event(event("3", "01.01.2027", c.getTimeInMillis() / 1000, "true"));
		// The key is the year times 10000 plus the zero-based month times 100 plus the day, so
		// December contributes 11 and January 00.
		assertEquals(20261131L, newYearsEve.getDayOrderKey());
		assertEquals(20270001L, newYear.getDayOrderKey());
		assertEquals(1, newYear.getDayInMonth());
		assertEquals("Ganztägig", newYearsEve.getStartTime());
		assertEquals("31.12.2026 Ganztägig", newYearsEve.getStartDateTime());
		assertEquals("01.01.2027 18:30 Uhr", newYear.getStartDateTime());
		// Only the flag "1" marks an event as full-time; "true" does not.
		assertFalse(other.isFulltime());
	}

	private void writeStream(String id, String json) throws Exception {
		// Each stream is a file named after its feed id in the temporary folder.
		Files.write(new File(data.getRoot(), "event-" + id + ".json").toPath(), json.getBytes("UTF-8"));
	}

	@Test
	public void eventsAreGroupedByDayInServerOrderWithinADay() throws Exception {
		writeStream("9", "{\"description\": \"D\", \"mode\": \"list\", \"objects\": ["
				+ "{\"streamEventCacheID\": \"1\", \"name\": \"Spaet\", \"monthOffset\": 0, \"day\": 9, \"time\": \"20:00\", \"isFullTime\": \"0\"},"
				+ "{\"streamEventCacheID\": \"2\", \"name\": \"Frueh\", \"monthOffset\": 0, \"day\": 2, \"time\": \"08:00\", \"isFullTime\": \"0\"},"
				+ "{\"streamEventCacheID\": \"3\", \"name\": \"Abends\", \"monthOffset\": 0, \"day\": 9, \"time\": \"07:00\", \"isFullTime\": \"0\"}]}");
		// Stream 8 has no description and no events.
		writeStream("8", "{\"mode\": \"list\", \"objects\": []}");
		backend.stop();
		// The backend is restarted on the temporary folder so that it serves the streams just
		// written.
		backend = Device.startBackend(data.getRoot());
		final List<String> grouped = new ArrayList<String>();
		new ApiEventController(Robolectric.buildActivity(Activity.class).get(), "9").asyncGetAllEvents(new IEventController.IEventsReceiver() {
			@Override
			public void onReceivedEvents(SortedMap<Long, List<IEventController.IEvent>> eventsByDay, String description) {
				for (List<IEventController.IEvent> day : eventsByDay.values()) {
					StringBuilder names = new StringBuilder();
					for (IEventController.IEvent e : day) names.append(e.getTitle()).append(' ');
					grouped.add(names.toString().trim());
				}
			}

			@Override
			public void onError(String errorMessage) {
				grouped.add(errorMessage);
			}
		});
		runUntil(() -> !grouped.isEmpty());
		// Days come out in date order, while events within one day keep the order of the stream,
		// so the 20:00 event stays ahead of the 07:00 one.
		assertEquals(Arrays.asList("Frueh", "Spaet Abends"), grouped);

		EventListView noDescription = new EventListView(Robolectric.buildActivity(Activity.class).setup().get(), "8");
		idle(1);
		// With no description and no events, the list container stays empty after a second.
		assertEquals(0, ((ViewGroup) noDescription.findViewById(R.id.list_container)).getChildCount());
	}

	@Test
	public void streamModeChoosesTheViewType() throws Exception {
		final List<IEventController.EventListType> types = new ArrayList<IEventController.EventListType>();
		// 202 asks for the interactive calendar, 201 for a list, and an unknown feed id also ends
		// in a list.
		for (String feedId : new String[] { "202", "201", "999" }) {
			new ApiEventController(Robolectric.buildActivity(Activity.class).get(), feedId)
					.asyncGetEventListType(new IEventController.IEventListTypeReceiver() {
						@Override
						public void onReceivedEventType(IEventController.EventListType type) {
							types.add(type);
						}
					});
			// The count is taken before waiting, so each answer is awaited before the next
			// controller is asked.
			int expected = types.size() + 1;
			runUntil(() -> types.size() == expected);
		}
		assertEquals(Arrays.asList(IEventController.EventListType.InteractiveCalendar, IEventController.EventListType.EventList,
				IEventController.EventListType.EventList), types);
	}

	@Test
	public void supersededRequestIsDropped() throws Exception {
		final List<String> answers = new ArrayList<String>();
		ApiEventController ec = new ApiEventController(Robolectric.buildActivity(Activity.class).get(), "202");
		Calendar now = Calendar.getInstance();
		ec.asyncGetEventsForMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH), receiver(answers, "month"));
		// The day request starts right after the month request on the same controller; only its
		// answer may arrive, even after a further second, and that day holds events on one day.
		ec.asyncGetEventsForDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 3, receiver(answers, "day"));
		runUntil(() -> !answers.isEmpty());
		idle(1);
		assertEquals(Arrays.asList("day 1"), answers);
	}

	private static IEventController.IEventsReceiver receiver(final List<String> answers, final String name) {
		return new IEventController.IEventsReceiver() {
			@Override
			public void onReceivedEvents(SortedMap<Long, List<IEventController.IEvent>> eventsByDay, String description) {
				answers.add(name + " " + eventsByDay.size());
			}

			@Override
			public void onError(String errorMessage) {
				answers.add(name + " " + errorMessage);
			}
		};
	}
}

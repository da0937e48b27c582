/*
 * Loads calendar events for one feed over HTTP as JSON and hands them to receiver callbacks. Each
 * public request builds a URL from the settings base URL and the feed id, then stores a new
 * HttpDownloader in _lastRequest. Its listener acts only if that downloader is still the latest
 * one, so a newer request silences any older one. List responses go through _parseData, which
 * turns each object into an Event and groups the events by calendar day in ascending order. The
 * detail request builds a DetailedEvent, and the list-type request reads only the mode field.
 */
package de.rallevel.a0000030.calendar;

import android.content.Context;
import android.util.Log;

import de.rallevel.a0000030.helpers.HttpDownloader;
import de.rallevel.a0000030.helpers.HttpDownloaderListener;
import de.rallevel.a0000030.settings.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiEventController implements IEventController {
	
	private Context _context = null;
	/**
	 * Holds the most recent downloader of any kind. The listeners compare against it, so results
	 * of superseded requests are dropped rather than delivered.
	 */
	private HttpDownloader _lastRequest = null;
	private String _feedId = null;
	
	public class Event implements IEvent {
		
		private long _id = 0;
		private String _startDate = "12.12.2012";
		private String _startTime = "12:00 Uhr";
		private String _startDateTime = "12.12.2012 12:00 Uhr";
		private String _title = "dummy title";
		private long _timeStartTimestamp = 0;
		private boolean _isFullTime = false;
		
		/**
		 * A missing key throws JSONException and a non-numeric id throws NumberFormatException.
		 * The full-day flag is true only for the exact string "1".
		 */
		public Event(JSONObject json) throws JSONException {
			_id = Long.parseLong(json.getString("streamEventCacheID"));
			_title = json.getString("name");
			_startDate = json.getString("timeStartDate");
			_startTime = json.getString("timeStartTime");
			_startDateTime = json.getString("timeStart");
			_isFullTime = (json.getString("isFullTime").equals("1"));
			_timeStartTimestamp = json.getLong("timeStartTimestamp");
		}

		@Override
		public long getId() {
			return _id;
		}
		
		@Override
		public String getStartDate() {
			return _startDate;
		}
		
		@Override
		public String getTitle() {
			return _title;
		}
		
		@Override
		public String getStartTime() {
			// Full-day events show the fixed German label instead of a clock time, and
			// getStartDateTime picks that label up as well.
			return _isFullTime ? "Ganztägig" : _startTime;
		}

		@Override
		public String getStartDateTime() {
			return getStartDate()+" "+getStartTime();
		}

		@Override
		public boolean isFulltime() {
			return _isFullTime;
		}

		@Override
		public int getDayInMonth() {
			Calendar cal = new GregorianCalendar();
			// The timestamp is in seconds, so it is scaled to milliseconds. The day is taken in
			// the device's default time zone.
			cal.setTimeInMillis(_timeStartTimestamp * 1000L);
			return cal.get(Calendar.DAY_OF_MONTH);
		}

		@Override
		public long getDayOrderKey() {
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(_timeStartTimestamp * 1000L);
			// Packs year, zero-based month and day into one sortable number. For example, 5 March
			// 2013 gives 2013*10000 + 2*100 + 5 = 20130205. Since month and day stay under 100,
			// numeric order equals date order.
			long result = 0;
			result += cal.get(Calendar.YEAR)*10000;
			result += cal.get(Calendar.MONTH)*100;
			result += cal.get(Calendar.DAY_OF_MONTH);
			Log.d("day order",""+result);
			return result;
		}
	}
	
	public class DetailedEvent extends Event implements IDetailedEvent {

		private String _description = "";
		
		/**
		 * Reads the same fields as Event plus description, so the detail JSON must carry all the
		 * list fields too.
		 */
		public DetailedEvent(JSONObject json) throws JSONException {
			super(json);
			_description = json.getString("description");
		}
		
		@Override
		public String getDescription() {
			return _description;
		}
	}
	
	public ApiEventController(Context context, String feedID) {
		_context = context;
		_feedId = feedID;
	}
	
	private void _parseData(final IEventsReceiver receiver, byte[] data) {
		// A TreeMap keeps day keys ascending, so receivers iterate days chronologically. Events
		// within a day keep the order of the JSON array.
		final SortedMap<Long,List<IEvent>> eventsByDay = new TreeMap<Long,List<IEvent>>();
		// The bytes are decoded with the platform default charset.
		String jsonString = new String(data);
		JSONObject json;
		String description;
		
		try {
			json = new JSONObject(jsonString);
			description = json.getString("description");
			JSONArray objects = json.getJSONArray("objects");
			for (int i=0; i<objects.length(); i++) {
				Event e = new Event(objects.getJSONObject(i));
				// Events sharing a day key are appended to one list, so every map value holds at
				// least one event.
				List<IEvent> events = eventsByDay.get(e.getDayOrderKey());
				if (events == null) {
					events = new ArrayList<IEvent>();
					events.add(e);
					eventsByDay.put(e.getDayOrderKey(), events);
				} else {
					events.add(e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			receiver.onError("Fehler beim Verarbeiten der Serverantwort");
			return;
		}
		receiver.onReceivedEvents(eventsByDay, description);
	}

	@Override
	public void asyncGetEventsForDay(int year, int month, final int day, final IEventsReceiver receiver) {
		Log.d("api","getEventsForDay"+day); 
		// The zero-based Calendar month is sent plus one, so January (0) becomes month=1.
		_lastRequest = new HttpDownloader(
				_getEventUrl()+_getFeedId()+"?"+"month="+(month+1)+"&year="+year+"&day="+day,
				new HttpDownloaderListener() {
					
					@Override
					public void onError(HttpDownloader downloader, String sErrorMsg) {
						// Only the latest request reports back; callbacks from an older downloader
						// fall through silently.
						if (_lastRequest == downloader) {
							receiver.onError(sErrorMsg);
						}
					}
					
					@Override
					public void onDownload(HttpDownloader downloader, byte[] data) {
						if (_lastRequest == downloader) {
							_parseData(receiver, data);
						}
					}
				});
	}

	@Override
	public void asyncGetEventsForMonth(int year, int month, final IEventsReceiver receiver) {
		Log.d("api","getEventsForMonth"+month); 
		_lastRequest = new HttpDownloader(
				_getEventUrl()+_getFeedId()+"?"+"month="+(month+1)+"&year="+year,
				new HttpDownloaderListener() {
					
					@Override
					public void onError(HttpDownloader downloader, String sErrorMsg) {
						if (_lastRequest == downloader) {
							receiver.onError(sErrorMsg);
						}
					}
					
					@Override
					public void onDownload(HttpDownloader downloader, byte[] data) {
						if (_lastRequest == downloader) {
							_parseData(receiver, data);
						}
					}
				});
	}

	/**
	 * Paths are appended to this base directly, with no separator added here.
	 */
	private String _getApiBaseUrl() {
		return AppSettings.CALENDAR_API_URL;
	}
	
	private String _getEventUrl() {
		return _getApiBaseUrl()+"GetStreamEvent/";
	}
	
	private String _getFeedId() {
		return _feedId;
	}
	
	@Override
	public void asyncGetDetailedEvent(long id, final IDetailedEventReceiver receiver) {
		Log.d("api","getDetailedEvent"+id); 
		Log.d("api",_getApiBaseUrl()+"API/stream-StreamEventCache-"+id);
		_lastRequest = new HttpDownloader(
				_getApiBaseUrl()+"API/stream-StreamEventCache-"+id,
				new HttpDownloaderListener() {
					
					@Override
					public void onError(HttpDownloader downloader, String sErrorMsg) {
						if (_lastRequest == downloader) {
							receiver.onError(sErrorMsg);
						}
					}
					
					@Override
					public void onDownload(HttpDownloader downloader, byte[] data) {
						if (_lastRequest == downloader) {
							String jsonString = new String(data);
							JSONObject json;
							DetailedEvent result;
							
							try {
								// The detail response wraps the event object under a data key.
								json = (new JSONObject(jsonString)).getJSONObject("data");
								result = new DetailedEvent(json);
							} catch (Exception e) {
								e.printStackTrace();
								receiver.onError("Fehler beim Verarbeiten der Serverantwort");
								return;
							}
							
							receiver.onReceivedDetailedEvent(result);
						}
					}
				});
	}

	@Override
	public void asyncGetAllEvents(final IEventsReceiver receiver) {
		Log.d("api","getAllEvents"); 
		_lastRequest = new HttpDownloader(
				_getEventUrl()+_getFeedId(),
				new HttpDownloaderListener() {
					
					@Override
					public void onError(HttpDownloader downloader, String sErrorMsg) {
						if (_lastRequest == downloader) {
							receiver.onError(sErrorMsg);
						}
					}
					
					@Override
					public void onDownload(HttpDownloader downloader, byte[] data) {
						if (_lastRequest == downloader) {
							_parseData(receiver, data);
						}
					}
				});
	}

	@Override
	public void asyncGetEventListType(final IEventListTypeReceiver receiver) {
		// Uses the same URL as asyncGetAllEvents but reads only the top-level mode.
		_lastRequest = new HttpDownloader(
				_getEventUrl()+_getFeedId(),
				new HttpDownloaderListener() {
					
					@Override
					public void onError(HttpDownloader downloader, String sErrorMsg) {
						// A download error of the latest request falls back to the plain event list.
						if (_lastRequest == downloader) {
							receiver.onReceivedEventType(EventListType.EventList);
						}
					}
					
					@Override
					public void onDownload(HttpDownloader downloader, byte[] data) {
						if (_lastRequest == downloader) {
							String jsonString = new String(data);
							JSONObject json;
							String mode;
							
							try {
								json = new JSONObject(jsonString);
								mode = json.getString("mode");
								Log.i("received calendar_mode",mode);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							
							// Only the exact value calendar selects the interactive calendar; any
							// other mode yields the plain list.
							if (mode.compareTo("calendar") == 0) {
								receiver.onReceivedEventType(EventListType.InteractiveCalendar);
							} else {
								receiver.onReceivedEventType(EventListType.EventList);
							}
						}
					}
				});
	}

}

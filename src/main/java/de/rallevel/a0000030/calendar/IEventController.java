/*
 * Contract for loading events asynchronously. Every asyncGet method returns nothing and delivers
 * its result to a receiver callback. That result is either a sorted map of event lists keyed by
 * day plus a description, a single detailed event, or a list type. IDetailedEvent adds a
 * description to the basic event fields.
 */
package de.rallevel.a0000030.calendar;

import java.util.List;
import java.util.SortedMap;

public interface IEventController
{	
	public enum EventListType {
		EventList,
		InteractiveCalendar
	}
	
	public interface IEvent
	{
		long getId();

		String getTitle();
		long getDayOrderKey();
		int getDayInMonth();
		boolean isFulltime();
		String getStartTime();
		String getStartDate();
		String getStartDateTime();
	}
	
	public interface IDetailedEvent extends IEvent
	{
		String getDescription();
	}

	public interface IEventsReceiver
	{
		/**
		 * EventListView walks eventsByDay in key order and uses each list's first event for the
		 * day header.
		 */
		void onReceivedEvents(SortedMap<Long, List<IEvent>> eventsByDay, String description);
		void onError(String errorMessage);
	}
	
	public interface IDetailedEventReceiver
	{
		void onReceivedDetailedEvent(IDetailedEvent event);
		void onError(String errorMessage);
	}
	
	public interface IEventListTypeReceiver
	{
		void onReceivedEventType(EventListType type);
	}
	
	void asyncGetDetailedEvent(long eventId, IDetailedEventReceiver eventReceiver);
	
	void asyncGetAllEvents(IEventController.IEventsReceiver eventsReceiver);
	
	void asyncGetEventsForDay(int year, int month, int dayInMonth, IEventController.IEventsReceiver eventsReceiver);
	
	void asyncGetEventsForMonth(int year, int month, IEventController.IEventsReceiver eventsReceiver);

	void asyncGetEventListType(IEventListTypeReceiver receiver);
	
}

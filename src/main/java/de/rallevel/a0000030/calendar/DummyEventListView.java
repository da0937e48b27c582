/*
 * Adds nothing to BaseEventListView; its controller and container stay unset.
 */
package de.rallevel.a0000030.calendar;

import android.content.Context;

public class DummyEventListView extends BaseEventListView {

	public DummyEventListView(Context context) {
		super(context);
	}

}

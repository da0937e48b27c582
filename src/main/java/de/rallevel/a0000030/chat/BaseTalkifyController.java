/*
 * Shared base for chat controllers. It keeps the activity and a set of chat listeners, which
 * subclasses reach through chatListeners() to dispatch chat events.
 */
package de.rallevel.a0000030.chat;

import android.app.Activity;

import java.util.HashSet;

public abstract class BaseTalkifyController implements TalkifyController {

	/**
	 * A HashSet, so adding the same listener twice keeps a single entry.
	 */
	private HashSet<TalkifyController.ChatListener> _listeners = new HashSet<ChatListener>();
	private Activity _context;
	
	public BaseTalkifyController(Activity context) {
		_context = context;
	}
	
	protected Activity context() {
		return _context;
	}
	
	protected HashSet<ChatListener> chatListeners() {
		return _listeners;
	}

	@Override
	public void addListener(ChatListener listener) {
		_listeners.add(listener);
	}
	
	@Override
	public void removeListener(ChatListener listener) {
		_listeners.remove(listener);
	}

	@Override
	public void resetReadCount() {
	}

}

/*
 * Chat controller that produces every chat event locally, timed with Handler delays. connect
 * delivers a four-message history after 2 s. Sending echoes the text at once as a user message and
 * adds a fixed reply 2 s later, and requested older messages arrive after 2 s. Sign-up and SMS
 * verification succeed immediately, and verification marks the controller boarded. new Handler()
 * binds to the calling thread's Looper, so the delayed callbacks run on that thread.
 */
package de.rallevel.a0000030.chat;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class MockupTalkifyController extends BaseTalkifyController {

	/**
	 * Stays false until asyncVerifySMSCode has run.
	 */
	private boolean _boarded = false;
	
	public MockupTalkifyController(Activity context) {
		super(context);
	}
	
	@Override
	public boolean isBoarded()
	{
		return _boarded;
	}
	
	@Override
	public boolean isRegistered() {
		return false;
	}

	@Override
	public void sendMessage(String message) {
		Log.i("chat", "send: " + message);
		
		for (ChatListener l : chatListeners()) {
			// The timestamp is in seconds, matching the multiplication by 1000 in ChatTestView.
			l.onMessageReceived(new _MockupMessageItem(message, true, new Date().getTime() / 1000));
		}
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (ChatListener l : chatListeners()) {
					// Listeners are read when the delay ends, so only those still registered after
					// 2 s receive the reply.
					l.onMessageReceived(new _MockupMessageItem("Was willst du?\nIch bin nur ein Mockup!", false, new Date().getTime() / 1000));
				}
				
			}
		}, 2000);
		
		

	}

	@Override
	public void asyncSignUp(String vorname, String nachname, String phoneNumber, SignupHandler handler)
	{
		handler.onDidSignup();
	}
	
	@Override
	public void asyncVerifySMSCode(String smsCode, VerifyHandler handler)
	{
		handler.onVerified(true);
		_boarded = true;
	}

	@Override
	public void connect() {	// simulate a chat history received from the other side
		Log.i("chat", "connect");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ArrayList<MessageItem> history = new ArrayList<MessageItem>();
				history.add(new _MockupMessageItem("Hallo Kundendienst?", true, 0));
				history.add(new _MockupMessageItem("Ja, Kunde?", false, 0));
				history.add(new _MockupMessageItem("hm.....", false, 0));
				history.add(new _MockupMessageItem("hihihi", true, 0));
				
				for (ChatListener listener : chatListeners()) {
					// The count of new messages is passed as 3 for every listener.
					listener.onHistoryReceived(history, 3);
				}
			}
		}, 2000);
	}

	@Override
	public void asyncGetChatTerms(final ChatTermsReceiver receiver) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Delivers a fixed terms text after 1 s.
				receiver.onReceivedChatTerms("sdfsdakfhsad sdfasdkljfsdfasdf sadfasdasdlasdkf");
			}
		}, 1000);
	}


	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void receivePreviousMessages() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ArrayList<MessageItem> history = new ArrayList<MessageItem>();
				history.add(new _MockupMessageItem("Alte Nachricht", true, 0));
				history.add(new _MockupMessageItem("asdasd", false, 0));
				history.add(new _MockupMessageItem("hm....dfsdf.", false, 0));
				history.add(new _MockupMessageItem("hihihisdfdsf", true, 0));
				for (ChatListener l : chatListeners())
					l.onPreviousMessagesReceived(history);
			}
		}, 2000);
	}

	@Override
	public boolean hasPreviousMessages() {
		// Always true, so ChatTestView shows the reload button every time it renders that row.
		return true;
	}

	private class _MockupMessageItem implements MessageItem {

		private String _message;
		private boolean _fromUser;
		private long _timestamp;
		
		public _MockupMessageItem(String message, boolean fromUser, long timestamp) {
			_message = message;
			_fromUser = fromUser;
			// A timestamp of 0 is replaced by the current time in seconds, so the history entries
			// created with 0 carry the time they were built.
			if (timestamp == 0)
				_timestamp = new Date().getTime() / 1000;
			else
				_timestamp = timestamp;
		}
		
		@Override
		public boolean fromUser() {
			return _fromUser;
		}

		@Override
		public String message() {
			return _message;
		}

		@Override
		public long timestamp() {
			return _timestamp;
		}
		
	}



}

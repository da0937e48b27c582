/*
 * Chat list whose first row is always a "load previous messages" entry. The adapter's clear
 * re-adds a dummy item at position 0, and getView answers that position with a single reused
 * reload view. Received history replaces everything after that row, live messages are appended and
 * scrolled to, and older messages are inserted from position 1 on. Sending clears the input and
 * passes the text to the shared controller.
 */
package de.rallevel.a0000030.chat;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rallevel.a0000030.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Chat screen bound to TalkifySingleton.controller(). On setup it registers itself as a listener
 * and connects; it stops listening when it leaves the window.
 */
public class ChatTestView extends RelativeLayout implements TalkifyController.ChatListener {

	/**
	 * Formats message timestamps. Those are seconds, so getView multiplies them by 1000 before
	 * creating the Date.
	 */
	private static SimpleDateFormat _sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private Button _chatSendButton;
	private EditText _chatInputEditText;
	private ListView _chatListView;
	private _ChatListAdapter _arrayAdapter;
	private Activity _context;
	private View _loadPreviousMessagesItem;
	private Button _loadPreviousMessagesButton;

	public ChatTestView(Context context) {
		super(context);
		_setup(context);
	}

	public ChatTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_setup(context);
	}

	public ChatTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setup(context);
	}
	
	private void _setup(Context context) {
		// The cast requires an Activity; any other Context throws ClassCastException here.
		_context = (Activity) context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chat_test_view, this, true);
		
		_chatListView = (ListView) findViewById(R.id.chatListView);
		_chatInputEditText = (EditText) findViewById(R.id.chatInputEditText);
		_chatSendButton = (Button) findViewById(R.id.chatSendMessagButton);
		// Inflated once with no parent and returned as row 0 every time, so this one view object
		// serves every appearance of that row.
		_loadPreviousMessagesItem = _context.getLayoutInflater().inflate(R.layout.chat_reload_button_entry, null);
		_loadPreviousMessagesButton = (Button) _loadPreviousMessagesItem.findViewById(R.id.button1);
		_loadPreviousMessagesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays hidden until getView renders row 0 again and sets the visibility from
				// hasPreviousMessages.
				_loadPreviousMessagesButton.setVisibility(View.INVISIBLE);
				TalkifySingleton.controller().receivePreviousMessages();
			}
		});
		
		
		
		_chatSendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = _chatInputEditText.getText().toString();
				// The input is cleared before sending; an empty input is still sent as an empty
				// string.
				_chatInputEditText.setText("");
				sendMessage(msg);
			}
		});
		
		_arrayAdapter = new _ChatListAdapter(_context, android.R.layout.simple_list_item_1);
		_chatListView.setAdapter(_arrayAdapter);
		// The overridden clear inserts the dummy row, so the list starts with just the reload
		// entry. Without this call position 0 would hold no dummy, and the first real message
		// would be rendered as the reload row.
		_arrayAdapter.clear();
		
		TalkifySingleton.controller().addListener(this);
		TalkifySingleton.controller().connect();
	}
	
	/**
	 * Listens again when it is shown again; the controller keeps a listener only once.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		TalkifySingleton.controller().addListener(this);
	}
	
	/**
	 * A view that is no longer shown stops listening, so the controller does not hold it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		TalkifySingleton.controller().removeListener(this);
		super.onDetachedFromWindow();
	}
	
	private void presentMessage(TalkifyController.MessageItem msg) {
		_arrayAdapter.add(msg);
		// getCount includes the dummy row, so the last index is the newest message.
		_chatListView.smoothScrollToPosition(_arrayAdapter.getCount() - 1);	// opposed to setSelection this uses animation to scroll
		Log.i("chatview", " " + msg);
	}

	private void sendMessage(String msg) {
		TalkifySingleton.controller().sendMessage(msg);
	}

	@Override
	public void onHistoryReceived(List<TalkifyController.MessageItem> items, long newMessages) {
		Log.i("chatview", "history received");
		
		// Clearing re-adds the dummy, so the history fills positions 1 and up in the order
		// received.
		_arrayAdapter.clear();
		for (TalkifyController.MessageItem msg : items) {
			presentMessage(msg);
		}
	}

	@Override
	public void onMessageReceived(TalkifyController.MessageItem msg) {
		presentMessage(msg);
	}

	@Override
	public void onPreviousMessagesReceived(List<TalkifyController.MessageItem> items) {
		// Inserting at i keeps the received order right after the reload row. With items a and b,
		// a goes to 1 and b to 2, and the earlier messages shift down by two.
		for (int i = 1; i <= items.size(); i++) {
			_arrayAdapter.insert(items.get(i - 1), i);
		}
	}
	
	private class _ChatListAdapter extends ArrayAdapter<TalkifyController.MessageItem> {

		// placeholder at position 0 that holds the "load previous messages" entry
		private TalkifyController.MessageItem _dummyItem = new TalkifyController.MessageItem() {
			@Override
			public boolean fromUser() {
				return false;
			}
			@Override
			public String message() {
				return null;
			}
			@Override
			public long timestamp() {
				return 0l;
			}			
		};
		
		@Override
		public void clear() {
			Log.i("chatview", "cleared");
			super.clear();
			add(_dummyItem);
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v;
			// Position 0 always holds the dummy, so it gets the reload view and not a message
			// layout.
			if (position == 0) {
				if (TalkifySingleton.controller().hasPreviousMessages()) {
					_loadPreviousMessagesButton.setVisibility(View.VISIBLE);
				}
				else {
					_loadPreviousMessagesButton.setVisibility(View.GONE);	// can be hidden if no more messages are available
				}
				v = _loadPreviousMessagesItem;
			}
			else {
				TalkifyController.MessageItem msg = getItem(position);
				
				ViewHolder holder = null;
				v = null;
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
					// A recycled view is reused only when its holder matches the message side,
					// because user and other-side messages use different layouts. The reload view
					// carries no tag, so it yields a null holder and a fresh inflate.
					if (holder != null && holder.fromUser == msg.fromUser())
						v = convertView;
				}
				if (v == null) {
					if (msg.fromUser()) {
						v = _context.getLayoutInflater().inflate(R.layout.chat_user_entry_view, null);
					}
					else {
						v = _context.getLayoutInflater().inflate(R.layout.chat_customer_entry_view, null);
					}
					holder = new ViewHolder();
					holder.fromUser = msg.fromUser();
					holder.messageTextView = (TextView) v.findViewById(R.id.textViewMessage);
					holder.dateTextView = (TextView) v.findViewById(R.id.textViewDateTime);
					
					v.setTag(holder);
				}
				
				holder.messageTextView.setText(Html.fromHtml(msg.message()));
				// Seconds times 1000 gives milliseconds; for example, 1,000,000,000 s becomes
				// 1,000,000,000,000 ms.
				holder.dateTextView.setText(_sdf.format(new Date(msg.timestamp() * 1000)));
			}
			
			
			return v;
		}

		private class ViewHolder {
			TextView messageTextView;
			TextView dateTextView;
			boolean fromUser = true;
		}

		public _ChatListAdapter(Context context, int resource) {
			super(context, resource);
		}
	}


}

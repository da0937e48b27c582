/*
 * Declares the chat service that the chat views talk to. Listeners added with addListener receive
 * the history, single messages and earlier messages, while sign-up, SMS verification and the terms
 * request each report success or an error message through their own handler. onPause and onResume
 * follow the activity's lifecycle, as HomeViewActivity calls them.
 */
package de.rallevel.a0000030.chat;

import java.util.List;

/**
 * The chat backend as the chat views and the boarding steps see it. Results arrive through the
 * nested listener and handler types.
 */
public interface TalkifyController {

	public interface ChatListener {
		public void onHistoryReceived(List<MessageItem> items, long newMessages);
		public void onMessageReceived(MessageItem msg);
		public void onPreviousMessagesReceived(List<MessageItem> items);
	}

	public interface MessageItem {
		public boolean fromUser();
		public String message();
		/**
		 * Seconds since the epoch.
		 */
		public long timestamp();
	}

	public interface SignupHandler {
		public void onDidSignup();
		public void onSignupError(String errorMessage);
	}

	public interface VerifyHandler {
		public void onVerified(boolean ok);
		public void onVerificationError(String errorMessage);
	}

	public interface ChatTermsReceiver {
		public void onReceivedChatTerms(String license);
		public void onChatTermsError(String errorMessage);
	}

	public void addListener(ChatListener listener);
	public void removeListener(ChatListener listener);
	public void resetReadCount();

	/**
	 * HomeViewActivity shows the boarding views until this is true and checks it again on every
	 * resume.
	 */
	public boolean isBoarded();
	public boolean isRegistered();

	public void connect();
	public void sendMessage(String message);
	public void receivePreviousMessages();
	public boolean hasPreviousMessages();

	public void asyncSignUp(String vorname, String nachname, String phoneNumber, SignupHandler handler);
	public void asyncVerifySMSCode(String smsCode, VerifyHandler handler);
	public void asyncGetChatTerms(ChatTermsReceiver receiver);

	public void onPause();
	public void onResume();
}

/*
 * Tests the chat once boarded and the boarding flow before it. Boarding runs through delayed
 * acceptance, the signup form with checks for empty fields, entry of a four-digit SMS code and the
 * switch to the chat on the home screen. The chat tests use a mockup controller placed in the
 * singleton, covering history, sending, the automatic reply, loading older messages and rejected
 * or late answers. Controllers are placed in the singleton before any screen is built, since the
 * screens read them from there.
 */
package de.rallevel.a0000030;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.rallevel.a0000030.activities.HomeViewActivity;
import de.rallevel.a0000030.chat.ChatTestView;
import de.rallevel.a0000030.chat.MockupTalkifyController;
import de.rallevel.a0000030.chat.TalkifyController;
import de.rallevel.a0000030.chat.TalkifySingleton;
import de.rallevel.a0000030.chat.boarding.TalkifyBoardingActivity;
import de.rallevel.a0000030.chat.boarding.TalkifyBoardingStartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The chat once boarded and the boarding before. */
public class ChatTest extends AppTestCase {

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void type(android.app.Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	private static List<String> messages(ListAdapter adapter) {
		List<String> messages = new ArrayList<String>();
		// Position 0 of the adapter is the row for loading older messages, so messages start at
		// position 1.
		for (int i = 1; i < adapter.getCount(); i++) {
			messages.add(((TalkifyController.MessageItem) adapter.getItem(i)).message());
		}
		return messages;
	}

	private static int bubbleColor(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The bubble is the row's first child, and its background colour tells user messages from
		// the other side's.
		return ((ColorDrawable) ((ViewGroup) row).getChildAt(0).getBackground()).getColor();
	}

	private static TalkifyBoardingActivity signupForm() {
		TalkifyBoardingActivity boarding = Robolectric.buildActivity(TalkifyBoardingActivity.class).setup().get();
		// The accept button only becomes visible after a delay, so a little more than a second
		// passes before it is pressed.
		idle(1.2);
		boarding.findViewById(R.id.acceptButton).performClick();
		idle(0.2);
		return boarding;
	}

	@Test
	public void boardingLeadsFromWelcomeThroughSignupAndCodeToTheChat() throws Exception {
		ActivityController<?> controller = Device.launch(null);
		HomeViewActivity home = (HomeViewActivity) controller.get();
		show(home, "Support-Chat");
		assertTrue(content(home) instanceof TalkifyBoardingStartView);
		content(home).findViewById(R.id.buttonStartBoarding).performClick();
		assertEquals(TalkifyBoardingActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The home screen is paused while the boarding activity runs and resumed at the end, when
		// it has to show the chat instead of the boarding start.
		controller.pause();
		ActivityController<TalkifyBoardingActivity> boardingController = Robolectric.buildActivity(TalkifyBoardingActivity.class).setup();
		TalkifyBoardingActivity boarding = boardingController.get();
		View accept = boarding.findViewById(R.id.acceptButton);
		assertEquals(View.INVISIBLE, accept.getVisibility());
		idle(1.2);
		assertEquals(View.VISIBLE, accept.getVisibility());
		assertTrue(texts(boarding.findViewById(R.id.textView1)).get(0).startsWith("sdfsdakfhsad"));
		accept.performClick();
		idle(0.2);
		// Back from the signup form returns to the step with the accept button.
		boarding.findViewById(R.id.btnBack).performClick();
		idle(0.2);
		assertTrue(boarding.findViewById(R.id.acceptButton).isShown());
		boarding.findViewById(R.id.acceptButton).performClick();
		idle(0.2);

		type(boarding, R.id.vornameEditText, "Max");
		type(boarding, R.id.handynummerEditText, "0171 1234567");
		boarding.findViewById(R.id.smsCodeButton).performClick();
		// The hint lists each empty field on its own line, here only the surname.
		assertEquals("Bitte ergänzen Sie die fehlenden Angaben:\n- Nachname\n", ShadowToast.getTextOfLatestToast());
		type(boarding, R.id.nachnameEditText, "Mustermann");
		boarding.findViewById(R.id.smsCodeButton).performClick();
		idle(0.2);

		type(boarding, R.id.editText1, "1");
		// Typing a digit moves focus to the next code field.
		assertTrue(boarding.findViewById(R.id.editText2).isFocused());
		type(boarding, R.id.editText2, "2");
		boarding.findViewById(R.id.verifyButton).performClick();
		// With only two of the four digits, verification is refused and the activity stays open.
		assertEquals("Bitte geben Sie den SMS Code vollständig ein.", ShadowToast.getTextOfLatestToast());
		assertFalse(boarding.isFinishing());
		type(boarding, R.id.editText3, "3");
		assertTrue(boarding.findViewById(R.id.editText4).isFocused());
		type(boarding, R.id.editText4, "4");
		boarding.findViewById(R.id.verifyButton).performClick();
		assertTrue(boarding.isFinishing());
		assertTrue(TalkifySingleton.controller().isBoarded());

		controller.resume();
		assertTrue(content(home) instanceof ChatTestView);
	}

	@Test
	public void chatShowsHistorySendsAndLoadsPreviousMessages() throws Exception {
		MockupTalkifyController chat = new MockupTalkifyController(Robolectric.buildActivity(android.app.Activity.class).get());
		// A code is verified first so the controller counts as boarded and the chat entry shows
		// the chat instead of the boarding start.
		chat.asyncVerifySMSCode("1234", new TalkifyController.VerifyHandler() {
			@Override
			public void onVerified(boolean ok) {
			}

			@Override
			public void onVerificationError(String errorMessage) {
			}
		});
		TalkifySingleton.setController(chat);
		HomeViewActivity home = launch(null);
		show(home, "Support-Chat");
		ListView list = content(home).findViewById(R.id.chatListView);
		// Five rows are the reload row and four history messages.
		runUntil(() -> list.getAdapter().getCount() == 5);
		List<String> history = Arrays.asList("Hallo Kundendienst?", "Ja, Kunde?", "hm.....", "hihihi");
		assertEquals(history, messages(list.getAdapter()));
		int user = home.getResources().getColor(R.color.chat_bubble_background_color_user);
		int customer = home.getResources().getColor(R.color.chat_bubble_background_color_costumer);
		assertEquals(user, bubbleColor(list, 1));
		assertEquals(customer, bubbleColor(list, 2));

		type(content(home), R.id.chatInputEditText, "Hallo");
		content(home).findViewById(R.id.chatSendMessagButton).performClick();
		// Sending empties the input, appends the message at once and stamps it with date and time
		// to the second.
		assertEquals("", ((EditText) content(home).findViewById(R.id.chatInputEditText)).getText().toString());
		assertEquals("Hallo", messages(list.getAdapter()).get(4));
		assertEquals(user, bubbleColor(list, 5));
		View sent = list.getAdapter().getView(5, null, list);
		assertTrue(((android.widget.TextView) sent.findViewById(R.id.textViewDateTime)).getText().toString()
				.matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		// The mockup's reply arrives a little later as a seventh row in the colour of the other
		// side.
		runUntil(() -> list.getAdapter().getCount() == 7);
		assertEquals("Was willst du?\nIch bin nur ein Mockup!", messages(list.getAdapter()).get(5));
		assertEquals(customer, bubbleColor(list, 6));

		View reload = list.getAdapter().getView(0, null, list);
		reload.findViewById(R.id.button1).performClick();
		// Loading older messages puts four earlier ones ahead of the history, giving eleven rows.
		runUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals(Arrays.asList("Alte Nachricht", "asdasd", "hm....dfsdf.", "hihihisdfdsf"), messages(list.getAdapter()).subList(0, 4));
		assertEquals(history, messages(list.getAdapter()).subList(4, 8));

		show(home, "Termine");
		chat.sendMessage("Noch da?");
		// After switching to another entry, a further message no longer reaches the old list, so
		// its count stays at eleven.
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void signupNamesEachEmptyFieldAndLetsWhitespacePass() throws Exception {
		TalkifySingleton.setController(new MockupTalkifyController(Robolectric.buildActivity(android.app.Activity.class).get()));
		TalkifyBoardingActivity boarding = signupForm();
		boarding.findViewById(R.id.smsCodeButton).performClick();
		// With every field empty, all three are named in form order.
		assertEquals("Bitte ergänzen Sie die fehlenden Angaben:\n- Vorname\n- Nachname\n- Handynummer", ShadowToast.getTextOfLatestToast());

		// Fields holding only a space pass the check and the form moves on to code entry.
		type(boarding, R.id.vornameEditText, " ");
		type(boarding, R.id.nachnameEditText, " ");
		type(boarding, R.id.handynummerEditText, " ");
		boarding.findViewById(R.id.smsCodeButton).performClick();
		idle(0.2);
		assertTrue(boarding.findViewById(R.id.verifyButton).isShown());
		type(boarding, R.id.editText1, "1");
		type(boarding, R.id.editText2, "2");
		type(boarding, R.id.editText3, "3");
		// Three digits are not enough, so the activity stays open and the controller is still not
		// boarded.
		boarding.findViewById(R.id.verifyButton).performClick();
		assertFalse(boarding.isFinishing());
		assertFalse(TalkifySingleton.controller().isBoarded());
	}

	@Test
	public void rejectedSignupStaysOnTheForm() throws Exception {
		TalkifySingleton.setController(new MockupTalkifyController(Robolectric.buildActivity(android.app.Activity.class).get()) {
			@Override
			public void asyncSignUp(String vorname, String nachname, String phoneNumber, SignupHandler handler) {
				// The signup is rejected at once, so its message should be toasted while the form
				// stays on screen.
				handler.onSignupError("Handynummer abgelehnt");
			}
		});
		TalkifyBoardingActivity boarding = signupForm();
		type(boarding, R.id.vornameEditText, "Max");
		type(boarding, R.id.nachnameEditText, "Mustermann");
		type(boarding, R.id.handynummerEditText, "0171");
		boarding.findViewById(R.id.smsCodeButton).performClick();
		idle(0.2);
		assertEquals("Handynummer abgelehnt", ShadowToast.getTextOfLatestToast());
		assertTrue(boarding.findViewById(R.id.smsCodeButton).isShown());
	}

	@Test
	public void rotatedBoardingKeepsItsStepsAndTakesALateAnswer() throws Exception {
		// A one-element array lets the anonymous controller hand out the verify handler it
		// receives.
		final TalkifyController.VerifyHandler[] pending = { null };
		TalkifySingleton.setController(new MockupTalkifyController(Robolectric.buildActivity(android.app.Activity.class).get()) {
			@Override
			public void asyncVerifySMSCode(String smsCode, VerifyHandler handler) {
				pending[0] = handler;
			}
		});
		ActivityController<TalkifyBoardingActivity> controller = Robolectric.buildActivity(TalkifyBoardingActivity.class).setup();
		idle(1.2);
		controller.get().findViewById(R.id.acceptButton).performClick();
		idle(0.2);
		type(controller.get(), R.id.vornameEditText, "Max");
		type(controller.get(), R.id.nachnameEditText, "Mustermann");
		type(controller.get(), R.id.handynummerEditText, "0171");
		controller.get().findViewById(R.id.smsCodeButton).performClick();
		idle(0.2);
		for (int id : new int[] { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4 }) {
			type(controller.get(), id, "1");
		}
		controller.get().findViewById(R.id.verifyButton).performClick();

		// Recreating the activity during a pending verification must keep the code step, with
		// exactly one fragment in the container.
		controller.recreate();
		idle(1.2);
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragmentContainer)).getChildCount());
		assertTrue(controller.get().findViewById(R.id.verifyButton).isShown());
		// The answer reaches the handler given before recreation, and back still returns from the
		// code step to the signup form.
		pending[0].onVerified(true);
		controller.get().findViewById(R.id.btnBack).performClick();
		idle(0.2);
		assertTrue(controller.get().findViewById(R.id.smsCodeButton).isShown());
	}
}

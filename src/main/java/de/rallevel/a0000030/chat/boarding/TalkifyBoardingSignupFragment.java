/*
 * Collects first name, last name and phone number, checks that none is empty and passes them to
 * the controller's asynchronous signup. Success opens the SMS code step. Failure shows the
 * controller's message as a toast and leaves the form filled in for another try. The three fields
 * are kept so the click handler can read them after the view is built.
 */
package de.rallevel.a0000030.chat.boarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.chat.TalkifyController;
import de.rallevel.a0000030.chat.TalkifySingleton;
import de.rallevel.a0000030.helpers.FontHelper;

public class TalkifyBoardingSignupFragment extends Fragment {
	private EditText _etVorname;
	private EditText _etNachname;
	private EditText _etPhoneNumber;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.talkify_boarding_signup_view, container, false);
		
		Button b = (Button)v.findViewById(R.id.smsCodeButton);
		b.setTypeface(FontHelper.getStandardFont(getActivity()));
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_doSignup();
			}
		});
		
		_etVorname = (EditText)v.findViewById(R.id.vornameEditText);
		_etVorname.setTypeface(FontHelper.getStandardFont(getActivity()));

		_etNachname = (EditText)v.findViewById(R.id.nachnameEditText);
		_etNachname.setTypeface(FontHelper.getStandardFont(getActivity()));

		_etPhoneNumber = (EditText)v.findViewById(R.id.handynummerEditText);
		_etPhoneNumber.setTypeface(FontHelper.getStandardFont(getActivity()));

		TextView tv = (TextView)v.findViewById(R.id.textView1);
		tv.setTypeface(FontHelper.getStandardFont(getActivity()));

		return v;
	}
	
	private void _doSignup() {
		// Collect signup data
		String vorname, nachname, phone;
		vorname = _etVorname.getText().toString();
		nachname = _etNachname.getText().toString();
		phone = _etPhoneNumber.getText().toString();
		
		// Empty means zero characters, and the text is not trimmed, so a field holding only spaces
		// passes. The toast lists each missing field. For example, a missing first name and phone
		// give a line break, "- Vorname", a line break and "- Handynummer".
		if (vorname.isEmpty() || nachname.isEmpty() || phone.isEmpty()) {
			// Show error
			String s = "\n";
			if (vorname.isEmpty()) s += "- Vorname\n";
			if (nachname.isEmpty()) s += "- Nachname\n";
			if (phone.isEmpty()) s += "- Handynummer";
			
			Toast.makeText(getActivity(), "Bitte erg\u00e4nzen Sie die fehlenden Angaben:" + s, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Do the signup
		TalkifySingleton.controller().asyncSignUp(vorname, nachname, phone, new TalkifyController.SignupHandler() {
			// The answer can arrive after the user has left this step or the activity was
			// recreated. In that case getActivity() is null and the result is dropped instead of
			// acting on a detached fragment.
			@Override
			public void onDidSignup() {
				// Next, enter the SMS code
				if (getActivity() != null) _next();
			}
			@Override
			public void onSignupError(String errorMessage) {
				if (getActivity() != null) Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void _next() {
		TalkifyBoardingVerifyFragment f = new TalkifyBoardingVerifyFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Kept on the back stack, so back from code entry returns to this form with its fields.
        ft.replace(R.id.fragmentContainer, f);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);

        ft.commit();
	}
}

/*
 * Takes an SMS code typed across four fields and sends it to the controller for verification. A
 * _TextChangeHandler on each field chains them, so typing advances focus and deleting steps back.
 * On the verify click the fields are joined and checked for length, the keyboard is hidden and the
 * asynchronous check starts. Success finishes the boarding activity; an error shows a toast.
 */
package de.rallevel.a0000030.chat.boarding;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.chat.TalkifyController;
import de.rallevel.a0000030.chat.TalkifySingleton;
import de.rallevel.a0000030.helpers.FontHelper;

public class TalkifyBoardingVerifyFragment extends Fragment {
	// moves the focus between the code fields while typing or deleting
	private static class _TextChangeHandler implements TextWatcher {
		/**
		 * Either neighbour may be null: the first field has no previous one and the last has no
		 * next one, and then focus stays where it is.
		 */
		EditText _editTextPrevious, _editTextNext;
		public _TextChangeHandler(EditText prev, EditText next) {
			_editTextPrevious = prev;
			_editTextNext = next;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit of the field. For example, typing a digit into the second
			// field moves focus to the third, and clearing the second field moves it back to the
			// first. A non-empty field that is edited again also jumps to the next one.
			if (s.length() == 0) {
				if (_editTextPrevious != null) {
					_editTextPrevious.requestFocus();
				}
				
			} else {
				if (_editTextNext != null) {
					_editTextNext.requestFocus();
				}
			}
			
		}
	}
	
	private EditText _et1, _et2, _et3, _et4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.talkify_boarding_verify_view, container, false);
				
		Button b = (Button)v.findViewById(R.id.verifyButton);
		b.setTypeface(FontHelper.getStandardFont(getActivity()));

		
		_et1 = (EditText)v.findViewById(R.id.editText1);
		_et2 = (EditText)v.findViewById(R.id.editText2);
		_et3 = (EditText)v.findViewById(R.id.editText3);
		_et4 = (EditText)v.findViewById(R.id.editText4);

		_et1.setTypeface(FontHelper.getStandardFont(getActivity()));
		_et2.setTypeface(FontHelper.getStandardFont(getActivity()));
		_et3.setTypeface(FontHelper.getStandardFont(getActivity()));
		_et4.setTypeface(FontHelper.getStandardFont(getActivity()));

		// The chain 1-2-3-4 set here defines the focus order, so reordering or adding a field
		// means updating both of its neighbours.
		_et1.addTextChangedListener(new _TextChangeHandler(null, _et2));
		_et2.addTextChangedListener(new _TextChangeHandler(_et1, _et3));
		_et3.addTextChangedListener(new _TextChangeHandler(_et2, _et4));
		_et4.addTextChangedListener(new _TextChangeHandler(_et3, null));

		
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_verify();
			}
		});
		
		TextView tv = (TextView)v.findViewById(R.id.textView1);
		tv.setTypeface(FontHelper.getStandardFont(getActivity()));
		return v;
	}
	
	private void _verify() {
		// Fields are joined in order 1 to 4, so that order fixes the order of characters in the
		// code.
		String smsCode = "";
		smsCode += _et1.getText().toString();
		smsCode += _et2.getText().toString();
		smsCode += _et3.getText().toString();
		smsCode += _et4.getText().toString();
		
		// Only the total length is checked, not each field, so "12", "", "3", "4" also gives four
		// characters and passes.
		if (smsCode.length() < 4) {
			Toast.makeText(getActivity(),"Bitte geben Sie den SMS Code vollst\u00e4ndig ein.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window supplies the token; the first field is used for it.
		imm.hideSoftInputFromWindow(_et1.getWindowToken(), 0);


		// On verification the whole boarding activity is finished. On an error the user stays here
		// and can correct the code. An answer that arrives after this fragment has left its
		// activity (the user went back or rotated) finds no activity and changes nothing.
		TalkifySingleton.controller().asyncVerifySMSCode(smsCode, new TalkifyController.VerifyHandler() {
			@Override
			public void onVerified(boolean ok) {
				// jetzt sind wir verifiziert und damit komplett registriert.
				// Das Boarding ist abgeschlossen.
				if (getActivity() != null) getActivity().finish();

			}
			@Override
			public void onVerificationError(String errorMessage) {
				if (getActivity() != null) Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
}

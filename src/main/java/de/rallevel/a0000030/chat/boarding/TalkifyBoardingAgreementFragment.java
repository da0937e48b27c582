/*
 * Shows the chat terms fetched from the controller and moves on to signup once they are accepted.
 * The view starts with empty text and an invisible accept button. Only a successful fetch renders
 * the terms as HTML with clickable links and reveals the button. On a fetch error a fixed German
 * message replaces the text and the button stays hidden, so the user can only go back.
 */
package de.rallevel.a0000030.chat.boarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.chat.TalkifyController;
import de.rallevel.a0000030.chat.TalkifySingleton;
import de.rallevel.a0000030.helpers.FontHelper;

public class TalkifyBoardingAgreementFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.talkify_boarding_agreement_view, container, false);
		
		final Button acceptButton = (Button)v.findViewById(R.id.acceptButton);
		// INVISIBLE rather than GONE keeps the button's space in the layout, so revealing it later
		// does not shift the text.
		acceptButton.setVisibility(View.INVISIBLE);
		acceptButton.setTypeface(FontHelper.getStandardFont(getActivity()));
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_showSignup();
			}
		});
		
		final TextView tv = (TextView)v.findViewById(R.id.textView1);
		tv.setTypeface(FontHelper.getStandardFont(getActivity()));

		tv.setText("");
		TalkifySingleton.controller().asyncGetChatTerms(new TalkifyController.ChatTermsReceiver() {
			@Override
			public void onReceivedChatTerms(String license) {
				tv.setText(Html.fromHtml(license));
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				acceptButton.setVisibility(View.VISIBLE);
			}
			@Override
			public void onChatTermsError(String errorMessage) {
				tv.setText("Fehler: Nutzungsvereinbarungen konnten nicht geladen werden.");
			}
		});
		
		return v;
	}
	
	private void _showSignup() {
		TalkifyBoardingSignupFragment f = new TalkifyBoardingSignupFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added to the back stack, so back from signup returns to these terms.
        ft.replace(R.id.fragmentContainer, f);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);

        ft.commit();
	}
}

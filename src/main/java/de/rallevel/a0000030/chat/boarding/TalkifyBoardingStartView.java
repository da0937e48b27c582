/*
 * A custom layout that inflates the boarding start screen into itself and wires its button to
 * launch boarding through ActivityHelper. The welcome text is rendered through Html.fromHtml, and
 * both views get the app's standard font.
 */
package de.rallevel.a0000030.chat.boarding;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.helpers.ActivityHelper;
import de.rallevel.a0000030.helpers.FontHelper;

public class TalkifyBoardingStartView extends RelativeLayout {
	private TextView _welcomeTextView;
	private Context _context;
	
	public TalkifyBoardingStartView(Context context) {
		super(context);
		_setup(context);
	}
	
	private void _setup(Context context) {
		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException while the view is being built.
		_context = (Activity)context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, this RelativeLayout becomes the parent of the inflated
		// layout, so the findViewById calls below search inside it.
		inflater.inflate(R.layout.talkify_boarding_start_view, this, true);

		Button signupButton = (Button)this.findViewById(R.id.buttonStartBoarding);
		signupButton.setTypeface(FontHelper.getStandardFont(_context));
		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHelper.startTalkifyBoarding(_context);
			}
		});
		
		_welcomeTextView = (TextView)this.findViewById(R.id.textViewBoardingWelcome); 
		String boardingText = "";
		
		_welcomeTextView.setText(Html.fromHtml(boardingText));
		_welcomeTextView.setTypeface(FontHelper.getStandardFont(_context));
		
	}
	
	
}

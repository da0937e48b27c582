/*
 * Hosts the boarding flow in one fragment container and decides, on a fresh start, which step
 * appears first. Unregistered users begin at the terms step. Registered users land on SMS code
 * entry with the terms and signup steps already stacked beneath it, so the back key walks back
 * through them. After a recreation the fragment manager restores the steps, so nothing is added
 * then. A layout listener shows or hides the word logo from the root layout's aspect ratio.
 */
package de.rallevel.a0000030.chat.boarding;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.chat.TalkifySingleton;

public class TalkifyBoardingActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkify_boarding_activity);
		
		Button back = (Button)findViewById(R.id.btnBack);
		Button backTitle = (Button)findViewById(R.id.btnBackTitle);
		
		// Both back buttons share one handler, so they act like the system back key: each press
		// pops one step off the back stack, and from the bottom step it leaves the activity.
		View.OnClickListener clickHandler = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		back.setOnClickListener(clickHandler);
		backTitle.setOnClickListener(clickHandler);

		if (savedInstanceState != null) {
			// Recreated (e.g. rotated): the fragment manager restores the steps and the back stack.
		} else if (TalkifySingleton.controller().isRegistered()) {
			// Gehe nur zur Eingabe des SMS Codes
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The terms step is added without a back stack entry, so it is the bottom step and
			// back from it finishes the activity.
			ft.add(R.id.fragmentContainer, new TalkifyBoardingAgreementFragment());
			ft.commit();
			
			ft = fm.beginTransaction();
			ft.replace(R.id.fragmentContainer, new TalkifyBoardingSignupFragment());
			ft.addToBackStack(null);
			ft.commit();
			
			ft = fm.beginTransaction();
			ft.replace(R.id.fragmentContainer, new TalkifyBoardingVerifyFragment());
			ft.addToBackStack(null);
			ft.commit();

		} else {
			TalkifyBoardingAgreementFragment f = new TalkifyBoardingAgreementFragment();
	        FragmentManager fm = this.getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        ft.add(R.id.fragmentContainer, f);
	        ft.commit();

		}
		
		final ImageView bottomImage = (ImageView) this.findViewById(R.id.imageView_talkifyWordLogo);
		final LinearLayout rootLayout = (LinearLayout) this.findViewById(R.id.rootLayout);
		
		// hide the word logo in landscape layouts
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				int heightView = rootLayout.getHeight();
				int widthView = rootLayout.getWidth();
			
				// Runs on every layout pass. For example, 1280x720 gives 1.78 and hides the logo,
				// while 720x1280 shows it. A zero height with nonzero width gives Infinity and
				// hides it.
				if ((widthView * 1.0 / heightView) > 1.0d) {
					bottomImage.setVisibility(View.GONE);
				} else {
					bottomImage.setVisibility(View.VISIBLE);

				}
			}
		});

	}
}

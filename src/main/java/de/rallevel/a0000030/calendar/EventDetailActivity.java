/*
 * Shows the details of one calendar event. onCreate builds the right sliding menu, wires the back
 * and menu buttons and applies the fonts. It then reads an event id from the launching intent's
 * extras and asks an ApiEventController for that detailed event. The callback hides the splash
 * view, fills in the title, the start date-time and the HTML description, and sizes a placeholder
 * view to the header image's measured height. The header image's change listener repeats that
 * sizing whenever a non-empty image is set, so the placeholder follows the image whichever of the
 * two arrives last.
 */
package de.rallevel.a0000030.calendar;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.helpers.FontHelper;
import de.rallevel.a0000030.helpers.MenuHelper;
import de.rallevel.a0000030.models.MenuItem;
import de.rallevel.a0000030.slidingmenu.SlidingMenu;
import de.rallevel.a0000030.views.staggeredgridview.ScaleImageView;

import java.util.ArrayList;

public class EventDetailActivity extends Activity implements View.OnClickListener
{
	/**
	 * Extras key under which the launching intent must put the event id as a long.
	 */
	public static String EVENT_ID = "eventId";
	private TextView _title;
	private TextView _uhrzeit;
	private TextView _description;
	private ScaleImageView _headerImage;
	private View _placeholder;
	private Typeface font;
	private Typeface lightFont;
	private SlidingMenu menu;
	private ArrayList<MenuItem> menuItemsRight;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detailview);
		
		font = FontHelper.getStandardFont(this);
		lightFont = FontHelper.getLightFont(this);
		
		// Runs before any button is wired, so the btnMenu2 branch of onClick always finds menu
		// already built.
		setupMenus();
	    
	    Button btnBack = (Button) findViewById(R.id.btnBack);
	    btnBack.setOnClickListener(this);
	    Button btnBackTitle = (Button) findViewById(R.id.btnBackTitle);
	    btnBackTitle.setOnClickListener(this);
	    btnBackTitle.setTypeface(font);
	    
	    Button btnMenu2 = (Button) findViewById(R.id.btnMenu2);
	    btnMenu2.setOnClickListener(this);

        _title = (TextView) findViewById(R.id.textView_title);
        _uhrzeit = (TextView) findViewById(R.id.textView_uhrzeit);
        _description = (TextView) findViewById(R.id.textView_description);
        
        _title.setTypeface(font);
        _uhrzeit.setTypeface(lightFont);
        _description.setTypeface(lightFont);
        
        _placeholder = findViewById(R.id.placeholder);
        _headerImage = (ScaleImageView) findViewById(R.id.headerImage);
        
        _headerImage.setImageChangeListener(new ScaleImageView.ImageChangeListener()
        {
			@Override
			public void changed(boolean empty)
			{
				// Only a non-empty image resizes the placeholder; clearing the image leaves the
				// last height in place.
				if (!empty)
					_updatePlaceholder();
			}
		});
        
        Bundle extras = getIntent().getExtras();
        // Without extras no request is made and the splash view stays visible.
        if (extras != null)
        {
	       // If the key is absent, Bundle.getLong yields 0, and 0 is then requested as the id.
	       long eventId = extras.getLong(EVENT_ID);
	       
	       IEventController ec = new ApiEventController(this, "");
	       ec.asyncGetDetailedEvent(eventId, new IEventController.IDetailedEventReceiver()
	       {
				@Override
				public void onReceivedDetailedEvent(IEventController.IDetailedEvent event)
				{
					// Makes links in the description clickable. Any exception thrown while
					// handling a touch is printed, and the touch is reported as handled (true)
					// instead of propagating.
					LinkMovementMethod moveMethod = new LinkMovementMethod() {
						  @Override
						  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
						    boolean result = true;
						    try {
						      result = super.onTouchEvent(widget, buffer, event);
						    }
						    catch (Exception ex) {
						      ex.printStackTrace();
						    }
						    return result;
						  }
						};
					
					// Posts through runOnUiThread, so the splash is hidden on the main thread
					// whichever thread delivers this callback.
					hideWebScreenSplash();
					_title.setText(event.getTitle());
					_uhrzeit.setText(event.getStartDateTime());
					// Html.fromHtml turns the description markup into styled text with link spans,
					// which moveMethod then makes clickable.
					_description.setText(Html.fromHtml(event.getDescription()));
					_description.setMovementMethod(moveMethod);
					_updatePlaceholder();
				}
				
				@Override
				public void onError(String errorMessage)
				{
					
				}
			});
        }
        
        
	}
	
	private void setupMenus()
	{
        MenuHelper menuHelper = new MenuHelper(this);
        menuItemsRight = menuHelper.getMenuItemsRight();
        menu = menuHelper.buildRightSlidingMenu(this, menuItemsRight);
	}
	
	private void hideWebScreenSplash() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.webScreenSplash).setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
	   // Both back buttons close the activity; btnMenu2 opens the right sliding menu built in
	   // setupMenus.
	   switch (v.getId()) {
	   case R.id.btnBack:
	   case R.id.btnBackTitle:
		    finish();
	   	break;
	   case R.id.btnMenu2:
		    menu.showMenu(true);
	   	break;
	   }
	}
	
	private void _updatePlaceholder()
    {
        // Copies the measured height, which is 0 if the image has not been measured yet.
        _placeholder.getLayoutParams().height = _headerImage.getMeasuredHeight();
        Log.d("test", "height: " + _headerImage.getHeight());
    }
}

/*
 * Reads the left and right menu entries from the settings.xml asset and builds the right sliding
 * menu from them. prepare loads the asset text once per instance. Each lookup parses that text
 * again, takes the first element with the wanted tag and turns every menuitem element below it
 * into a MenuItem. buildRightSlidingMenu attaches the menu to the activity, sets its layout and
 * then fills its list. Each row shows an icon chosen by the entry's title, and a tap passes the
 * entry's link to ActivityHelper.
 */
package de.rallevel.a0000030.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.models.MenuItem;
import de.rallevel.a0000030.slidingmenu.SlidingMenu;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MenuHelper {
	
	private final String mConfigFileName = "settings.xml";

	private String mXMLContent = null;

	/**
	 * Set before the load, so a failed load is not retried and mXMLContent keeps whatever the
	 * asset helper returned.
	 */
	private boolean mPrepared = false;

	private Context mContext;

	public MenuHelper(Context ctx) {
		mContext = ctx;
	}

	public void prepare() {
		if (!mPrepared) {
			mPrepared = true;

			// Lade Datei aus den Assets
			mXMLContent = AssetsHelper.getFileContentFromAssets(mConfigFileName,
					mContext, "ISO-8859-1");
		}
	}

	private ArrayList<MenuItem> getMenuItemsByTagName(String tagName) {
		// Makes sure the text is loaded. If it is still null, getBytes throws inside the try and
		// the method returns an empty list.
		prepare();

		ArrayList<MenuItem> result = new ArrayList<MenuItem>();

		try {
			InputStream inputStream = new ByteArrayInputStream(
					mXMLContent.getBytes("ISO-8859-1"));

			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(inputStream);

			/* Wurzelelement */
			Element element = doc.getDocumentElement();

			/* Dort finden wir die menuparamter */
			NodeList menuItemsList = element.getElementsByTagName(tagName);

			if (menuItemsList == null || menuItemsList.getLength() < 1) {
				return result;
			}

			// Only the first matching element is used. getElementsByTagName also finds menuitem
			// elements nested at any depth below it.
			NodeList menuParametersItemsList = ((Element) menuItemsList.item(0))
					.getElementsByTagName("menuitem");

			if (menuParametersItemsList == null
					|| menuParametersItemsList.getLength() < 1) {
				return result;
			}

			for (int j = 0; j < menuParametersItemsList.getLength(); j++) {
				Element menuElement = (Element) menuParametersItemsList.item(j);

				MenuItem mi = new MenuItem();
				mi.deserialize(menuElement);
				result.add(mi);
			}
		} catch (Exception e) {
			// An error partway through the loop keeps the items already added, so the caller may
			// get a partial list instead of an exception.
			Log.i("xml", Log.getStackTraceString(e));
		}

		return result;
	}

	/**
	 * Liefert die Menueintraege fuer das linke Menue zurueck.
	 * 
	 * @return ArrayList<MenuItem>
	 */
	public ArrayList<MenuItem> getMenuItemsLeft() {
		return getMenuItemsByTagName("menuleft");
	}

	/**
	 * Liefert die Menueintraege ftur das rechte Menue zurueck.
	 * 
	 * @return ArrayList<MenuItem>
	 */
	public ArrayList<MenuItem> getMenuItemsRight() {
		return getMenuItemsByTagName("menuright");
	}

	/**
	 * Erzeugt das rechte Slide-Menue und haengt es an die Activity an.
	 * 
	 * @param activity
	 * @param resultsList
	 * @return SlidingMenu
	 */
	public SlidingMenu buildRightSlidingMenu(Activity activity,
			ArrayList<MenuItem> resultsList) {

		SlidingMenu menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setFadeDegree(0.35f);
		menu.setShadowDrawable(R.drawable.shadowr);
		// Sizes are given in dp and converted to pixels; at a density of 2.0 the shadow is 8 px
		// and the menu is 120 px wide.
		int shadowWidth = (int) (4 * activity.getResources().getDisplayMetrics().density);
		menu.setShadowWidth(shadowWidth);

		int menuWidth = (int) (60 * activity.getResources().getDisplayMetrics().density);
		menu.setBehindWidth(menuWidth);

		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);

		// This has to come before initMenuRight, because the list view is looked up inside the
		// layout inflated here.
		menu.setMenu(R.layout.menuview2);
		menu.setSlidingEnabled(true);

		initMenuRight(activity, menu, resultsList);

		return menu;
	}

	/**
	 * Befuellt die Liste des rechten Menues und setzt die Klick-Aktionen.
	 * 
	 * @param activity
	 * @param menu
	 * @param resultsList
	 */
	private void initMenuRight(final Activity activity, final SlidingMenu menu,
			final ArrayList<MenuItem> resultsList) {

		ArrayAdapter<MenuItem> arrayAdapter = new ArrayAdapter<MenuItem>(
				activity, R.layout.menuview2, resultsList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is not reused; every call inflates a new row.
				View row = activity.getLayoutInflater().inflate(
						R.layout.menuitemright, parent, false);

				MenuItem entry = resultsList.get(position);

				// The title serves as the icon key: "fb", "twitter", "phone", "mail", "location"
				// and "web" each pick a drawable, and any other title keeps whatever the row
				// layout shows.
				if (entry.getTitle().equals("fb")) {
					((ImageView) row.findViewById(R.id.imgLogo))
							.setImageDrawable(activity
									.getResources().getDrawable(
											R.drawable.iconfacebook));
				} else if (entry.getTitle().equals("twitter")) {
					((ImageView) row.findViewById(R.id.imgLogo))
							.setImageDrawable(activity
									.getResources().getDrawable(
											R.drawable.icontwitter));
				} else if (entry.getTitle().equals("phone")) {
					((ImageView) row.findViewById(R.id.imgLogo))
							.setImageDrawable(activity
									.getResources().getDrawable(
											R.drawable.iconphone));
				} else if (entry.getTitle().equals("mail")) {
					((ImageView) row.findViewById(R.id.imgLogo))
							.setImageDrawable(activity
									.getResources().getDrawable(
											R.drawable.iconenvelope));
				} else if (entry.getTitle().equals("location")) {
					((ImageView) row.findViewById(R.id.imgLogo))
							.setImageDrawable(activity
									.getResources().getDrawable(
											R.drawable.iconmarker));
				} else if (entry.getTitle().equals("web")) {
					((ImageView) row.findViewById(R.id.imgLogo))
							.setImageDrawable(activity
									.getResources().getDrawable(
											R.drawable.iconcompass));
				}

				return row;
			}
		};

		ListView listView = (ListView) menu.findViewById(R.id.listView);

		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Blende Menue aus
				menu.showContent(true);

				// Hole zur Position den Link
				String link = resultsList.get(position).getLink();

				// An empty link only closes the menu. Any other link goes through ActivityHelper's
				// prefix dispatch, which asks the user before placing a call for a tel: link.
				if (link.length() != 0) {

					ActivityHelper.startBestActivityForLink(activity, link);
				}

			}
		});
	}
}

/*
 * Builds a fixed catalog of apps in its constructor, each an AppItem holding a display name and a
 * package name, and offers it in two forms. getApps sorts the catalog list itself with
 * AppItemNameComparator and hands back that same list, so the new order sticks for every later
 * caller. getAppNames copies only the names into a fresh array and sorts that copy
 * case-insensitively, so its result never depends on whether getApps ran before. The first entry
 * differs from the rest: its name comes from a string resource of the running app and its package
 * is empty.
 */
package unnamed;

import com.valratro.android.MyBackupPro.AppItem;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupRoot.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppCatalog {

	/**
	 * Raw list holding only AppItem objects, so every read must cast. It keeps insertion order
	 * until getApps reorders it in place.
	 */
	private List apps;
	/**
	 * Scratch reference reused for each entry. After the constructor it still points at the last
	 * item added, which is also held in the list.
	 */
	private AppItem currentApp;
	
	public AppCatalog() {

		apps = new ArrayList();
		
		// Each entry gets its own new AppItem before its fields are set. Reusing one object would
		// leave every list slot pointing at the same item, showing only the last name and package.
		currentApp = new AppItem();

		// *************** Please add your integration below ******************

		currentApp.appName = MyBackup.appContext.getString(R.string.AddIntegrationApp);
		// This package stays empty, so any code that looks up an installed app by package will
		// find nothing for this entry.
		currentApp.appPackage = "";
		// Added first, but getApps can move it elsewhere, because sorting goes by name, not by
		// insertion order.
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "aHome";
		currentApp.appPackage = "mobi.bbase.ahome";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "AK Notepad";
		currentApp.appPackage = "com.akproduction.notepad";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "anMoney";
		currentApp.appPackage = "com.moneydev.anmoneyp";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "Apps Organizer";
		currentApp.appPackage = "com.google.code.appsorganizer";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "aTrackDog";
		currentApp.appPackage = "com.a0soft.gphone.aTrackDog";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "Calendar Snooze";
		currentApp.appPackage = "com.bitfire.development.calendarsnooze";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "Car Locator";
		currentApp.appPackage = "com.samplecoder.android.carlocatorfull";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "COL Reminder";
		currentApp.appPackage = "com.colapps.reminder";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "dxTop Pro";
		currentApp.appPackage = "com.android.dxtop.launcher";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "EboBirthday";
		currentApp.appPackage = "com.birthdaydev.ebobirthday";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "Four in a Row HD";
		currentApp.appPackage = "com.mocelet.fourinrow";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "Fuel Use";
		currentApp.appPackage = "swsystem.mpg";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "GDocs";
		currentApp.appPackage = "art.wild.gdocs";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "Life Reminders";
		currentApp.appPackage = "com.payneservices.LifeReminders";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "Meridian Player Noble";
		currentApp.appPackage = "org.iii.romulus.meridian";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "Missed Call for Android 2.0";
		currentApp.appPackage = "de.anno.android.missedCallDroid";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "Mobile Project Manager";
		currentApp.appPackage = "Com.hawkmoon.mpm";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "More Icons Free Widget";
		currentApp.appPackage = "com.reeyees.moreiconsfreewidget";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "More Icons Widget";
		currentApp.appPackage = "com.reeyees.moreiconswidget";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "MyLifeOrganized";
		currentApp.appPackage = "net.mylifeorganized.mlo";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "MyTrails";
		currentApp.appPackage = "com.frogsparks.mytrails";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "Note Everything";
		currentApp.appPackage = "de.softxperience.android.noteeverything";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "Note Everything Pro";
		currentApp.appPackage = "de.softxperience.android.noteeverythingpro";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "OI Notepad";
		currentApp.appPackage = "org.openintents.notepad";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "OI Safe";
		currentApp.appPackage = "org.openintents.safe";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "OI Shopping list";
		currentApp.appPackage = "org.openintents.shopping";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "PalmNote";
		currentApp.appPackage = "spazee.pnote";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "Poker Income";
		currentApp.appPackage = "com.iPhonePokerIncome";
		apps.add(currentApp);
		
		currentApp = new AppItem();
		currentApp.appName = "Power Manager";
		currentApp.appPackage = "com.acme.android.powermanager";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "Power Manager Pro";
		currentApp.appPackage = "com.acme.android.powermanagerpro";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "Quick Profiles";
		currentApp.appPackage = "de.softxperience.android.quickprofiles";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "Smart Keyboard PRO";
		currentApp.appPackage = "net.keyboarddev.smartkeyboardpro";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "StreamFurious";
		currentApp.appPackage = "com.streamfurious.android.free";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "Time Tracking by Inovox";
		currentApp.appPackage = "de.inovox.timetracker";
		apps.add(currentApp);

		currentApp = new AppItem();
		currentApp.appName = "What's On TV";
		currentApp.appPackage = "se.nufsus.tvguide";
		apps.add(currentApp);
		
	}

	/**
	 * Sorts the field in place and returns the live list rather than a copy. The order therefore
	 * persists, and anything the caller changes in the list shows up in later calls.
	 */
	public List getApps()
	{
		
		// sort alphabetically
		
		Collections.sort(apps, new AppItemNameComparator());
		
		// Same list object as the field, now in comparator order.
		return apps;
	}
	
	/**
	 * Builds a new array on each call. An empty catalog yields a zero-length array.
	 */
	public String[] getAppNames()
	{
		// Sized to the list's current count, so the loop fills every slot exactly once.
		String[] s = new String[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			// The cast is needed because the list is raw. Each element is an AppItem, as added in
			// the constructor.
			s[i] = ((AppItem) apps.get(i)).appName;
		}

		// Case-insensitive order keeps names that start with a lowercase letter among their
		// capitalized neighbours. With plain String order, 'a' (97) would sort after 'B' (66),
		// pushing such names to the end.
		Arrays.sort(s, String.CASE_INSENSITIVE_ORDER);

		return s;
		
	}
}

/*
 * Click handler shared by the add path and the schedule picker. A BUTTON_POSITIVE click starts
 * adding a schedule through the target dialog. An item click loads that schedule's fields and
 * shows them as text, with the last error in red and a button for the last log. It offers Remove,
 * Enable or Disable, and Close, and passes the schedule id, read from the fields, to those
 * listeners.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.util.Hashtable;

public class ScheduleListDialog implements DialogInterface.OnClickListener {

	/**
	 * Maps picker positions (Integer) to schedule indexes; it stays null when data is null.
	 */
	Hashtable indexMap;

	final MainBackup backup;

	/**
	 * The result of getScheduleList: element 0 holds the prompts and element 1 holds indexMap.
	 */
	Object[] data;
	boolean useMapping = true;

	/**
	 * Each instance makes its own AlarmServiceConnection pointing back at itself.
	 */
	private ServiceConnection serviceConnection = new AlarmServiceConnection(this);

	/**
	 * With useMapping true and data null, only a BUTTON_POSITIVE click works, because item clicks
	 * need indexMap.
	 */
	public ScheduleListDialog(MainBackup parent, Object[] data, boolean useMapping) {
		backup = parent;
		this.data = data;
		this.useMapping = useMapping;
		if (data != null)
			indexMap = (Hashtable) data[1];
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String[] fields;
		String locTxt = "";
		String[] lstBackupTypes;
		String typesTxt = "";
		String freqTxt = "";
		String maxFilesTxt = "";
		String lastSuccessTxt = "";
		String lastLogTxt = "";
		String enabledTxt = "";
		String errorTxt = "";
		String nameTxt = "";

		String lastLog = "";
	    LinearLayout layout;
	    ScrollView sv;
	    TextView textView;
	    TextView errTextView;
	    Button infoButton;
		
		// BUTTON_POSITIVE is -1; item clicks from the picker give positions 0 and up.
		if(which == DialogInterface.BUTTON_POSITIVE) {
         // Refreshes the shared backup directory before the target dialog opens.
         MainBackup.backupDir = Utilities.getBackupDir(backup.context);

         MainBackup.showTargetDialog(backup.context, backup.context.getString(R.string.ScheduleTo), new BackupConfirmListener(backup, 1, "S"));
		}
		else {
			// Every picker position must have an entry in indexMap; a missing key returns null and
			// intValue then throws.
			if (useMapping)
				fields = backup.utilities.getScheduleFields(((Integer) indexMap.get(which)).intValue());
			else
				fields = backup.utilities.getScheduleFields(which);
			// Field layout used below: 0 location, 1 types, 2 frequency, 3 max files, 4 last
			// success, 5 last log, 6 last attempt, 7 last error, 8 hour, 9 minute, 10 enabled, 11
			// id, 12 name.
			int id = Integer.parseInt(fields[11]);
			// "0" means local storage, shown with dataPath; any other value is shown as online.
			if (fields[0].equals("0")) {
				locTxt = backup.context.getString(R.string.Local) + " ("+ MainBackup.dataPath +")";
				locTxt = backup.context.getString(R.string.Location) + locTxt + backup.context.getString(R.string.BreakLine);
			} else {
				locTxt = backup.context.getString(R.string.Location) + backup.context.getString(R.string.Online) + backup.context.getString(R.string.BreakLine);
			}
			lstBackupTypes = fields[1].split(",");
			typesTxt = backup.context.getString(R.string.BackupType) + fields[1] + backup.context.getString(R.string.BreakLine);

			// "0" is daily and "1" is weekly; any other value leaves the frequency line empty.
			// parseInt normalizes the stored text, so "7" and "07" both display the same, and
			// non-numeric text throws.
			if (fields[2].equals("0"))
				freqTxt = backup.context.getString(R.string.DailyFreq) + Utilities.padString("" + Integer.parseInt(fields[8]), 2, '0', true) + ":" + Utilities.padString("" + Integer.parseInt(fields[9]), 2, '0', true) + backup.context.getString(R.string.BreakLine);
			else if (fields[2].equals("1")) {
				freqTxt = backup.context.getString(R.string.WeeklyFreq) + Utilities.padString("" + Integer.parseInt(fields[8]), 2, '0', true) + ":" + Utilities.padString("" + Integer.parseInt(fields[9]), 2, '0', true) + backup.context.getString(R.string.BreakLine);
			}
			maxFilesTxt = backup.context.getString(R.string.MaxFiles) + fields[3] + backup.context.getString(R.string.BreakLine);
			lastSuccessTxt = backup.context.getString(R.string.LastSuccess) + fields[4] + backup.context.getString(R.string.BreakLine);
			lastLogTxt = backup.context.getString(R.string.LastAttempt) + fields[6] + backup.context.getString(R.string.BreakLine);
			lastLog = fields[5];
			// The error text is built only when one is stored, and it is kept out of postedTxt.
			if (!fields[7].equals(""))
				errorTxt = backup.context.getString(R.string.BreakLine) + backup.context.getString(R.string.LastError) + fields[7] + backup.context.getString(R.string.BreakLine);
			if (fields[10].equals("1"))
				enabledTxt = backup.context.getString(R.string.BreakLine) + backup.context.getString(R.string.ScheduleEnabled) + backup.context.getString(R.string.BreakLine);
			else
				enabledTxt = backup.context.getString(R.string.BreakLine) + backup.context.getString(R.string.ScheduleDisabled) + backup.context.getString(R.string.BreakLine);

			nameTxt = backup.context.getString(R.string.Name) + ": " + fields[12] + backup.context.getString(R.string.BreakLine);
			
		    layout = new LinearLayout(backup.context);
		    layout.setOrientation(LinearLayout.VERTICAL);
			sv = new ScrollView(backup.context);
			textView = new TextView(backup.context);
			errTextView = new TextView(backup.context);
			infoButton = new Button(backup.context);
			
			NonCancelableDialogBuilder builder = new NonCancelableDialogBuilder(backup.context);
			// The pieces join in a fixed order, and each already ends with BreakLine.
			String postedTxt = nameTxt + locTxt + typesTxt + freqTxt + maxFilesTxt + lastSuccessTxt + lastLogTxt + enabledTxt;
			infoButton.setText(backup.context.getString(R.string.LastBackupLog));
			// The log button gets the raw stored log from field 5, not a formatted line.
			infoButton.setOnClickListener(new LastBackupLogListener(backup,lastLog));
			textView.setText(postedTxt);
			layout.addView(textView);
			if (!errorTxt.equals("")) {
				errTextView.setText(errorTxt);
				errTextView.setTextColor(Color.RED);
			layout.addView(errTextView);
			}
			layout.addView(infoButton,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			sv.addView(layout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			builder.setView(sv);
			builder.setTitle(backup.context.getString(R.string.ScheduleSettings));
			// Every listener gets the id from field 11, not the picker position, so alarm cancels
			// and database updates target the stored schedule.
			builder.setPositiveButton(backup.context.getString(R.string.RemoveSchedule), new RemoveScheduleListener(this, id));

			// The neutral button toggles: an enabled schedule offers Disable, any other value
			// offers Enable. Enable also gets the fields so it can reuse the stored time.
			if (fields[10].equals("1"))
				builder.setNeutralButton(backup.context.getString(R.string.DisableSchedule), new DisableScheduleListener(this, id));
			else
				builder.setNeutralButton(backup.context.getString(R.string.EnableSchedule), new EnableScheduleListener(this, id, fields));
			builder.setNegativeButton(backup.context.getString(R.string.Close), new CloseDialogListener(this));
			builder.show();
		}

	}

}

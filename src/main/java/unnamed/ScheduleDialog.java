/*
 * Builds the new-schedule dialog in code and holds its state: name, daily/weekly type, keep count,
 * backup location and time. The listeners it attaches write into that state. ScheduleTimeListener
 * and ScheduleTypeListener rebuild the default name until ScheduleNameKeyListener sets userEdited.
 * On confirm, ScheduleConfirmListener reads the widgets and fields and saves a BackupSchedule.
 */
package unnamed;

import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.util.Calendar;

public class ScheduleDialog {

	final MainBackup backup;

	String name = "";
	int type = 0;
	int keepCount = 5;
	/**
	 * Fixed at construction; ScheduleConfirmListener clamps keepCount by maxWeeklyFiles when this
	 * is 1 and by defaultDailyFiles when it is 0.
	 */
	int backupLocation;
	/**
	 * Seeded from the clock in showDialog, then updated by ScheduleTimeListener.
	 */
	int hour, minute;
	
	/**
	 * Set by ScheduleNameKeyListener on the first key event in the name field; from then on,
	 * changes to time or type no longer overwrite the name.
	 */
	boolean userEdited = false;
	
	ScheduleDialog(MainBackup parent, int which) {
		backup = parent;
		backupLocation = which;
	}
	
	/**
	 * Creates all widgets fresh on each call, so a second call shows a new dialog with reset hour
	 * and minute.
	 */
	final void showDialog() { 
		
	    EditText nameTxt;
	    EditText keepTxt;
	    TimePicker timePicker;
	    RadioGroup group;
	    RadioButton dayRb, weekRb;
		LinearLayout layout = new LinearLayout(backup.context);
		RelativeLayout rl1 = new RelativeLayout(backup.context);
		RelativeLayout rl2 = new RelativeLayout(backup.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		ScrollView sv = new ScrollView(backup.context);
		TextView nameLabel = new TextView(backup.context);
		nameTxt = new EditText(backup.context);
		group = new RadioGroup(backup.context);
		dayRb = new RadioButton(backup.context);
		weekRb = new RadioButton(backup.context);
		TextView keepCountLabel = new TextView(backup.context);
		keepTxt = new EditText(backup.context);
		timePicker = new TimePicker(backup.context);
		
	    final Calendar c = Calendar.getInstance();
	    hour = c.get(Calendar.HOUR_OF_DAY);
	    minute = c.get(Calendar.MINUTE);

	    // The picker is set before its listener is attached, so these setters cannot overwrite the
	    // name or the userEdited state.
	    timePicker.setCurrentHour(hour);
	    timePicker.setCurrentMinute(minute);
	    timePicker.setOnTimeChangedListener(new ScheduleTimeListener(this, dayRb,nameTxt));

	    keepCountLabel.setText(backup.context.getString(R.string.ScheduleKeepHowMany)+backup.context.getString(R.string.BreakLine));
	    // Explicit ids let the RelativeLayout rules below place the field right of each label. The
	    // two labels sit in separate RelativeLayouts, so the ids 1 and 2 do not clash.
	    keepCountLabel.setId(1);
	    keepTxt.setMaxWidth(100);
	    keepTxt.setKeyListener(new ScheduleKeepKeyListener(this));
	    // The starting text "5" agrees with the keepCount default.
	    keepTxt.setText("5");
	    // Caps the keep count at 3 digits, so the parsed value is at most 999.
	    keepTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
	    
	       dayRb.setText(backup.context.getString(R.string.Daily));
	       dayRb.setOnCheckedChangeListener(new ScheduleTypeListener(this,nameTxt));

	       weekRb.setText(backup.context.getString(R.string.Weekly));
	    group.addView(dayRb);
       group.addView(weekRb);
       // Daily starts selected, which agrees with type = 0. The default name below uses the Daily
       // label for the same reason.
       group.check(dayRb.getId());
	    

	    nameLabel.setText(backup.context.getString(R.string.Name)+":");
	    nameLabel.setId(2);
	    nameTxt.setInputType(InputType.TYPE_CLASS_TEXT);
	    
	    // Default name is the Daily label plus hour and minute, each padded by padString to width
	    // 2 with '0'. The time and type listeners rebuild the name in this same format.
	    nameTxt.setText(backup.context.getString(R.string.Daily)+"_"+Utilities.padString("" + hour, 2, '0', true)+"_"+Utilities.padString("" + minute, 2, '0', true));
	    nameTxt.setOnKeyListener(new ScheduleNameKeyListener(this));
	    
	    // The 39-character limit matches the truncation in ScheduleConfirmListener.
	    nameTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(39) });

	    
	    
	    RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	    

	    // The name field fills the row width to the right of its label.
	    RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    param2.addRule(RelativeLayout.RIGHT_OF, nameLabel.getId());	    

	    rl1.addView(nameLabel,param1);
	    
	    rl1.addView(nameTxt,param2);
	    layout.addView(rl1,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

	    layout.addView(group,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    
	    layout.addView(timePicker,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));    
	    
	    // The keep-count label gets a fixed 200-pixel width, and the field sits to its right.
	    RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(200,LayoutParams.WRAP_CONTENT);
	    param3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

	    RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    param4.addRule(RelativeLayout.RIGHT_OF, keepCountLabel.getId());
	    
	    rl2.addView(keepCountLabel,param3);
	    rl2.addView(keepTxt,param4);
	    
	    layout.addView(rl2,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    // Wrapping everything in a ScrollView keeps the time picker and keep-count row reachable
	    // on short screens.
	    sv.addView(layout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	    NonCancelableDialogBuilder builder = new NonCancelableDialogBuilder(backup.context);
	    builder.setView(sv);

	    builder.setTitle(backup.context.getString(R.string.ScheduleSettings));
	    // The confirm listener gets the live widgets and reads them only when the button is
	    // clicked.
	    builder.setPositiveButton(backup.context.getString(R.string.Schedule), new ScheduleConfirmListener(this, nameTxt,keepTxt,dayRb));
	    builder.setNegativeButton(backup.context.getString(R.string.Cancel), new ScheduleCancelListener(this));
	    builder.show();	    	    

	}			
	
}

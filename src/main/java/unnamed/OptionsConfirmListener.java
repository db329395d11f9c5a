/*
 * Dialog click handler that calls Options.restart with the stored Options, whichever button index
 * arrives.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Options;

public class OptionsConfirmListener implements
		 DialogInterface.OnClickListener {

	final Options options;

	public OptionsConfirmListener(Options options)
	{
		this.options=options;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Options.restart(options);

	}

}

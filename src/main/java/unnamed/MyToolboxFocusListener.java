package unnamed;

import android.view.View;
import android.widget.ImageButton;

import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupRoot.R;

public class MyToolboxFocusListener implements View.OnFocusChangeListener
{
	
	final MyBackup backup;
	final ImageButton button;
	
	public MyToolboxFocusListener(MyBackup backup, ImageButton button)
	{
		this.backup = backup;
		this.button = button;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
			button.setBackgroundResource(R.drawable.btnmytoolboxover);
		} else
		{
			button.setBackgroundResource(R.drawable.btnmytoolbox);
		}
	}
}

package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupRoot.R;

public class ManageButtonTouchListener implements View.OnTouchListener
{
	
	final MyBackup backup;
	final ImageButton button;
	
	public ManageButtonTouchListener(MyBackup backup, ImageButton button)
	{
		this.backup = backup;
		this.button = button;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if ( event.getAction() == MotionEvent.ACTION_DOWN)
		{  
		 button.setBackgroundResource(R.drawable.btnmanageover);
		} else if ( (event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL) )
		{
		 button.setBackgroundResource(R.drawable.btnmanage);
		}
		return false;
	}
}

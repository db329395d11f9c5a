/*
 * Service connection that each ScheduleListDialog creates for itself; both callbacks are empty, so
 * connecting or disconnecting changes no state here.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AlarmServiceConnection implements ServiceConnection {

	final ScheduleListDialog listDialog;

	AlarmServiceConnection(ScheduleListDialog listDialog) {
		this.listDialog = listDialog;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service) {

	}

	public void onServiceDisconnected(ComponentName className) {

	}
}

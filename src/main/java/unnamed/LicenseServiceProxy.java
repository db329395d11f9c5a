/*
 * Client-side Binder proxy for the licensing service: checkLicense packs its arguments into a
 * Parcel and sends them to the remote object, and any result comes back later through the
 * callback.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

public class LicenseServiceProxy implements ILicensingService
{
	private IBinder remote;

	public LicenseServiceProxy(IBinder b)
	{
		this.remote = b;
	}

	@Override
	public IBinder asBinder()
	{
		return this.remote;
	}

	@Override
	public void checkLicense(long nonce, String productId
			,ILicenseResultListener callback) throws RemoteException
	{
		Parcel request = Parcel.obtain();
		try
		{
			request.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
			request.writeLong(nonce);
			request.writeString(productId);
			request.writeStrongBinder(callback == null ? null : callback.asBinder());
			// FLAG_ONEWAY makes transact return without waiting for the service, which is why no
			// reply Parcel is passed; the fields above must stay in the order the service reads
			// them.
			this.remote.transact(1, request, null, IBinder.FLAG_ONEWAY);
		}
		finally
		{
			request.recycle();
		}
	}
}

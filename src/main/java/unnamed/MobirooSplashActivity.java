package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.MyBackup;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class MobirooSplashActivity extends Activity{
	
	MobirooSplashActivity context;
	boolean finishing;
	
	ProgressDialog progressDialog;
	
	private final String connectErrorMessage = "Could not connect to remote location, please check your connection and try again later.";
	private final String saveErrorMessage = "Could not save required data to device.";
	String lastErrorMessage = "";
	
	private static Class mobirooClass;
	static final Class backupActivityClass = MyBackup.class;
	
	private final String libraryClassName = "com.mobiroo.Mobiroo";
	private final String hashPreferenceKey = "MobiLibHash";
	private final String libraryFileName = "MobirooLibraries.apk";
	// The store's library page, from the setting libraryServerAddress ("//host:port").
	String libraryUrl;
	private final long hashMaxAgeMillis = 604800000;//One week
	
	
	boolean periodicCheck;
	
	
	final Handler downloadHandler = new LibraryDownloadHandler(this);
	private LibraryDownloadThread downloadThread;
	
	static String md5Hex(byte[] input)
	{
		String digest = "";
		try
		{
		 MessageDigest md5 = MessageDigest.getInstance("MD5");
		 md5.update(input);
		 byte[] messageDigest = md5.digest();
		 StringBuffer hexString = new StringBuffer();
		 
		 for (int i=0; i<messageDigest.length; i++)
		 {
			 String h = Integer.toHexString(0xFF & messageDigest[i]);
			 while (h.length() < 2) h = "0" + h;
		     hexString.append(h);
		 }
		 
		 digest = hexString.toString();
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		
		return digest;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
		 case 0:
		 progressDialog = new ProgressDialog(this.context);
		 progressDialog.setMessage("Loading...");
		 dialog = progressDialog;
		 break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		 case 0:
			 progressDialog.setProgress(0);
			 downloadThread = new LibraryDownloadThread(this, downloadHandler);
			 downloadThread.start();
		}
	}
	
	private void showDownloadScreen()
	{
		LinearLayout backingView = new LinearLayout(this.context);
		backingView.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		backingView.setLayoutParams(params);
		backingView.setBackgroundColor(Color.WHITE);
		Button exitButton = new Button(this.context);
		exitButton.setText("Exit");
		exitButton.setGravity(Gravity.CENTER);
		exitButton.setOnClickListener(new ExitClickListener(this));
		setContentView(backingView);
		showDialog(0);
	}
	
	private boolean isLibraryVerified()
	{
		boolean verified = false;
		File libraryFile = new File(this.context.getFilesDir().toString() + "/" + this.libraryFileName);
		if (libraryFile.exists())
		{
		 SharedPreferences preferences = getSharedPreferences(hashPreferenceKey, MODE_PRIVATE);
		 
		 String libraryHash = preferences.getString(hashPreferenceKey, "None");
		 if (libraryHash != "None")
		 {
			 try
			 {
			 FileInputStream fis = new FileInputStream(libraryFile);
			 byte[] fileBytes = new byte[fis.available()];
			 fis.read(fileBytes);
			 fis.close();
			 //The stored hash was taken with the first byte replaced by the low byte of the download time
			 long hashTime = preferences.getLong(hashPreferenceKey + "Time", System.currentTimeMillis());
			 fileBytes[0] = (byte)(hashTime & 0x000000FF);
			 
			 String fileHash = md5Hex(fileBytes);
			 if (fileHash.compareTo(libraryHash) == 0) verified = true;
			 
			 } catch (FileNotFoundException e)
			 {
			 } catch (IOException e) {}
		 }
		}
		
		return verified;
    }
    
    final boolean isOnlyActivityInTask()
    {
        ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> taskInfos = am.getRunningTasks(1024);
        if (!taskInfos.isEmpty())
        {
            String packageName = getPackageName();

            //get the RunningTaskInfo corresponding to this application package.
            int size = taskInfos.size();
            for (int i = 0; i < size; i++)
            {
                RunningTaskInfo ti = taskInfos.get(i);
                if (packageName.equals(ti.baseActivity.getPackageName()))
                {
                    boolean res = ti.numActivities == 1;

                    return res;
                }
            }
        }
        return true;
    }
	
	final void loadSplashView()
	{
		try
		{
		 DexClassLoader dexLoader = new DexClassLoader(this.context.getFilesDir().toString() + "/" + libraryFileName, context.getFilesDir().toString(), null, ClassLoader.getSystemClassLoader());
		 mobirooClass = dexLoader.loadClass(libraryClassName);
		} catch (Exception e)
		{
			Log.e("MobirooActivity","Error reading MobirooLibraries File");
			showInitError(saveErrorMessage,e.getMessage());
			return;
		}
		
		View[] views;
		Method myMethod = null;
		
		try
		{
		 myMethod = mobirooClass.getMethod("getMobirooSplash",new Class[]{Context.class});
		 views = (View[])myMethod.invoke(null, this);
		} catch (Exception e)
		{
			Log.e("MobirooActivity","Error Reading MobirooLibraries");
			return;
		}
		
		Button launchButton = (Button)views[1];
		launchButton.setOnClickListener(new ContinueClickListener(this));
		setContentView(views[0]);
		
		
		notifyLibraryOpen(this);
        
	}
	
	public static void notifyLibraryOpen(Activity activity)
	{
		if (mobirooClass != null)
		 {
			Log.d("MobirooActivity","Starting application...");
			Method myMethod;
			try
			{
				myMethod = mobirooClass.getMethod("MobirooOnOpen",new Class[]{Context.class});
				myMethod.invoke(null, activity);
			} catch (Exception e)
			{
				Log.e("MobirooActivity","Error reading " + "MobirooLibraries");
				e.printStackTrace();
			}
		}		
	}
	
	public static void notifyLibraryClose(Activity activity)
	{
		if (mobirooClass != null)
		{
			Log.d("MobirooActivity","Leaving application...");
			Method myMethod;
			try
			{
				myMethod = mobirooClass.getMethod("MobirooOnClose",new Class[]{Context.class});
				myMethod.invoke(null, activity);
			} catch (Exception e)
			{
				Log.e("MobirooActivity","Error reading " + "MobirooLibraries");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.finishing = false;
		
		this.context = this;
		this.libraryUrl = "http:" + PreferenceManager.getDefaultSharedPreferences(this)
				.getString("libraryServerAddress", "//localhost:8089") + "/appLibrary.aspx?";
		
		//BackingView
		LinearLayout backingView = new LinearLayout(this.context);
		backingView.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		backingView.setLayoutParams(params);
		backingView.setBackgroundColor(Color.WHITE);
		Button exitButton = new Button(this.context);
		exitButton.setText("Exit");
		exitButton.setGravity(Gravity.CENTER);
		exitButton.setOnClickListener(new MobirooExitClickListener(this));
		backingView.addView(exitButton);
		
		setContentView(backingView);
		
		//Actually start the activity
		if (this.isLibraryVerified())
		{
		 long date2 = System.currentTimeMillis();
		 SharedPreferences preferences = getSharedPreferences(hashPreferenceKey, MODE_PRIVATE);
		 long date1 = preferences.getLong(hashPreferenceKey + "Time", System.currentTimeMillis());
		 
		 Log.e("MobirooActivity","TimeDifference = " + (date2 - date1));
		 
		 if ((date2 - date1) > hashMaxAgeMillis)
		 {
			 Log.e("MobirooActivity", "Doing periodic check");
			 this.periodicCheck = true;
			 showDownloadScreen();
		 } else
		 {
		 Log.w("MobirooActivity", "All checks passed sucessfully");
		 loadSplashView();
		 }
		} else
		{
			Log.w("MobirooActivity", "Verification Failed, Forced Download");
			this.showDownloadScreen();
		}
	
	}

	@Override
	protected void onRestart()
	{
	 super.onRestart();
	 if (finishing)
	 {
		 finish();
	 } else
	 {
	  notifyLibraryOpen(this);
	 }
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (!finishing) notifyLibraryClose(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		if (!finishing) notifyLibraryClose(this);
	}
	
	final void showInitError(String message, String details)
	{
		 LinearLayout errorLayout = new LinearLayout(this.context);
		 errorLayout.setHorizontalGravity(Gravity.CENTER);
		 errorLayout.setVerticalGravity(Gravity.TOP);
		 errorLayout.setOrientation(LinearLayout.VERTICAL);
		 TextView errorTitleText = new TextView(this.context);
		 errorTitleText.setText("Initialization Error");
		 errorTitleText.setTextScaleX(1.25f);
		 errorTitleText.setGravity(Gravity.CENTER_HORIZONTAL);
		 errorTitleText.setPadding(10, 20, 10, 10);
		 
		 TextView errorMessageText = new TextView(this.context);
		 errorMessageText.setGravity(Gravity.CENTER_HORIZONTAL);
		 errorMessageText.setText(message);
		 errorMessageText.setPadding(10, 10, 10, 40);
		 
		 Button sendInfoButton = new Button(this.context);
		 sendInfoButton.setText(" Send Error Details ");
		 sendInfoButton.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		 sendInfoButton.measure(0, 0);
		 Button exitButton = new Button(this.context);
		 exitButton.setText("Exit");
		 exitButton.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		 exitButton.setWidth(sendInfoButton.getMeasuredWidth());
		 
		 exitButton.setOnClickListener(new ErrorExitListener(this));
		 sendInfoButton.setOnClickListener(new ErrorEmailListener(this,message,details));
		 
		 errorLayout.addView(errorTitleText);
		 errorLayout.addView(errorMessageText);
		 errorLayout.addView(sendInfoButton);
		 errorLayout.addView(exitButton);
		 
		 setContentView(errorLayout);
	}

}

package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class LibraryDownloadThread extends Thread
{
	final MobirooSplashActivity activity;
	Handler handler;
	
	LibraryDownloadThread(MobirooSplashActivity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		HttpURLConnection connection = null;
	 ByteArrayOutputStream outStream;
	 InputStream inputStream;
	 Message message = handler.obtainMessage();
	
		File libraryFile = new File(activity.context.getFilesDir().toString() + "/MobirooLibraries.apk");
		
		StringBuilder uriBuilder = new StringBuilder(activity.libraryUrl);
		byte[] downloadBytes = null;
		
		try
		{
		 uriBuilder.append("md5=");
		 if (libraryFile.exists())
		 {
		 FileInputStream fis = new FileInputStream(libraryFile);
		 byte[] fileBytes = new byte[fis.available()];
		 fis.read(fileBytes);
		 fis.close();
		 uriBuilder.append(MobirooSplashActivity.md5Hex(fileBytes));
		 } else
		 {uriBuilder.append(0);}
		 uriBuilder.append("&p=");
		 uriBuilder.append(activity.context.getPackageName());
		
		 connection = (HttpURLConnection) new URL(uriBuilder.toString()).openConnection();
		 inputStream = connection.getInputStream();
		
		 outStream = new ByteArrayOutputStream();
		 
		 byte[] headerBytes = new byte[4];
		 new DataInputStream(inputStream).readFully(headerBytes);
		 String status = new String(headerBytes);
		 
		 int bytesRead = 0;
		 //If we need to download the file, do so.
		 if (status.compareTo("0001") == 0)
		 {
			 Log.e("MobirooActivity","Writing to file");
			 
			 byte[] buffer = new byte[2048];
			 while ( (bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1 )
			 {
				 outStream.write(buffer,0,bytesRead);
			 }
			 
			 outStream.flush();
			 downloadBytes = outStream.toByteArray();	 
			 inputStream.close();
			 outStream.close();
		 }
		 
		 if (status.compareTo("0002") == 0)
		 {
			 message.arg1 = 2;
			 handler.sendMessage(message);
			 return;
		 }
		 if (downloadBytes == null) throw new IOException("Unknown library status " + status);
		 
		} catch (Exception e)
		{
			e.printStackTrace();
			activity.lastErrorMessage = e.getMessage();
			message.arg1 = 0;
			handler.sendMessage(message);
			return;
		} finally
		{
			if (connection != null) connection.disconnect();
		}
	 
	 //Write to file here.
		
	 try
	 {
		 if (libraryFile.exists()) libraryFile.delete();
	 libraryFile.createNewFile();
	 FileOutputStream fos = new FileOutputStream(libraryFile);
	 try
	 {
	 fos.write(downloadBytes);
	 fos.flush();
	 } finally
	 {
	 fos.close();
	 }
	 
	 //Save md5 in shared preferences
	 long downloadTime = System.currentTimeMillis();
	 downloadBytes[0] = (byte)(downloadTime & 0x000000FF);
	 String libHash = MobirooSplashActivity.md5Hex(downloadBytes);
	 
	 SharedPreferences preferences = activity.getSharedPreferences("MobiLibHash", Context.MODE_PRIVATE);
	 preferences.edit().putString("MobiLibHash", libHash).commit();
	 preferences.edit().putLong("MobiLibHashTime", downloadTime).commit();
	 
	 } catch (Exception f)
	 {
	  activity.lastErrorMessage = f.getMessage();
	  message.arg1 = 1;
	  handler.sendMessage(message);
	  f.printStackTrace();
	  return;
	 }
	 message.arg1 = 2;
	 handler.sendMessage(message);
}
}

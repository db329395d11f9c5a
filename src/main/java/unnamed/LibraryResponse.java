package unnamed;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Pattern;

public class LibraryResponse
{
	LibraryResponse() {}
	
	public int statusCode;
	public int resultSubcode;
	public String libraryName;
	public String libraryUrl;
	public String libraryHash;
	public long timestamp;
	public String extraData;
	
	public static LibraryResponse parseResponse(String responseString)
	{
		
		  TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
		  splitter.setString(responseString);
		  Iterator<String> sections = splitter.iterator();
		  if (!sections.hasNext()) throw new IllegalArgumentException("Blank response.");
		  String responseAttributes = sections.next();
		  String response2;
		  if (sections.hasNext()) response2 = sections.next(); else response2 = "";

		  String[] attribs = TextUtils.split(responseAttributes, Pattern.quote("|"));
		
		  
		  if (attribs.length < 6) throw new IllegalArgumentException("Wrong number of fields.");
		  LibraryResponse response = new LibraryResponse();
		  response.extraData = response2;
		  
		  response.statusCode = Integer.parseInt(attribs[0]);
		  response.resultSubcode = Integer.parseInt(attribs[1]);
		  response.libraryName = attribs[2];
		  response.libraryUrl = attribs[3];
		  response.libraryHash = attribs[4];
		  response.timestamp = Long.parseLong(attribs[5]);
		
		  return response;
	}
	
	@Override
	public String toString()
	{
	 return TextUtils.join("|", new Object[]{statusCode,resultSubcode,libraryName,libraryUrl,libraryHash,timestamp});
	}
}

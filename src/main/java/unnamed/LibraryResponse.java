package unnamed;

import android.text.TextUtils;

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
		
		  if (TextUtils.isEmpty(responseString)) throw new IllegalArgumentException("Blank response.");
		  // The attributes end at the first ':' after the fifth '|' (in the timestamp's place): the
		  // library URL before it holds ':' of its own.
		  int bar = -1;
		  for (int i = 0; i < 5; i++) bar = responseString.indexOf('|', bar + 1);
		  int colon = responseString.indexOf(':', bar);
		  String responseAttributes = colon < 0 ? responseString : responseString.substring(0, colon);
		  String extraData = colon < 0 ? "" : responseString.substring(colon + 1);

		  String[] attribs = TextUtils.split(responseAttributes, Pattern.quote("|"));
		
		  
		  if (attribs.length < 6) throw new IllegalArgumentException("Wrong number of fields.");
		  LibraryResponse response = new LibraryResponse();
		  response.extraData = extraData;
		  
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

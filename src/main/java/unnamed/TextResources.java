package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Each uncached lookup reopens the resource named by resourcePath at call time, so changing the
 * path affects only tags not yet cached.
 */
final class TextResources {

	public static String resourcePath = "/lang/en/text.txt";	
	
	private Hashtable cache;

	TextResources() 
	{
		cache = new Hashtable();

	}

	private String readText(String tag) 
	{
		InputStream stream = null;

		String string = null;
		try 
		{
			stream = this.getClass().getResourceAsStream(resourcePath);
			DataInputStream inst = new DataInputStream(stream);

			// the file holds a count followed by key/value string pairs
			int length = inst.readInt();
			// Reads pairs until the first key equal to the tag, so a duplicate key later in the
			// file is never seen.
			for (int i = 0; i < length; i++) 
			{
				String tempString1 = inst.readUTF();
				String tempString2 = inst.readUTF();

				if (tempString1.equals(tag)) 
				{
					string = tempString2;
					break;
				}
			}
			inst = null;
		} 
		catch (Throwable e) 
		{
			System.out.println("ERROR executing getString: " + e.toString());
		} 
		finally
		{
			if (stream != null) 
			{
				try
				{
					stream.close();
					stream = null;
				} 
				catch (Throwable t)
				{

				}

			}
		}
		if (string == null)
		{
			System.out.println("WARNING getString(" + tag + ") returns null!");
		} 
		else 
		{
			// Values are returned with surrounding whitespace trimmed.
			string = string.trim();
		}

		return string;
	}

	final String get(String tag) 
	{

		Object resource;
		
		//if the resource is inside the hashtable
		if ( this.cache.containsKey(tag) ) 
		{
			//return it from there
			resource = this.cache.get(tag);
			// A tag that is already cached never touches the file again.
			return (String)resource;
			
		} else {
			//otherwise store it in the hashtable and also return it; a tag that is not found
			//returns null and is not stored, as a Hashtable takes no null value
			String string = this.readText(tag);
			
			if (string != null)
			{
				this.cache.put(tag, string);			
			}
			return string;
		}		
	}
}

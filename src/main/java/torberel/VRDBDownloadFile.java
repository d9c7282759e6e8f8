/*
 * Unpacks an in-memory gzip archive into a directory when the running version lies within the
 * range stored in its header. extractFile reads a minimum and a maximum version, then entries of a
 * zero-terminated name, a long length, one skipped byte and the data, writing each through
 * FileStore. It returns null on success or when the version is above the range, and a localized
 * message otherwise.
 */
package torberel;

import com.pelvetro.io.FileStore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class VRDBDownloadFile
{
	private byte[] m_by;
	private static final boolean g_bCompression = true;

	public VRDBDownloadFile(byte data[])
	{
		m_by = data;
	}

	public String extractFile(String directory)
	{
		String MsgText = null;
		try
		{
			DataInputStream stream = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(m_by)));
			int minVersion = stream.readInt();
			int maxVersion = stream.readInt();
			// Integer division, e.g. 123456 gives 12.
			int version = Boot.versionCode() / 10000;
			if(minVersion <= version && maxVersion >= version)
			{
				String name;
				while((name = readName(stream)) != null) 
				{
					int length = (int)stream.readLong();
					stream.readByte();
					byte data[] = new byte[length];
					readBytes(stream, data, data.length);
					String root = new File(directory).getCanonicalPath() + File.separator;
					// A name resolving outside the directory, such as "../x", throws. That ends
					// extraction, keeps files already written and returns the #2 message.
					if(!new File(directory, name).getCanonicalPath().startsWith(root))
						throw new IOException("Entry outside target directory: " + name);
					writeFile(directory, name, data);
				}
				return null;
			}
			// Reached only when the version is above maxVersion: nothing is extracted and no
			// message is returned.
			if(minVersion <= version) return null;
			return ResourceStrings.getStringWithArg("vrdbdownloadfile#1", "" + minVersion);
		}
		catch(IOException ex)
		{
			System.out.println(ex.toString());
			MsgText = ResourceStrings.getString("vrdbdownloadfile#2");
		}
		return MsgText;
	}

	private static void readBytes(DataInputStream stream, byte data[], int length)
		throws IOException
	{
		// Fills all of data; readByte throws EOFException if the stream ends early.
		for(int j = 0; j < data.length; j++)
		{
			data[j] = stream.readByte();
		}

	}

	private static String readName(DataInputStream stream)
		throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		int i;
		// Each byte becomes one char. A zero byte or the end of the stream ends the name, and an
		// empty name ends the archive.
		while((i = stream.read()) != -1 && i != 0) 
		{
			buffer.append((char)i);
		}
		if(buffer.length() == 0)
		{
			return null;
		} else
		{
			return buffer.toString();
		}
	}

	private static void writeFile(String directory, String name, byte data[])
	{
		File file = new File(directory, name);
		FileStore.prepareFile(file);
		FileStore.writeBytes(file.toString(), data);
	}

}

package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.io.RandomAccessByteArray;
import com.pelvetro.util.Lock;
import com.pelvetro.util.MyVector;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Loads the geo.vdb data file.
 * 
 */
public class GeoDataLoader
{
	/**
	 * Resolved against the working directory only at class load; loadFile joins it to the caller's
	 * base directory instead.
	 */
	private static final String dbFileName = new File("geo.vdb").toString();

	private static Lock lock = new Lock();

	private static String[] lines;

	private static byte[] graphData;

	/**
	 * Split lines using RandomAccessByteArray.
	 * 
	 * @param bytes
	 * @return
	 */
	private static String[] splitLines(byte[] bytes)
	{
		MyVector v = new MyVector();
		RandomAccessByteArray ra = new RandomAccessByteArray(bytes);

		String s;
		while ( (s = ra.readLine()) != null)
		{
			v.add(s);
		}

		return v.toStrings();
	}

	/**
	 * Read a int value in high byte order.
	 * 
	 * @param is
	 * @return int value
	 * @throws IOException
	 */
	private static int readInt(InputStream is) throws IOException
	{
		int result = 0;

		for (int i = 0; i < 4; i++)
		{
			result = result * 256 + is.read();
		}

		return result;
	}

	/**
	 * Uncompress a gzipped array prefixed with a marker byte and its
	 * uncompressed size.
	 * 
	 * @param compressed
	 * @return
	 */
	private static byte[] gunzip(byte[] compressed)
	{
		byte[] result = null;

		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
			int magic = bais.read();
			if (magic == 102)
			{
				int realSize = readInt(bais);

				result = new byte[realSize];

				int actualRead = 0;

				GZIPInputStream gzis = new GZIPInputStream(bais);

				while (actualRead < result.length)
				{
					int read = gzis.read(result, actualRead, result.length
							- actualRead);

					if (read <= 0)
					{
						break;
					}

					actualRead += read;
				}

				// A short stream yields null rather than a partly filled array.
				if (!(actualRead == result.length))
				{
					result = null;
				}
			}

		} catch (Exception e)
		{
			System.out.println("" + e);
			result = null;
		}

		return result;
	}

	/**
	 * Undo the byte permutation of an array prefixed with a marker byte.
	 * 
	 * @param shuffled
	 * @return
	 */
	private static byte[] unshuffle(byte[] shuffled)
	{
		byte[] result = (byte[]) null;
		if ( (shuffled != null) && (shuffled.length > 0)
				&& (shuffled[0] == 101))
		{
			result = new byte[shuffled.length - 1];
			for (int i = 0; i < result.length; i++)
			{
				int index = i * 521 % result.length;
				result[index] = shuffled[i + 1];
			}
		}
		return result;
	}

	/**
	 * Database file name.
	 * 
	 * @return file name
	 */
	public static String getDbFileName()
	{
		return dbFileName;
	}

	/**
	 * Load data file.
	 * 
	 * @param baseDir
	 */
	public static void load(String baseDir)
	{
		synchronized (lock)
		{
			loadFile(baseDir);
		}
	}

	/**
	 * Synchronized access of parsed lines of data.
	 * 
	 * @return
	 */
	public static String[] getLines()
	{
		synchronized (lock)
		{
			return (lines != null) ? lines : new String[0];
		}
	}

	/**
	 * Synchronized access of the binary graph data.
	 * 
	 * @return
	 */
	public static byte[] getGraphData()
	{
		// Returns the shared array, not a copy. It is null until a load has found a *G record.
		synchronized (lock)
		{
			return graphData;
		}
	}

	/**
	 * Any failure (unreadable file, bad marker, short data) is only printed. The fields keep
	 * whatever they held before, and stay null on a first failed load.
	 */
	private static void loadFile(String baseDir)
	{
		File f = new File(baseDir, getDbFileName());
		String path = f.toString();
		try
		{
			byte[] fileData = FileStore.readFile(path);

			fileData = unshuffle(fileData);

			fileData = gunzip(fileData);

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					fileData));

			int magic = -1313754703;

			// Each record is the marker int, a code line, a length line and that many bytes. The
			// loop ends at the first int that is not the marker, including the value readInt
			// builds at end of data.
			while (magic == readInt(dis))
			{
				String code = dis.readLine();
				int length = Integer.parseInt(dis.readLine());

				byte[] data = new byte[length];
				dis.read(data);

				// Records with other codes are read and dropped.
				if (code.equals("*P"))
				{
					lines = splitLines(data);
				} else if (code.equals("*G"))
				{
					graphData = data;
				}
			}

		} catch (Exception e)
		{
			System.out.println("" + e);
		}
	}

}

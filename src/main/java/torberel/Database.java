/*
 * Stores trace routes in two kinds of files under the trace data directory: a text index file with
 * one line per route, and per-month binary detail files of length-prefixed records. storeRoute
 * appends the detail record first, then writes an index line that carries the record's offset,
 * then notifies listeners registered for the route's target IP. Search, lookup by id and block
 * reads all seek through the index with RandomAccessFile and parse lines with
 * TraceRoute.fromDBString, expecting lines in ascending time and id order. Ids continue from the
 * last parsable index line found when the object is built.
 */
package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.Lock;
import com.pelvetro.util.MiscUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class Database {
	private static File baseDir = new File(Boot.traceDataDir());
	private static final File detailTemplate = new File(Boot.traceDataDir(),"detailYYYYMM.db");
	private File databaseFile = new File(baseDir,"torberel.db");
	/**
	 * Initialisers run in declaration order, so databaseFile is already set here; if it were still
	 * null, the open inside loadLastId would throw and the id would fall back to 1.
	 */
	private int lastId = loadLastId();
	/**
	 * Maps a target IP string to a Vector of ActionListeners.
	 */
	private Hashtable listeners = new Hashtable();
	/**
	 * Static, so appends to the detail files are serialised across every Database instance.
	 */
	private static final Lock writeLock = new Lock();
	/**
	 * Used as the chunk size for findOffset scans and as the block size for readBlock and
	 * getBlockCount.
	 */
	private static final int BLOCK_SIZE = 10000;
	
	public synchronized void addPing(PingReply ping,int traceRouteId) {
		DBPing.add(ping,traceRouteId);
	}
	
	public synchronized int saveRoute(TraceRoute route) {
		if((!Boot.isTrial()) && Boot.isFeatureAvailable(18)) {
			return storeRoute(route);
		}
		else {
			return -1;
		}
	}

	/** Writes the route's hops to the detail file of its month and its line to the index */
	synchronized int storeRoute(TraceRoute route) {
		// The offset points at the record's 4-byte length prefix in the month file; a negative
		// value means the append failed, and then no index line is written.
		int offset = appendRecord(route.getStartTime(),route.toDatabaseDetailBytes());
		if(offset < 0) return -1;
		// The index line embeds the detail offset so readRecord can later find the hop data.
		appendToFile(databaseFile.toString(),route.toStringDatabase(offset)+"\n");
		notifyListeners(route);
		return route.getDatabaseId();
	}

	public void addListener(String ip,ActionListener listener) {
		Vector v = (Vector)listeners.get(ip);
		if(v == null) {
			v = new Vector();
			listeners.put(ip,v);
		}
		// There is no duplicate check, so the same listener can be registered more than once for
		// an IP.
		v.add(listener);
	}
	
	public void notifyListeners(TraceRoute route) {
		String targetIP = route.getTargetIP();
		if(targetIP == null) return;
		Vector v = (Vector)listeners.get(targetIP);
		if(v == null) return;
		// The route itself is the event source, so listeners can read it back from the event.
		UiUtil.postAction(v,new ActionEvent(route,ActionEvent.ACTION_PERFORMED,""));
	}

	
	/**
	 * Appends in place; any error is swallowed, so storeRoute gets no signal that the index line
	 * was lost.
	 */
	private void appendToFile(String fileName,String line) {
		FileOutputStream fos = null;
		try {
			FileStore.prepareFile(fileName);
			fos = new FileOutputStream(fileName,true);
			fos.write(line.getBytes());
		}
		catch(Exception ex) {
		}
		finally {
			try { fos.close(); } catch(Exception ignored) {}
		}
	}

	public SearchResult search(int start,int end,int max,Date from,Date to,
								String ip,String name,String cid,String expression,
								boolean reverse) {
		RandomAccessFile raf = null;
		// An empty or null filter becomes null, meaning no filter; otherwise it is lowercased and
		// tabs become '-'.
		if("".equals(ip) || ip == null) ip = null;
		else ip = ip.toLowerCase().replace('\t','-');
		if("".equals(name) || name == null) name = null;
		else name = name.toLowerCase().replace('\t','-');
		if("".equals(cid) || cid == null) cid = null;
		else cid = cid.toLowerCase().replace('\t','-');
		if("".equals(expression) || expression == null) expression = null;
		try {
			raf = new RandomAccessFile(databaseFile,"r");
			// With no offset and no date, a backward scan starts at the file end and a reverse
			// scan starts at 0; with both, the date offset is combined with the given one; with
			// only a date, the date wins.
			if(start == -1 && from == null) {
				start = (reverse ? 0 : (int)raf.length());
			}
			else if(start != -1 && from != null) {
				// For a reverse scan with start 500 and a date offset of 800, scanning starts at
				// 800.
				start = reverse ? Math.max(start,findOffset(from,false,raf)) : Math.min(start,findOffset(from,true,raf));
			}
			else {
				int temp = (from != null ? findOffset(from,!reverse,raf) : -1);
				start = (from != null ? temp : start);
			}
			
			if(end == -1 && to == null) {
				end = (reverse ? (int)raf.length() : 0);
			}
			else if(end != -1 && to != null) {
				end = reverse ? Math.min(end,findOffset(to,true,raf)) : Math.max(end,findOffset(to,false,raf));
			}
			else {
				int temp = to != null ? findOffset(to,reverse,raf) : -1;
				end = (to != null ? temp : end);
			}
			raf.seek(start);
			long pos = start;
			int numMatches = 0;
			Vector newTests = new Vector();
			// A max of -1 means unlimited; the non-reverse branch keeps pos on the file pointer,
			// walking backward while it is above end.
			while(((!reverse && (pos = raf.getFilePointer()) > end) || (reverse && pos < end))
				&& (max == -1 || numMatches < max)) {
				// Non-reverse reads lines backward from start; reverse reads forward.
				String line = (reverse ? readNextLine(raf) : readPreviousLine(raf));
				if(reverse && line == null) break;
				// The date bounds are swapped by direction before being passed as the later and
				// earlier limits.
				if(matchesFilter(reverse ? from : to,reverse ? to : from,ip,name,cid,expression,line)) {
					TraceRoute tr = TraceRoute.fromDBString(line,false);
					if(tr != null) {
						// Forward-read matches are inserted at the front, so both directions yield
						// the most recently read line first.
						if(reverse) newTests.insertElementAt(tr,0);
						else newTests.addElement(tr);
						numMatches++;
					}
				}
			}
			SearchResult sr = new SearchResult();
			sr.tests = toRouteArray(newTests);
			// Records the scanned byte range: start and the final file pointer, ordered by
			// direction.
			sr.from = reverse ? start : raf.getFilePointer();
			sr.to = reverse ? raf.getFilePointer() : start;
			return sr;
		}
		catch(Exception ex) {
		}
		finally {
			try { raf.close(); } catch(Exception ignored) {}
		}
		// On any exception an empty result with offsets 0 is returned.
		SearchResult sr = new SearchResult();
		sr.tests = new TraceRoute[0];
		sr.from = sr.to = 0;
		return sr;
	}
	
	/**
	 * Converts the dates to index offsets, then delegates with no match limit; if the file cannot
	 * be opened, start stays 0 and end -1.
	 */
	public SearchResult search(Date from,Date to,
								String ip,String name,String cid,String expression,
								boolean reverse) {
		RandomAccessFile raf = null;
		int start = 0;
		int end = -1;
		try {
			raf = new RandomAccessFile(databaseFile,"r");
			start = from == null ? 0 : findOffset(from,false,raf);
			end = to == null ? (int)raf.length() : findOffset(to,true,raf);
		}
		catch(Exception ex) {
		}
		finally {
			try { raf.close(); } catch(Exception ignored) {}
		}
		return search(start,end,-1,from,to,ip,name,cid,expression,reverse);
	}
	/**
	 * Scans the index from its beginning in BLOCK_SIZE chunks, comparing the first and last
	 * complete lines of each chunk with the date. It returns the chunk start once the first line
	 * is already later; if only the last line is later, it returns the chunk start, or with after
	 * set, the chunk start plus the text up to that line. It returns the file length when nothing
	 * is later.
	 */
	private int findOffset(Date date,boolean after,RandomAccessFile raf) throws IOException {
		byte buf[] = new byte[BLOCK_SIZE];
		boolean done = false;

		int pos = 0;
		while(!done) {
			raf.seek(pos);
			final int bytesToRead = (int)Math.min(buf.length,raf.length()-pos);
			raf.readFully(buf,0,bytesToRead);
			
			// The hibyte constructor maps each byte to one char, so string indexes equal byte
			// offsets within the chunk.
			String data = new String(buf,0,0,bytesToRead);
			
			int firstLineStart = 0;
			while(data.charAt(firstLineStart) == '\n' || data.charAt(firstLineStart) == '\r') firstLineStart++;
			int firstLineEnd = data.indexOf("\n",firstLineStart);
			TraceRoute firstLine = TraceRoute.fromDBString(data.substring(firstLineStart,firstLineEnd),false);
			if(firstLine != null && firstLine.getStartTime() > date.getTime()) return pos;

			int lastNewline = data.lastIndexOf('\n');
			// With 10000 bytes read and the last newline at 9950, 49 bytes of partial line remain,
			// and pos advances by 9951 so the next chunk re-reads that line whole.
			int leftOverBytes = bytesToRead-lastNewline-1;
			data = stripTrailingNewlines(data.substring(0,lastNewline));
			int lastLineStart = data.lastIndexOf('\n');
			TraceRoute lastLine = TraceRoute.fromDBString(data.substring(lastLineStart+1),false);
			if(lastLine == null || lastLine.getStartTime() <= date.getTime()) {
				pos += bytesToRead - leftOverBytes;
				if(pos == raf.length()) done = true;
			}

			if(lastLine != null && lastLine.getStartTime() > date.getTime()) return (after ? pos + data.length() : pos);
		}
		return (int)raf.length();
	}
	private static String stripTrailingNewlines(String str) {
		while(str.endsWith("\r") || str.endsWith("\n")) str = str.substring(0,str.length()-1);
		return str;
	}

	/**
	 * Reads backward from the file pointer in windows of 256 bytes, doubling until a newline is
	 * found or the window reaches the file start. Trailing newlines are dropped first so the break
	 * just before the pointer is not taken as the boundary. For a pointer at 1000 and a newline at
	 * index 200 of the window, it seeks to 944 and returns the text after it, leaving the pointer
	 * on that newline so repeated calls walk back line by line.
	 */
	private String readPreviousLine(RandomAccessFile raf) throws IOException {
		final int BSIZE = 256;
		final long fp = raf.getFilePointer();
		long bufSize = Math.min(BSIZE,fp);
		String data;
		int pos;
		for(;; bufSize = Math.min(2*bufSize,fp)) {
			byte buf[] = new byte[(int)bufSize];
			raf.seek(fp-bufSize);
			raf.readFully(buf);
			data = new String(buf,0,buf.length);
			while(data.length() > 1 && data.endsWith("\n")) data = data.substring(0,data.length()-1);
			pos = data.lastIndexOf('\n');
			if(pos != -1 || bufSize == fp) break;	// the whole line, or the file's first
		}
		raf.seek(fp-bufSize+(pos == -1 ? 0 : pos));
		return data.substring(pos >= 0 ? pos+1 : 0);
	}

	/**
	 * Returns null when at most one byte remains. Leading CR and LF are skipped and counted in
	 * offset, so the seek lands just past the line's newline; when no newline follows, the whole
	 * buffer is returned and the pointer stays where readFully left it.
	 */
	private String readNextLine(RandomAccessFile raf) throws IOException {
		final int BSIZE = 512;
		final long filesize = raf.length();
		final long fp = raf.getFilePointer();
		if(filesize-fp <= 1) return null;
		byte buf[] = new byte[Math.min(BSIZE,(int)(filesize-fp))];
		raf.readFully(buf);
		String data = new String(buf,0,buf.length);
		int offset = 0;
		while(data.startsWith("\n") || data.startsWith("\r")) { 
			data = data.substring(1);
			offset++;
		}
		int pos = data.indexOf('\n');
		if(pos > 0) raf.seek(fp + pos + offset + 1);
		return pos > 0 ? data.substring(0,pos) : data;
	}
	
	private boolean matchesFilter(Date later,Date earlier,String ipAddr,String name,String cid,String expression,String line) {
		if(later == null && earlier == null && ipAddr == null && name == null && cid == null && expression == null) return true;
		if(line == null) return false;
		expression = (expression != null && expression.length() != 0 ? "("+expression+")" : "");
		expression += (ipAddr != null ? (expression.length() == 0 ? "" : " and ")+"endip="+ipAddr : "");
		expression += (name != null ? (expression.length() == 0 ? "" : " and ")+"endname="+name : "");
		expression += (cid != null ? (expression.length() == 0 ? "" : " and ")+"cid="+cid : "");
		TraceRoute tr = TraceRoute.fromDBString(line,false);
		if(tr == null) return false;
		if((later != null && (later == null || later.getTime() > tr.getStartTime())) ||
			(earlier != null && (earlier == null || earlier.getTime() < tr.getStartTime()))) return false;
		if(expression == null || expression.equals("")) return true;
		try {
			if(tr == null) return false;
			return SearchExpression.evaluate(expression,tr);
		}
		catch(SearchExpressionException ex) {
			return false;
		}
	}

	/**
	 * Returns the current id, then increments it; synchronised so callers on one instance never
	 * get the same id.
	 */
	public synchronized int allocateId() { return lastId++; }
	
	/**
	 * Walks back from the last byte until a line parses and returns its id plus one; an empty
	 * file, or one with no parsable line, throws inside the try and yields 1.
	 */
	private int loadLastId() {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(databaseFile,"r");
			raf.seek(raf.length()-1);
			TraceRoute last = null;
			while(last == null && raf.getFilePointer() > 0) last = TraceRoute.fromDBString(readPreviousLine(raf),false);
			return last.getDatabaseId()+1;
		}
		catch(Exception ex) {
		}
		finally {
			try { raf.close(); } catch(Exception ignored) {}
		}
		return 1;
	}
	/**
	 * Binary-searches the index by id while the range exceeds 2 KiB, then scans the rest line by
	 * line. A route is returned only if loadFully succeeds; otherwise, or on any error, the result
	 * is null.
	 */
	public TraceRoute getRoute(int id) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(databaseFile,"r");
			long start = 0;
			long end = raf.length();
			TraceRoute route = null;
			while(end-start > 2*1024) {
				raf.seek((start+((end-start)/2)));
				// Skips the partial line at the probe point so readNextLine starts on a line
				// boundary.
				while(raf.read() != '\n') { }
				String line = readNextLine(raf);
				route = TraceRoute.fromDBString(line,false);
				if(route == null) break;
				int routeDBId = route.getDatabaseId();
				if(routeDBId > id) end = raf.getFilePointer();
				else if(routeDBId < id) start = raf.getFilePointer();
				else if(routeDBId == id) {
					return route.loadFully() ? route : null;
				}
			}
			raf.seek(start);
			while(raf.getFilePointer() < end) {
				String line = readNextLine(raf);
				route = TraceRoute.fromDBString(line,false);
				if(route != null && route.getDatabaseId() == id) {
					return route.loadFully() ? route : null;
				}
			}
		}
		catch(Exception ex) {
		}
		finally {
			try { raf.close(); } catch(Exception ignored) {}
		}
		return null;
	}
	
	/**
	 * Counts blocks back from the file end, block 0 being the last BLOCK_SIZE bytes. For a
	 * 25000-byte file and block 1, offset is 15000 and blockStart 5000, so 10512 bytes are read
	 * from 4744 and both ends are widened to whole lines. It returns an empty string when the
	 * block lies wholly before the start of the file or the block number is negative.
	 */
	public String readBlock(int block) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(databaseFile,"r");
			final int tracerouteSize = 256;
			long raflen = raf.length();
			long offset = raflen-(block*BLOCK_SIZE);
			if(offset <= 0 || offset > raflen) return "";
			int startTrSize = (int)Math.min(tracerouteSize,raflen-offset);
			long blockStart = Math.max(0,offset-BLOCK_SIZE);
			int startSize = (int)Math.min(tracerouteSize,blockStart);
			// read a little before and after the block so it can be widened to whole lines
			int bufSize = startSize;
			bufSize += (int)(offset-blockStart) + startTrSize;
			byte buf[] = new byte[bufSize];
			raf.seek(blockStart-startSize);
			raf.readFully(buf);
			int start = startSize;
			while(start > 0) { if(buf[start] == '\n') break; start--; }
			start +=  (buf[start] == '\n' ? 1 : 0);
			int end = startSize + (int)(offset-blockStart);
			while(end < buf.length) { if(buf[end] == '\n') break; end++; }
			end += (end < buf.length && buf[end] == '\n' ? 1 : 0);
			return new String(buf,0,start,end-start);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try { raf.close(); } catch(Exception ignored) {}
		}
		return "";
	}
	
	/**
	 * Returns the last lastBytes bytes, the whole file when it is shorter, or an empty string on
	 * error.
	 */
	public String readTail(int lastBytes) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(databaseFile,"r");
			raf.seek(Math.max(0,raf.length()-lastBytes));
			byte buf[] = new byte[(int)Math.min(lastBytes,raf.length()-raf.getFilePointer())];
			raf.readFully(buf);
			return MiscUtil.bytesToString(buf);
		}
		catch(Exception ex) {
		}
		finally {
			try { raf.close(); } catch(Exception ignored) {}
		}
		return "";
	}
	public long getFileSize() { return Math.max(0,databaseFile.length()); }
	private TraceRoute[] toRouteArray(Vector vector) {
		TraceRoute array[] = new TraceRoute[vector.size()];
		for(int i=0;i<array.length;i++) array[i] = (TraceRoute)vector.elementAt(i);
		return array;
	}
	
	public int getBlockCount() {
		long len = databaseFile.length();
		// Ceiling division: a 25000-byte file has 3 blocks, numbered 0 to 2 for readBlock.
		return (len > 0 ? (int)((len + (BLOCK_SIZE-1))/BLOCK_SIZE) : 0);
	}
	
	/**
	 * Picks the month file by startTime, reads the int length at pointer and then that many bytes;
	 * returns null when the length runs past the file end or on any error.
	 */
	public byte[] readRecord(long startTime,int pointer) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(fileForDate(startTime),"r");
			raf.seek(pointer);
			int length = raf.readInt();
			if(pointer + length > raf.length()) return null;
			byte buf[] = new byte[length];
			raf.readFully(buf);
			return buf;
		}
		catch(Exception ex) {
		}
		finally {
			try { raf.close(); } catch(Exception ignored) {}
		}
		return null;
	}
	

	/**
	 * Writes a 4-byte length and the data at the end of the month file under the shared lock,
	 * returning the offset of the length prefix, or -1 on failure.
	 */
	private int appendRecord(long startTime,byte data[]) {
		synchronized(writeLock) {
			int pointer = -1;
			RandomAccessFile raf = null;
			try {
				File file = fileForDate(startTime);
				FileStore.prepareFile(file);
				raf = new RandomAccessFile(file,"rw");
				raf.seek(raf.length());
				pointer = (int)raf.getFilePointer();
				raf.writeInt(data.length);
				raf.write(data);
			}
			catch(Exception ex) {
				pointer = -1;
			}
			finally {
				try { raf.close(); } catch(Exception ignored) {}
			}
			return pointer;
		}
	}
	
	/**
	 * Uses the default time zone; the year is getYear plus 1900 and the month is zero-padded, so
	 * month index 2 becomes 03 in the template.
	 */
	private static File fileForDate(long startTime) {
		Date date = new Date(startTime);
		String str = (date.getYear() + 1900)+""+MiscUtil.padZeros(date.getMonth()+1,2);
		return new File(MiscUtil.replaceAll(detailTemplate.toString(),"YYYYMM",str));
	}

	/**
	 * Prints a series of fixed millisecond timestamps as labelled Date strings, then exits the VM.
	 */
	public static void main(String arg[]) {
		long a = 1274808448390L;
		System.out.println("start="+new Date(a));
		a = 1293034636019L;
		System.out.println("end="+new Date(a));
		System.out.println("");
		System.out.println("");
		System.out.println("");
		a = 1280201219515L;
		System.out.println("!NOK="+new Date(a));
		a = 1280201235703L;
		System.out.println("!NOK="+new Date(a));
		System.out.println("");
		a = 1289673237546L;
		System.out.println("!NOK="+new Date(a));
		System.out.println("");
		a = 1275114480734L;
		System.out.println("!NOK="+new Date(a));
		System.out.println("");
		a = 1279634504406L;
		System.out.println("OK="+new Date(a));
		System.out.println("");
		a = 1284661084093L;
		System.out.println("OK="+new Date(a));
		System.exit(0);
	}
}

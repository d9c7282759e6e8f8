/*
 * Turns metafile records into a display list of drawable objects and paints that list. The caller
 * passes each record to add with its function id and size in words. add picks a parser, which
 * reads the parameters and updates the shared drawing state: current position, window origin and
 * extent, pen, fill and text colors, fill mode and the handle table m_metaObjects. Parsers append
 * WPolygon, WMFLine, WMFRectangle, WMFText, WFont and WColor entries to m_objectList, and
 * paintComponents later walks that list in order. Coordinates are mapped through getX and getY
 * into the place header's width and height, so window origin and extent records must be parsed
 * before drawing records.
 */
package com.pelvetro.io.wmf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

public class WMFItems {

	private WMF m_wmf;
	
	/**
	 * Number of records passed to add, counted even when parsing fails.
	 */
	int count = 0;
	
	private Graphics m_paintGraphics;
	private Dimension m_paintDimension;
	
	/**
	 * Display list in record order; it holds entries of mixed types, and paintComponents draws
	 * only those that are WMFObject.
	 */
	private Vector m_objectList;
	/**
	 * Handle table sized from the header's object count. Create records take the lowest slot whose
	 * type is -1, while selectObject and parseDeleteObject address a slot by the index given in
	 * the record.
	 */
	private transient MetaObject[] m_metaObjects;
	
	/**
	 * Static, so every WMFItems instance shares it. Selecting a pen sets it true only for pen
	 * style 5, and while it is true no lines, polylines or polygon outlines are added to the list.
	 */
	private static boolean bDrawObject = true;
	
	
	/**
	 * m_fg* is the pen color from the selected pen; m_fc* below is the fill color from the
	 * selected brush.
	 */
	private transient int m_fgR, m_fgG, m_fgB, m_bgR, m_bgG, m_bgB;
	private transient int m_fcR, m_fcG, m_fcB;
	/**
	 * Last color emitted as a WColor entry; the set*Color methods compare against it so the same
	 * color is not emitted twice in a row.
	 */
	private transient int m_R , m_G , m_B ;
	/**
	 * Text color from the last text-color record, emitted only when text is created.
	 */
	private transient int m_tR, m_tG, m_tB;
	
	/**
	 * Current position in raw record coordinates, set by moveTo and drawTo and mapped only when a
	 * line is built.
	 */
	private transient int posx;
	private transient int posy;
	/**
	 * Window origin and extent in record coordinates, set by windowOrg and windowExt.
	 */
	private int winOrgx, winOrgy, winExtx, winExty;
	/**
	 * Margins from the constructor, subtracted on both sides of the window in getX and getY.
	 */
	int m_extrax;
	int m_extray;
	
	/**
	 * True while a hatched brush is selected; parseBKMode then copies the new background mode into
	 * bgmode.
	 */
	private transient boolean hatchbrush;
	/**
	 * 1 means shapes are filled with the fill color; 0 means they are not.
	 */
	private transient int bgmode = 1;
	/**
	 * Background mode from parseBKMode: record mode 1 gives 0, mode 2 gives 1, and any other value
	 * leaves it unchanged.
	 */
	private transient int bkmode = 0;
	
	/**
	 * Result of the current add call; parsers may clear it.
	 */
	private boolean bKeep;
		
	public WMFItems(WMF wmf, int ex, int ey)
	{		
		m_extrax = ex;
		m_extray = ey;
		
		m_wmf = wmf;
		initialise();
	}
	
	/**
	 * Parses one record and adds the resulting objects
	 * to the vector of objects.
	 * 
	 * @param function Record function id ( windows.h )
	 * @param in inputstream of wmf file
	 * @param size size of object in words
	 * @return whether the record should be kept
	 */
	public boolean add(int function, WMFInputStream in, int size) {
		count++;
		// Reset for each record. Polygon and polyline parsers overwrite it, and ids 259 and 262
		// clear it without reading anything.
		bKeep = true;
		try {
			int bytesRead = 0;
			// Each parser returns the number of parameter bytes it consumed; an id with no branch
			// consumes nothing.
			if ( function == 247 ) {
				bytesRead = parseCreatePallet(in);
			} else if ( function == 258 ) {
				bytesRead = parseBKMode(in);
			} else if ( function == 259 ) {
				bKeep = false;
			} else if ( function == 262 ) {
				bKeep = false;
			} else if ( function == 301 ) {
				bytesRead = selectObject(in);
			} else if ( function == 496 ) {
				bytesRead = parseDeleteObject(in);
			} else if ( function == 521 ) {
				bytesRead = setTextColor(in);
			} else if ( function == 523 ) {
				bytesRead = windowOrg(in);
			} else if ( function == 524 ) {
				bytesRead = windowExt(in);
			} else if ( function == 531 ) {
				bytesRead = drawTo(in);  
			} else if ( function == 532 ) {
				bytesRead = moveTo(in);
			} else if ( function == 762 ) {
				bytesRead = parseCreatePen(in);
			} else if ( function == 763 ) {
				bytesRead = fontIndirect(in);
			} else if ( function == 764 ) {
				bytesRead = parseCreateBrush(in);
			} else if ( function == 804 ) {
				bytesRead = parsePolygon(in);
			} else if ( function == 805 ) {
				bytesRead = parsePolyLine(in);
			} else if ( function == 1055 ) {
				bytesRead = parseRectangle(in);
			} else if ( function == 1336 ) {
				bytesRead = createPolyPoly(in);
			} else if ( function == 2610 ) {
				bytesRead = createTextOut(in);
			} 
			// size is in 16-bit words, so the unread rest is size * 2 minus the bytes consumed,
			// and skipping it leaves the stream at the next record. For example, size 5 with
			// drawTo consuming 4 bytes skips 6, and an unhandled id skips all 10.
			if ( (size * 2 - bytesRead) != 0) {
				in.skip(size * 2 - bytesRead);
			}
		}catch (Exception e) {
			System.out.println("Exception in parse " + e);
		}
		return bKeep;
	}
		
	/**
	 * Appends one fixed color and a fixed set of horizontal lines whose coordinates are not passed
	 * through getX or getY.
	 */
	public void addFix() {
		WColor color = WColor.getColor(168,214,190);
		color.addToList(m_objectList);
		m_objectList.addElement(new WMFLine(5463,796,5535,796));
		m_objectList.addElement(new WMFLine(5559,796,6884,796));
		
		m_objectList.addElement(new WMFLine(9128,938,9538,938));
		m_objectList.addElement(new WMFLine(10396,938,10469,938));
		m_objectList.addElement(new WMFLine(10502,938,10836,938));
		m_objectList.addElement(new WMFLine(10892,938,11093,938));
		m_objectList.addElement(new WMFLine(11137,938,11254,938));				
		m_objectList.addElement(new WMFLine(11284,938,15760,938));
		
		m_objectList.addElement(new WMFLine(9116,1336,14409,1336));
		m_objectList.addElement(new WMFLine(14516,1336,14632,1336));
		m_objectList.addElement(new WMFLine(14903,1336,15026,1336));
	}
	
		
	/**
	 * Reads the polygon count, then each polygon's point count, then all points in order, mapping
	 * every point. A filled WPolygon is added only when bgmode is 1, and bKeep ends up reflecting
	 * the last polygon alone.
	 */
	private int createPolyPoly(WMFInputStream in) throws IOException {	
		int bytesRead = 0;
		int part = in.readWord();
		bytesRead += 2;
		int partArray[] = new int[part];
		for (int i=0;i<part ;i++ ) {
			partArray[i] = in.readWord();
			bytesRead += 2;
		}
		for (int i=0; i< part; i++ ) {
			int total = partArray[i];
			int x[] = new int[total + 1];
			int y[] = new int[total + 1];
			
			for (int j=0;j<total ;j++ ) {
				int xx = in.readShortInt();
				int yy = in.readShortInt();
				bytesRead += 4;
				x[j] = getX(xx);
				y[j] = getY(yy);
			}	
			x[total] = x[0];
			y[total] = y[0];
			Polygon polygon = new Polygon(x,y,total);
			bKeep = false;
			if(bgmode == 1) {
				setFillColor();
				// The fill color is set before the filled polygon and the pen color after it, so
				// later lines are not drawn in the fill color.
				WPolygon polygonObj = new WPolygon(polygon);
				polygonObj.m_filled = true;
				polygonObj.m_closed = true;
				m_objectList.addElement(polygonObj);
				setFGColor();
				bKeep = true;
			}
			if (!bDrawObject) {
				m_objectList.addElement(polygon);
			}		
		}
		return bytesRead;
	}
	
	private int createTextOut(WMFInputStream in) throws IOException {
		int bytesRead = 0;
		// The reference point comes y first, then x.
		int yy = in.readShortInt();
		int xx = in.readShortInt();
		int strlen = in.readWord();
		bytesRead += 6;
		int pt = in.readWord();
		bytesRead += 2;
		// A nonzero options word means eight more bytes follow before the string; they are read
		// and ignored.
		if (pt != 0) {
			in.readDWord();
			in.readDWord();
			bytesRead += 8;
		}		
		String string = "";
		char nxt = '0';
		// Reads at most strlen bytes and stops at the first zero byte, turning each byte directly
		// into one char. Padding after an odd length is left to the skip in add.
		for (int i=0;i<strlen && nxt != 0;i++ ) {
			nxt = (char)in.read();
			bytesRead++;
			if (nxt != 0) {
				string += nxt;
			}
		}				
		// Emits the text color only if it differs from the last color in the list.
		setTextColor();
		WMFText text = new WMFText(getX(xx), getY(yy), string);
		m_objectList.addElement(text);
		return bytesRead;
	}

	/**
	 * Prints counts of polygons, lines, colors and fonts in the display list; other entries are
	 * not counted.
	 */
	public void displaySummary() {
		int poly = 0;
		int lines = 0;
		int colour = 0;
		int font = 0;
		for (int i=0; i<m_objectList.size(); i++) {		
			Object obj = m_objectList.elementAt(i);
			if ( obj instanceof WPolygon ) {
				poly++;
			} 
			if ( obj instanceof WMFLine ) {
				lines++;
			}
			if ( obj instanceof WColor ) {
				colour++;
			}
			if ( obj instanceof WFont ) {
				font++;
			}			
		}		
		System.out.println("Polygons : " + poly);
		System.out.println("Lines : " + lines);
		System.out.println("Color : " + colour);
		System.out.println("Font : " + font);
	}
			
	/**
	 * Builds a line from the current position to the record's point, mapping both ends. The line
	 * is kept only while bDrawObject is false, but the position moves either way.
	 */
	private int drawTo(WMFInputStream in) throws IOException 
	{
		int y = in.readShortInt();
		int x = in.readShortInt();
		WMFLine wmfline = new WMFLine(getX(posx), getY(posy), getX(x), getY(y));
		if (!bDrawObject) {
			m_objectList.addElement(wmfline);
		}
		posx = x;
		posy = y;		
		return 4;
	}

	/**
	 * Stores a font as type 5 in the first free slot, with size, style and angle. It returns 18
	 * plus the face-name bytes even when no slot is free, so add skips only what remains.
	 */
	private int fontIndirect(WMFInputStream in) throws IOException
	{
		int bytesRead = 0;
		// Fields in order: height, an ignored width, escapement kept as angle, an ignored
		// orientation, weight, an italic byte, one ignored byte, four ignored bytes, and a family
		// word whose low byte is kept.
		int fontsize = in.readShortInt();
		in.readShortInt();
		int angle = in.readWord();
		in.readShortInt();
		int bold = in.readWord();			   			
		int italic = in.read();
		in.read();
		in.readDWord();
		int family = in.readWord();
		family %= 0x100;
		bytesRead += 18;
		int len = 0;
		
		String face = "";
		int b;
		// Reads up to 64 bytes including the terminating zero; the name is used only by the
		// substring tests below.
		do {
			b = in.read();
			face = face + (char)b;
			len++;
		}while (b != 0 && len < 64);
		
		face = face.toUpperCase();
		bytesRead += len;
		// A zero height falls back to 12, and a negative height is made positive.
		if (fontsize == 0) fontsize = 12;
		if (fontsize < 0) {
			fontsize = -fontsize;
		}
		
		// A weight above 400 adds 1 and any nonzero italic adds 2, so weight 700 with italic 1
		// gives style 3.
		int style = 0;
		if (bold > 400) style = 1;
		if (italic != 0) italic = 2;
		style += italic;

		// Bits 0x30 of the family pick the face directly; the face name decides only when both
		// bits are clear.
		int boldfamily = family & 0x30;
		if (boldfamily == 0x30) face = "Courier";
		if (boldfamily == 0x10) face = "TimesRoman";
		if (boldfamily == 0x20) face = "Helvetica";
		
		if (boldfamily == 0) {
			if ( face.indexOf("TIMES") != -1 || face.indexOf("ROMAN") != -1 )
				face = "TimesRoman";
			else if ( face.indexOf("COURIER") != -1 )
				face = "Courier" ;
			else face = "'Helvetica";
		}
		int index = 0;
		while (index < m_metaObjects.length && m_metaObjects[index].type != -1) {
			index++;
		}		
		if (index < m_metaObjects.length) {
			MetaObject fobj = m_metaObjects[index];
			fobj.type = 5;
			fobj.data1 = fontsize;
			fobj.data2 = style;
			fobj.data3 = angle;
			fobj.fontname = face;
		}  	
		return  bytesRead;
	}
		
	/**
	 * Subtracts the window origin and left margin, then scales by the header width over the window
	 * extent minus both margins, all in integer math. Example: origin 0, margin 0, extent 1000,
	 * width 500 and x 200 give 100. windowExt must first set an extent other than 2 * m_extrax, or
	 * the division throws.
	 */
	public int getX(int x) 
	{	
		return (x - winOrgx - m_extrax) * m_wmf.getPlaceHeader().getWidth() / (winExtx - m_extrax - m_extrax);
	}

	/**
	 * Same mapping vertically, using the window's y origin and extent, m_extray and the header
	 * height.
	 */
	public int getY(int y) 
	{ 
		return (y - winOrgy - m_extray) * m_wmf.getPlaceHeader().getHeight() / (winExty - m_extray - m_extray); 
	}
			   
	/**
	 * Runs from the constructor after m_wmf is set, because the table size comes from its header;
	 * the list grows 100 entries at a time.
	 */
	private void initialise()
	{
		m_objectList = new Vector(100,100);
		m_metaObjects = new MetaObject[m_wmf.getHeader().numObjects];
		for (int i=0;i<m_metaObjects.length ;i++ ) {
			m_metaObjects[i] = new MetaObject();
		}
	}

	/**
	 * Sets the current position only; nothing is added to the list.
	 */
	private int moveTo(WMFInputStream in) throws IOException
	{
		posy = in.readShortInt();
		posx = in.readShortInt();		
		return 4;
	}

	/**
	 * Paints every object in the list that falls
	 * within the clip.
	 */
	void paintComponents(Graphics g, Rectangle clip, double scale)
	{
		// A null list paints nothing.
		int total = (m_objectList != null ? m_objectList.size() : 0);
		for (int i=0;i<total;i++ ) {
			Object obj = m_objectList.elementAt(i);		
			if (obj instanceof WMFObject) {
				WMFObject wobj = (WMFObject)obj;
				// Each object decides from its own bounds and the scale whether it is painted.
				if ( wobj.shouldPaint(clip, scale) )
					wobj.paint(g, clip, scale);
			} else if ( obj instanceof Polygon ) {
				// raw polygons are not painted
			}
		}
	}

	private int parseBKMode(WMFInputStream in) throws IOException
	{
		int bytesRead = 0;
		int mode = in.readWord();
		if( mode == 1 ) {
			bkmode = 0;
		} else if( mode == 2 ) { 
			bkmode = 1;
		}
		// While a hatched brush is selected, the fill mode follows the background mode at once.
		if( hatchbrush ) {
			bgmode = bkmode;
		}
		bytesRead = 2;		
		return bytesRead;
	}

	/**
	 * Stores a brush in the first free slot: a style word, red, green, blue, one pad byte and a
	 * hatch word, eight bytes in all. With no free slot it reads nothing and returns 0, so add
	 * skips the whole record.
	 */
	private int parseCreateBrush(WMFInputStream in) throws IOException
	{
		int bytesRead = 0;
		int numObjects  = m_wmf.getHeader().numObjects;
		int index = 0;
		while (index < numObjects && m_metaObjects[index].type != -1 ) {
			index++;
		}				
		if (index < numObjects) {
			m_metaObjects[index].type = 0x1;
			m_metaObjects[index].data1 = in.readWord(); 
			m_metaObjects[index].red = in.read();
			m_metaObjects[index].green = in.read();
			m_metaObjects[index].blue = in.read();
			in.read();				
			m_metaObjects[index].data2 = in.readWord(); 										
			// Styles above 2 are stored as white.
			if ( m_metaObjects[index].data1 > 2 )
			{
				m_metaObjects[index].red		= 255;
				m_metaObjects[index].green		= 255;
				m_metaObjects[index].blue		= 255;								
			}									
			bytesRead = 8;
		}
		return bytesRead;
	}

	/**
	 * Reads no parameters and returns 0, so add skips the record. It still marks a slot as type 6,
	 * so later slot numbers match the indices that records use.
	 */
	public int parseCreatePallet(WMFInputStream in) 
	{
		int index = 0;
		while ( index < m_metaObjects.length && m_metaObjects[index].type != -1 ) {
			index++;
		}		
		if (index < m_metaObjects.length) {
			m_metaObjects[index].type = 0x6;
		}
		return 0;
	}

	/**
	 * Stores a pen as type 2: a style word, four skipped bytes, then red, green and blue. The
	 * fourth color byte is left for add to skip.
	 */
	private int parseCreatePen(WMFInputStream in) throws IOException
	{
		int bytesRead = 0;
		int numObjects  = m_wmf.getHeader().numObjects;		
		int index = 0;
		while ( index < numObjects && m_metaObjects[index].type != -1 ) {
			index++;
		}
				
		if (index < numObjects) {
			m_metaObjects[index].type = 0x2;
			m_metaObjects[index].data1 = in.readWord(); 
			in.readDWord(); 
			m_metaObjects[index].red			= in.read();
			m_metaObjects[index].green		    = in.read();
			m_metaObjects[index].blue		    = in.read();
			bytesRead = 9;
		}
		return  bytesRead;
	}
		
				
	/**
	 * Frees the slot named by the record by setting its type to -1, so the next create record
	 * reuses it; an index beyond the table is ignored.
	 */
	private int parseDeleteObject(WMFInputStream in) throws IOException
	{
		int bytesRead = 2;
		int index =  in.readWord();
		if (index < m_metaObjects.length) {
			if (m_metaObjects[index].type != -1) {
				m_metaObjects[index].type = -1;
			}	
		}
		bytesRead += 2;
		return  bytesRead;
	}

	/**
	 * Reads a point count and that many points, mapping each, and repeats the first point at the
	 * end so the polygon is closed.
	 */
	private int parsePolygon(WMFInputStream in) throws IOException
	{
		int bytesRead = 0;
		int total = in.readWord();
		bytesRead += 2;
		int x[] = new int[total+1];
		int y[] = new int[total+1];
		for (int i=0;i<total ;i++ ) {
			int xx = in.readShortInt();
			int yy = in.readShortInt();
			bytesRead += 4;
			x[i] = getX(xx);
			y[i] = getY(yy);
		}
		x[total] = x[0];
		y[total] = y[0];
		Polygon polygon = new Polygon(x,y,total + 1);
		WPolygon polygonObj = new WPolygon(polygon);
		polygonObj.m_closed = true;
		bKeep = false;
		// A filled copy is added only in fill mode and only when none of the three fixed test
		// points lies inside the polygon; bKeep is true only in that case.
		if(bgmode == 1) {
			setFillColor();
			boolean big = polygon.contains(1,1);
			boolean big2 = polygon.contains(0x3D92, 0x1eca);
			boolean big3 = polygon.contains(100, 0x1eca);
			if ( (!big) && (!big2) && (!big3) ) {
				WPolygon newObj = new WPolygon(polygon);
				newObj.m_filled = true;
				newObj.m_closed = true;
				m_objectList.addElement(newObj);
				bKeep = true;
			}
			setFGColor();
		}
		// The outline is added only while bDrawObject is false.
		if (!bDrawObject) {
			m_objectList.addElement(polygonObj);
		}
		return bytesRead;
	}		
	
	/**
	 * Builds an open polyline from a point count and mapped points. It is added only while
	 * bDrawObject is false, and the record is never kept.
	 */
	private int parsePolyLine(WMFInputStream in) throws IOException
	{
		bKeep = false;
		int bytesRead = 0;
		int total = in.readWord();
		bytesRead += 2;
		Polygon polygon = new Polygon();
		for (int i=0;i<total ;i++ ) {
			int xx = in.readShortInt();
			int yy = in.readShortInt();
			bytesRead += 4;
			polygon.addPoint(getX(xx), getY(yy));
		}
		WPolygon polygonObj = new WPolygon(polygon);
		polygonObj.m_closed = false;
		if (!bDrawObject) {
			m_objectList.addElement(polygonObj);
		}
		return bytesRead;
	}
	
		
	/**
	 * Reads two coordinates and adds a 1-by-1 WMFRectangle at the mapped point, filled in fill
	 * mode. It returns 4, so add skips the rest of the record.
	 */
	private int parseRectangle(WMFInputStream in) throws IOException
	{
		int bytesRead = 0;
		int x = in.readShortInt();
		int y = in.readShortInt();		
		WMFRectangle wmfrect = new WMFRectangle();
		wmfrect.x = getX(x); 
		wmfrect.y = getY(y);
		wmfrect.width = 1; 
		wmfrect.height = 1; 
		
		if (bgmode == 1) {
			setFillColor();
			wmfrect.filled = true;
		}
		m_objectList.addElement(wmfrect);
		// The pen color is emitted again after the rectangle, so later lines are not drawn in the
		// fill color.
		setFGColor();
		bytesRead = 4;
		return bytesRead;
	}

	private void readBytes(WMFInputStream in, int total) throws IOException
	{
		for (int i=0;i<total ;i++ ) {
			in.read();
		}
	}

	/**
	 * Applies the slot named by the record to the drawing state and always returns 2. An
	 * out-of-range or free slot only prints an error.
	 */
	private int selectObject(WMFInputStream in) throws IOException
	{
		int bytesRead = 0;
		int objId = in.readWord();
		bytesRead += 2;
		if (objId < m_metaObjects.length && m_metaObjects[objId].type != -1) {
			MetaObject obj = m_metaObjects[objId];
			int type = obj.type;
			if (type == 0x1) {
				hatchbrush = false;
				// Style 0 fills with the brush color and style 1 turns fill off. Style 2 (hatched)
				// makes fill follow the background mode and copies the background color into the
				// pen color. Other styles turn fill on without changing the fill color.
				switch(obj.data1)
				{
				case 0:	
					bgmode = 1; 
					m_fcR		= obj.red;
					m_fcG		= obj.green;
					m_fcB		= obj.blue;															
					break;
				case 1: 
					bgmode = 0;		
					break;
				case 2: 
					bgmode    = bkmode;
					m_fgR     = m_bgR;
					m_fgG     = m_bgG;
					m_fgB     = m_bgB;					
					hatchbrush = true;
					break;
				default:
					bgmode = 1;
					break;
				}
			} 
			if ( type == 0x2 ) {
				// Pen style 5 sets the static bDrawObject, which stops lines and outlines from
				// being added; every other style allows them.
				if (obj.data1 == 5) { 
					bDrawObject = true;
				} else { 
					bDrawObject = false;
				}	
				m_fgR = obj.red;
				m_fgG = obj.green;
				m_fgB = obj.blue;				
				setFGColor();				
			}
			if ( type == 0x3 || type == 0x4 ) {
				bgmode = 1;
				m_fcR = obj.red;
				m_fcG = obj.green;
				m_fcB = obj.blue;
			}
			// A selected font becomes a WFont entry at that point in the list.
			if ( type == 0x5 ) {
				setFont(obj.fontname, obj.data1,  obj.data2, obj.data3);
			}
		} else {
			System.out.println("SelectObject Error " + objId);
		}		
		return bytesRead;
	}
		
	/**
	 * Emits the pen color only when it differs from the last emitted color, then records it as
	 * current; setFillColor and setTextColor below do the same for their colors.
	 */
	private void setFGColor() 
	{
		if (m_R != m_fgR || m_G != m_fgG || m_B != m_fgB) {
			m_R = m_fgR;
			m_G = m_fgG;
			m_B = m_fgB;
			WColor.getColor(m_R, m_G, m_B).addToList(m_objectList);		
		}
	}
	
	private void setFillColor() 
	{
		if (m_R != m_fcR || m_G != m_fcG || m_B != m_fcB) {
			m_R = m_fcR;
			m_G = m_fcG;
			m_B = m_fcB;
			WColor.getColor(m_R, m_G, m_B).addToList(m_objectList);		
		}
	}
		
	/**
	 * Passing size plus winOrgy to getY cancels the origin: with m_extray 0, height 500 and extent
	 * 1000, size 12 becomes 6. The result is made positive, and angle is not stored.
	 */
	private void setFont(String name, int size, int style, int angle) 
	{	
		WFont font = new WFont();
		font.name = name;
		font.size = getY(size + winOrgy);
		if (font.size < 0) {
			font.size = -font.size;
		}
		font.style = style;					
		m_objectList.addElement(font);		
	}
		
	private void setTextColor() 
	{
		if (m_R != m_tR || m_G != m_tG || m_B != m_tB) {
			m_R = m_tR;
			m_G = m_tG;
			m_B = m_tB;
			WColor.getColor(m_R, m_G, m_B).addToList(m_objectList);		
		}
	}
	
	/**
	 * Stores the text color and skips its fourth byte; the color reaches the list only when text
	 * is next created.
	 */
	private int setTextColor(WMFInputStream in) throws IOException
	{
		m_tR = in.read();
		m_tG = in.read();
		m_tB = in.read();
		in.read();		
		return 4;
	}
	
	/**
	 * Extent and origin are read y first, then x, in record order.
	 */
	private int windowExt(WMFInputStream in) throws IOException 
	{ 
		winExty = in.readShortInt(); 
		winExtx = in.readShortInt(); 
		return 4;
	}
	
	private int windowOrg(WMFInputStream in) throws IOException
	{
		winOrgy = in.readShortInt(); 
		winOrgx = in.readShortInt(); 
		return 4;
	}
}

/*
 * Keeps a log of ping replies in binary files, one per local calendar day, under a "pingdb"
 * directory, and searches those files by time range plus either a numeric id or a search
 * expression. add sends each reply through getCurrentDB, which caches one DBFile in a static field
 * and replaces it once the clock passes that file's day range, then appends a fixed-length record.
 * Each file starts with a length-prefixed header holding version, record length and the day's low
 * and high millisecond bounds, followed by back-to-back 68-byte records. Searches collect the day
 * files that exist between start and end, scan each one in turn, and return the combined matches
 * newest first.
 */
package torberel;

import com.pelvetro.io.FileStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Vector;

public class DBPing
{
   public final static String DB_RTT = "rtt";
   public final static String DB_IP_TO = "ipto";
   public final static String DB_IP_RESP = "ipresp";
   public final static String DB_ERR = "err";
   public final static String DB_PROT = "prot";
   public final static String DB_PORT = "port";
   public final static String DB_SENT_TTL = "sent_ttl";
   
   /**
    * Length of one file's range in milliseconds: 1000*60*60*24 = 86,400,000, so each file covers
    * midnight up to midnight plus this amount.
    */
   private static long DAY = 1000*60*60*24;
   /**
    * Day file currently being appended to; it is read and replaced only inside the synchronized
    * getCurrentDB.
    */
   private static DBFile curr = null;
   
   /**
    * Any failure, including a file that cannot be opened, is swallowed, so a reply that cannot be
    * stored is lost and the caller is never told.
    */
   public static void add( final PingReply pr, final int id )
   {
      try
      {
         getCurrentDB().add( pr, id );
      }
      catch( final Exception e )
      {
      }
   }
   
   private static synchronized DBFile getCurrentDB() throws IOException
   {
      // A new DBFile is built when none is cached or when the current time has left the cached
      // file's half-open range, which rolls writing over to the next day's file; creation is
      // requested so a missing file gets its header written.
      if( ( curr == null ) || ( !curr.couldContain( System.currentTimeMillis() ) ) )
      {
         curr = DBPing.getDBFileFor( System.currentTimeMillis(), true );
      }
      return( curr );
   }

   /**
    * Returns null when no day file exists in the range or an exception escapes; otherwise an
    * array, possibly empty, of records whose time lies in [start, end] and that pass the
    * expression, or all such records when the expression is null.
    */
   public static PingDBRecord[] search( final long start, final long end, final String searchExpression )
   {
      try
      {
         // Files come back newest day first, and add reverses each file's records, so the combined
         // result runs from newest to oldest.
         final DBFile[] dbs = getDBFilesFor( start, end );
         if( dbs == null )
         {
            return( null );
         }
         
         final Vector v = new Vector();
         for( int i = 0; i < dbs.length; i++ )
         {
            final PingDBRecord[] recs = dbs[ i ].getByAdv( start, end, searchExpression );
            // A file whose scan fails yields null and is skipped, so one unreadable day does not
            // cancel the whole search.
            if( recs != null )
            {
               DBPing.add( v, recs );
            }
         }
         
         return( (PingDBRecord[])UiUtil.toArray( v, PingDBRecord.class ) );
      }
      catch( final Exception e )
      {
         return( null );
      }
   }
   
   /**
    * Same flow as the expression search, but each file filters on the record id first and only
    * then on time.
    */
   public static PingDBRecord[] search( final long start, final long end, final int id )
   {
      try
      {
         final DBFile[] dbs = getDBFilesFor( start, end );
         if( dbs == null )
         {
            return( null );
         }
         
         final Vector v = new Vector();
         for( int i = 0; i < dbs.length; i++ )
         {
            final PingDBRecord[] recs = dbs[ i ].getById( start, end, id );
            if( recs != null )
            {
               DBPing.add( v, recs );
            }
         }
         
         return( (PingDBRecord[])UiUtil.toArray( v, PingDBRecord.class ) );
      }
      catch( final Exception e )
      {
         return( null );
      }
   }
   
   /**
    * Records in a file are in append order, each stamped with the clock at append time, so walking
    * the array backwards puts later records first.
    */
   private static void add( final Vector v, final PingDBRecord[] recs )
   {
      // the vector should end up in descending order
      for( int i = recs.length - 1; i >= 0; i-- )
      {
         v.add( recs[ i ] );
      }
   }
   
   /**
    * Prints every record with id 726 from the past 24 hours; a null result makes the loop throw
    * inside the try, which is swallowed and prints nothing.
    */
   public static void main( final String[] args )
   {
      try
      {
         final PingDBRecord[] recs = DBPing.search( System.currentTimeMillis() - DBPing.DAY, System.currentTimeMillis(), 726 );
         for( int i = 0; i < recs.length; i++ )
         {
            System.out.println( recs[ i ].toString() );
         }
      }
      catch( final Exception e )
      {
      }
   }

   /**
    * Returns null rather than an empty array when no file exists for any day the range touches.
    */
   private static DBFile[] getDBFilesFor( final long start, final long end ) throws IOException
   {
      // Truncates start to local midnight; setHours, setMinutes and setSeconds leave the
      // milliseconds, so the modulo step strips them, e.g. 14:23:05.250 becomes 00:00:00.250 and
      // then 00:00:00.000.
      Date d = new Date( start );
      d.setHours( 0 );
      d.setMinutes( 0 );
      d.setSeconds( 0 );
      long md = d.getTime();
      md = md - ( md  % 1000 );

      final Vector v = new Vector();
      
      long ptr = md;
      // walk day by day from the start's midnight, newest file first
      while( ptr < end )
      {
         final DBFile db = getDBFileFor( ptr, false );
         if( db != null )
         {
            // Inserting at index 0 reverses the day order, giving newest first.
            v.add( 0, db );
         }
         // The loop stops once a day's midnight reaches end, so a range ending exactly at a
         // midnight does not include the file that starts there.
         ptr += DBPing.DAY;
      }
      
      if( v.size() == 0 )
      {
         return( null );
      }
      
      return( (DBFile[])UiUtil.toArray( v, DBFile.class ) );
   }

   /**
    * With bCreate false a missing file gives null; with it true the DBFile constructor creates the
    * file and its header. The bounds passed are the day's midnight and midnight plus DAY, though
    * an existing file's header overrides them.
    */
   private static DBFile getDBFileFor( long time, final boolean bCreate ) throws IOException
   {
      final File f = DBPing.getFileFor( time );
      if( !bCreate && !f.exists() )
      {
         return( null );
      }
      
      Date d = new Date( time );
      d.setHours( 0 );
      d.setMinutes( 0 );
      d.setSeconds( 0 );
      long md = d.getTime();
      md = md - ( md  % 1000 );
      
      return( new DBFile( f, md, md + DBPing.DAY ) );
   }

   /**
    * The name is the two bounds in milliseconds joined by a dash, so both writing and searching
    * reach the same file just by computing the name from any time within that day.
    */
   private static File getFileFor( long time )
   {
      Date d = new Date( time );
      d.setHours( 0 );
      d.setMinutes( 0 );
      d.setSeconds( 0 );
      long md = d.getTime();
      md = md - ( md  % 1000 );

      return( new File( DBPing.getDBDir(), md + "-" + ( md + DBPing.DAY ) ) );
   }

   public static File getDBDir()
   {
      return( new File( Boot.saveDir(), "pingdb" ) );
   }

   /**
    * In-memory view of one day file; the fields mirror the header, and recordLen tells the scans
    * how far to skip past a record that does not match.
    */
   public static class DBFile
   {
      File f;
      int version = 1;
      int recordLen;
      long lLowTime;
      long lHighTime;
      
      public DBFile( File f, long lLowTime, long lHighTime ) throws IOException
      {
         this.f = f;
         recordLen = PingDBRecord.getSize();
         this.lLowTime = lLowTime;
         this.lHighTime = lHighTime;
         // When the file already exists, its header values replace the version, record length and
         // bounds set above; otherwise the values just set are what goes into the new header.
         if( this.f.exists() )
         {
            // read the existing files header
            final FileInputStream fis = new FileInputStream( this.f );
            try
            {
               DBFileHeader.read( this, fis );
            }
            finally
            {
               fis.close();
            }
         }
         else
         {
            // generate and write a new header.
            DBFileHeader.write( this );
         }
      }
      
      /**
       * Synchronized so appends through the same DBFile instance are serialized; the file is
       * opened in append mode for every record and closed again in finally.
       */
      public synchronized void add( final PingReply pr, final int id )
      {
         FileOutputStream fos = null;
         try
         {
            fos = new FileOutputStream( f, true );
            final byte[] b = PingDBRecord.toBytes( pr, id );
            fos.write( b );
         }
         catch( final Exception e )
         {
         }
         finally
         {
            try
            {
               fos.close();
            }
            catch( final Exception e )
            {
            }
         }
      }
      
      public PingDBRecord[] getByAdv( final long start, final long end, final String searchExpression )
      {
         try
         {
            final RandomAccessFile dos = new RandomAccessFile( f, "r" );
            try
            {
            
            // The first int is the header body length written by DBFileHeader.write, so skipping
            // that many bytes lands on the first record.
            dos.skipBytes( dos.readInt() ); // header len
            
            final Vector v = new Vector();
            
            // we want to now loop thru each entry, reading the time and matching it to the range
            // before reading the record itself.
            
            while( dos.getFilePointer() != dos.length() )
            {
               // Peeks at the time without moving the pointer, so a miss can skip the whole record
               // by recordLen and a hit can read it from its start.
               final long lTime = PingDBRecord.readTime( dos );
               // Both bounds are inclusive.
               if( ( lTime < start ) || ( lTime > end ) )
               {
                  dos.skipBytes( recordLen );
                  continue;
               }
               
               final PingDBRecord pdbr = PingDBRecord.read( dos );
               if( searchExpression == null )
               {
                  v.add( pdbr );
               }
               else if( SearchExpression.evaluate( searchExpression, pdbr ) )
               {
                  v.add( pdbr );
               }
            }
            
            return( (PingDBRecord[])UiUtil.toArray( v, PingDBRecord.class ) );
            }
            finally
            {
               dos.close();
            }
         }
         catch( final Exception e )
         {
            return( null );
         }
      }
      
      public PingDBRecord[] getById( final long start, final long end, final int id )
      {
         try
         {
            final RandomAccessFile dos = new RandomAccessFile( f, "r" );
            try
            {
            
            dos.skipBytes( dos.readInt() ); // header len
            
            final Vector v = new Vector();
            
            // we want to now loop thru each entry, reading the id and matching it
            // before reading the record itself.
            
            while( dos.getFilePointer() != dos.length() )
            {
               // readId leaves the pointer at the record start, so skipping recordLen moves
               // exactly to the next record.
               if( id != PingDBRecord.readId( dos ) )
               {
                  dos.skipBytes( recordLen );
                  continue;
               }
               
               final PingDBRecord pdbr = PingDBRecord.read( dos );
               // The time filter is applied only after the full record has been read, unlike
               // getByAdv, which checks time before reading.
               if( ( pdbr.lTime >= start ) && ( pdbr.lTime <= end ) )
               {
                  v.add( pdbr );
               }
            }
            
            return( (PingDBRecord[])UiUtil.toArray( v, PingDBRecord.class ) );
            }
            finally
            {
               dos.close();
            }
         }
         catch( final Exception e )
         {
            return( null );
         }
      }
      
      /**
       * Dumps every record to standard output through a stream; read returns null at end of file,
       * which ends the loop.
       */
      public void readAll() throws IOException
      {
         final DataInputStream dis = new DataInputStream( new FileInputStream( f ) );
         dis.skip( dis.readInt() ); // skip main header
         PingDBRecord pdbr = null;
         while( ( pdbr = PingDBRecord.read( dis ) ) != null )
         {
            System.out.println( pdbr.toString() );
         }
      }
      
      public byte[] toIPBytes( final String ip )
      {
         return( null );
      }
      
      /**
       * The range is half-open: a time equal to lHighTime, the next midnight, belongs to the next
       * day's file.
       */
      public boolean couldContain( final long time )
      {
         if( ( time >= lLowTime ) && ( time <  lHighTime ) )
         {
            return( true );
         }
         return( false );
      }
   }

   static class DBFileHeader
   {
      private DBFileHeader(){}
      
      /**
       * The leading length is read and discarded because the fields are read in a fixed order; the
       * result is always true.
       */
      public static boolean read( final DBFile f, final FileInputStream fis ) throws IOException
      {
         final DataInputStream dis = new DataInputStream( fis );
         dis.readInt(); // skip the header length
         f.version = dis.readInt();
         f.recordLen = dis.readInt();
         f.lLowTime = dis.readLong();
         f.lHighTime = dis.readLong();
         return( true );
      }
      
      /**
       * Creates missing parent directories, then writes the header length followed by the header
       * body; the body is 4+4+8+8 = 24 bytes, so the file begins with the int 24 and then those 24
       * bytes.
       */
      public static void write( final DBFile f ) throws IOException
      {
         FileStore.makeParentDirs( f.f );
         final DataOutputStream dos = new DataOutputStream( new FileOutputStream( f.f ) );
         final byte[] b = DBFileHeader.makeHeader( f );
         dos.writeInt( b.length );
         dos.write( b );
         dos.close();
      }
      
      private static byte[] makeHeader( final DBFile f ) throws IOException
      {
         final ByteArrayOutputStream baos = new ByteArrayOutputStream();
         final DataOutputStream dos = new DataOutputStream( baos );

         dos.writeInt( f.version ); // db version
         dos.writeInt( f.recordLen ); // db record len
         dos.writeLong( f.lLowTime ); // low time
         dos.writeLong( f.lHighTime ); // high time
         
         return( baos.toByteArray() );
      }
   }

   /**
    * One decoded record; the field order matches toBytes and both read methods, and the field
    * sizes add up to getSize.
    */
   public static class PingDBRecord
   {
      public      int id;
      public     long lTime;
      public     long[] lIPTo = new long[ 2 ];
      public     long[] lIPReply = new long[ 2 ];
      public      int sent_ttl;
      public      int received_ttl;
      public      int retcode;
      public      int rtt;
      public      int prot;
      public      int port;
      
      static byte[] toBytes( final PingReply pr, final int id ) throws IOException
      {
         final ByteArrayOutputStream baos = new ByteArrayOutputStream();
         final DataOutputStream dos = new DataOutputStream( baos );
         dos.writeInt( id );
         // The stored time is the clock at append time, not a time taken from the reply.
         dos.writeLong( System.currentTimeMillis() );
         writeIP( pr.getRequest().getIP(), dos );
         writeIP( pr.getIP(), dos );
         dos.writeInt( pr.getRequest().getTTL() );
         dos.writeInt( pr.getTTL() );
         dos.writeInt( pr.getError() );
         dos.writeInt( pr.getMS() );
         dos.writeInt( pr.getRequest().getProtocol() );
         dos.writeInt( pr.getRequest().getPort() );
         return( baos.toByteArray() );
      }
      
      /**
       * Reads the leading id and seeks back, so the caller's pointer is unchanged.
       */
      public static int readId( final RandomAccessFile raf ) throws IOException
      {
         final long lPtr = raf.getFilePointer();
         final int id = raf.readInt();
         raf.seek( lPtr );
         return( id );
      }
      
      public static long readTime( final RandomAccessFile raf ) throws IOException
      {
         final long lPtr = raf.getFilePointer();
         // Skips the 4-byte id to reach the time long, then seeks back the same way as readId.
         raf.skipBytes( 4 );
         final long l = raf.readLong();
         raf.seek( lPtr );
         return( l );
      }
      
      /**
       * Any read error, including reaching end of file partway through a record, returns null
       * instead of throwing.
       */
      public static PingDBRecord read( final RandomAccessFile raf )
      {
         try
         {
            final PingDBRecord pr = new PingDBRecord();
            pr.id = raf.readInt();
            pr.lTime = raf.readLong();
            pr.lIPTo[ 0 ] = raf.readLong();
            pr.lIPTo[ 1 ] = raf.readLong();
            pr.lIPReply[ 0 ] = raf.readLong();
            pr.lIPReply[ 1 ] = raf.readLong();
            pr.sent_ttl = raf.readInt();
            pr.received_ttl = raf.readInt();
            pr.retcode = raf.readInt();
            pr.rtt = raf.readInt();
            pr.prot = raf.readInt();
            pr.port = raf.readInt();
            
            return( pr );
         }
         catch( final Exception e )
         {
            return( null );
         }
      }
      
      public static PingDBRecord read( final DataInputStream dis )
      {
         try
         {
            final PingDBRecord pr = new PingDBRecord();
            pr.id = dis.readInt();
            pr.lTime = dis.readLong();
            pr.lIPTo[ 0 ] = dis.readLong();
            pr.lIPTo[ 1 ] = dis.readLong();
            pr.lIPReply[ 0 ] = dis.readLong();
            pr.lIPReply[ 1 ] = dis.readLong();
            pr.sent_ttl = dis.readInt();
            pr.received_ttl = dis.readInt();
            pr.retcode = dis.readInt();
            pr.rtt = dis.readInt();
            pr.prot = dis.readInt();
            pr.port = dis.readInt();
            
            return( pr );
         }
         catch( final Exception e )
         {
            return( null );
         }
      }
      
      /**
       * An IPv4 address goes in the second long with the first left 0, IPv6 fills both longs, and
       * a string IP treats as neither is stored as two zeros.
       */
      private static void writeIP( final String sIP, final DataOutputStream dos ) throws IOException
      {
         final long[] ips = { 0, 0 };
         if( IP.isIP( sIP ) )
         {
            ips[ 1 ] = IP.toNum( sIP );
         }
         else if( IP.isV6( sIP ) )
         {
            final long[] l = IP.toNumV6( sIP );
            ips[ 0 ] = l[ 0 ];
            ips[ 1 ] = l[ 1 ];
         }
         dos.writeLong( ips[ 0 ] );
         dos.writeLong( ips[ 1 ] );
      }
      
      public PingDBRecord(){}

      // id + time + two IPs of two longs each + six ints
      public static int getSize()
      {
         // 4 (id) + 8 (time) + 4*8 (addresses) + 6*4 (ints) = 68; this must match the bytes
         // toBytes writes, or the skips in the scans land mid-record.
         return( 68 );
      }
      
      public String getIPResp()
      {
         return( toIP( lIPReply ) );
      }
      
      public String getIPTo()
      {
         return( toIP( lIPTo ) );
      }
      
      // as writeIP stores it: a v4 address in the low half alone
      private static String toIP( final long[] ips )
      {
         // Chooses the IPv4 form when the first long is 0 and the second fits in 32 bits; an
         // address stored as two zeros also takes this path.
         if( ips[ 0 ] == 0 && ips[ 1 ] >>> 32 == 0 )
         {
            return( IP.toIP( ips[ 1 ] ) );
         }
         // Otherwise the address is split into words by IP.toWords, joined as colon-separated hex
         // and passed to IP.toCompressedV6.
         final int[] words = IP.toWords( ips );
         String s = Integer.toHexString( words[ 0 ] );
         for( int i = 1; i < words.length; i++ )
         {
            s += ":" + Integer.toHexString( words[ i ] );
         }
         return( IP.toCompressedV6( s ) );
      }
      
      @Override
      public String toString()
      {
         // Builds a tab-separated line in field order, with the time in the default locale's
         // format.
         return( id + "\t" + new Date( lTime ).toLocaleString() + "\t" + getIPTo() + 
                   "\t" + getIPResp() + "\t" + sent_ttl + "\t" + received_ttl + "\t" +
                   retcode + "\t" + rtt + "\t" + prot + "\t" + port );
      }
   }
}

/*
 * Keeps a running sum, sum of absolute values, minimum and maximum for each field of a DataSet,
 * indexed by field position. The arrays are sized from the field list at construction. They are
 * filled either by a full pass over each column's parsed values or one value at a time through the
 * public per-value compute.
 */
package torberel;

public class DataMetrics
{
   /**
    * Each array has one slot per field; a slot stays null until that field is computed.
    */
   private Value[] m_sum;
   private Value[] m_absSum;
   private Value[] m_max;
   private Value[] m_min;
   private DataSet m_ds;

   /**
    * With compute false, every slot stays null until compute() or the per-value compute fills it.
    */
   public DataMetrics( final DataSet ds, final boolean compute )
   {
      m_ds = ds;
      init( compute );
   }

   private void init( final boolean compute )
   {
      final String[] fld = m_ds.getFields();
      m_sum = new Value[ fld.length ];
      m_absSum = new Value[ fld.length ];
      m_max = new Value[ fld.length ];
      m_min = new Value[ fld.length ];

      if( compute )
      {
         compute();
      }
   }
   
   public void compute()
   {
      final String[] fld = m_ds.getFields();
      final String[] types = m_ds.getTypes();
      int fld_len = fld.length;

      for( int i = 0; i < fld_len; i++ )
      {
         compute( i, types[ i ], m_ds.getParsedValuesByIndex( i ) );
      }
   }
   
   /**
    * Replaces the field's results from scratch, and a null column leaves its slots untouched. Only
    * values that are non-null, numeric and valid are counted.
    */
   private void compute( final int pos, final String type, final Value[] values )
   {
      if( values == null )
      {
         return;
      }
      
      int validCount = 0;
      Value sum = new Value( type, "0" );
      Value absSum = new Value( type, "0" );
      Value min = null;
      Value max = null;
      
      for( int j = 0; j < values.length; j++ )
      {
         if( ( values[ j ] != null ) && values[ j ].isNumber() && values[ j ].isValid() )
         {
            validCount++;
            sum.add( values[ j ] );
            absSum.addAbs( values[ j ] );
            
            // E.g. 3, 7, 1 gives min = max = 3, then max 7, then min 1. The else-if is enough
            // because a value below min cannot also exceed max.
            if( ( min == null ) || ( max == null ) )
            {
               min = values[ j ];
               max = values[ j ];
            }
            else
            {
               if( values[ j ].lessThan( min ) )
               {
                  min = values[ j ];
               }
               else if( values[ j ].greaterThan( max ) )
               {
                  max = values[ j ];
               }
            }
         }
      }
      
      // With no valid values, all four slots get an empty-text Value of the type instead of
      // staying null.
      if( validCount != 0 )
      {
         m_sum[ pos ] = sum;
         m_absSum[ pos ] = absSum;
         m_min[ pos ] = min;
         m_max[ pos ] = max;
      }
      else
      {
         m_sum[ pos ] = new Value( type, "" );
         m_absSum[ pos ] = new Value( type, "" );
         m_min[ pos ] = new Value( type, "" );
         m_max[ pos ] = new Value( type, "" );
      }
   }
   
   /**
    * Folds one value into the running results and needs init to have sized the arrays. Min and max
    * keep the caller's Value objects, while the sums are updated in place.
    */
   public void compute( final int pos, final String type, final Value value )
   {
      if( value.isNumber() && value.isValid() )
      {
         // Check for min/max.
         if( ( m_min[ pos ] != null ) && ( m_max[ pos ] != null ) )
         {
            if( value.lessThan( m_min[ pos ] ) )
            {
               m_min[ pos ] = value;
            }
            else if( value.greaterThan( m_max[ pos ] ) )
            {
               m_max[ pos ] = value;
            }
         }
         else
         {
            m_min[ pos ] = value;
            m_max[ pos ] = value;
         }

         // Compute sum.
         if( m_sum[ pos ] == null )
         {
            m_sum[ pos ] = new Value( type, "0" );
         }

         if( m_absSum[ pos ] == null )
         {
            m_absSum[ pos ] = new Value( type, "0" );
         }

         m_sum[ pos ].add( value );
         m_absSum[ pos ].addAbs( value );
      }
   }
   
   public Value[] getMax()
   {
      // Returns the internal array itself, so later computes show through to the caller.
      return( m_max );
   }

   public Value[] getMin()
   {
      return( m_min );
   }
}

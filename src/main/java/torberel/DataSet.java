package torberel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A data set collects data in an array of values and provides functions that
 * summarizes, normalizes and format for different views.
 *
 */
public class DataSet {

    /**
     * An incomming line record data is separated by tab.
     */
    private static final String DATA_SEP = "\t";
    /**
     * A value array grows by 50 entries if necessary.
     */
    private static final int GROW = 50;
    /**
     * Data set with raw data from test run.
     */
    public static final int TYPE_RAW = 0;
    /**
     * Data set that contains summarized data (averages).
     */
    public static final int TYPE_CONS = 1;
    /**
     * Data set that contains a subset from a raw data set.
     */
    public static final int TYPE_SUBSET = 2;
    /**
     * Data lock to be used from different threads.
     */
    private Object m_dataLock = new Object();
    /**
     * Array of names of fields defining the columns.
     */
    private String[] m_fields;
    /**
     * The type of those fields.
     */
    private String[] m_types;
    /**
     * The available units for those fields.
     */
    private String[] m_units;
    /**
     * Divisors for formatting purpose.
     */
    private int[] m_divisors;
    /**
     * Timestamps.
     */
    private Value[] m_parsedTimes;
    /**
     * Values with [x] = fields and [y] = timestamps.
     */
    private Value[][] m_parsedValues;
    /**
     * Minimum values for summaries.
     */
    private Value[][] m_minValues;
    /**
     * Maximum values for summaries.
     */
    private Value[][] m_maxValues;
    /**
     * number of data samples for summarized values.
     */
    private int[][] m_samples;
    /**
     * Base data set that contains the raw data.
     */
    private DataSet m_parent = null;
    /**
     * Metrics for this dataset.
     */
    private DataMetrics m_metrics = null;
    /**
     * Length of the time span of each bucket of a summary data set.
     */
    private long m_lbucket = 0;
    /**
     * List of listeners.
     */
    private Vector m_vListeners = new Vector();
    /**
     * Whether the data of this set is complete.
     */
    private boolean m_bDataFinalized = false;

    // the status vars..
    private boolean m_bError = false;

    private Color m_colour = null;

    private int m_buckets = -1;
    private int m_count = 0;
    private int m_type = 0;

    /**
     * The default constructor for the raw data dataset.
     */
    public DataSet() {
        m_colour = Color.black; // default..
    }

    /**
     * Summary dataset constructor with time span given.
     * 
     * @param parent
     * @param lbucket 
     */
    private DataSet(DataSet parent, long lbucket) {
        // A summary is always built from raw data: when the given parent is itself a summary, its
        // own parent is used, so summaries never stack.
        if (parent.getType() == TYPE_CONS) {
            parent = parent.getParent();
        }
        m_parent = parent;
        m_fields = parent.getFields();
        m_types = parent.getTypes();
        m_divisors = parent.getDivisors();
        m_units = parent.getUnits();
        m_colour = parent.getColour();
        m_type = TYPE_CONS;
        m_lbucket = lbucket;
        // Only the outer per-field arrays exist here; summarize() allocates the per-bucket rows
        // once the bucket count is known.
        m_parsedValues = new Value[m_fields.length][];
        m_minValues = new Value[m_fields.length][];
        m_maxValues = new Value[m_fields.length][];
        m_samples = new int[m_fields.length][];
        // The data must be summarized before the set is marked finalized and its metrics are
        // built.
        summarize();
        m_bDataFinalized = true;
        m_metrics = new DataMetrics(this, true);
    } // constructor..

    /**
     * Summary dataset constructor with number of buckets given.
     * 
     * @param parent
     * @param buckets 
     */
    private DataSet(DataSet parent, int buckets) {
        // Same rule as the time-span constructor: a summary parent is replaced by its raw parent.
        if (parent.getType() == TYPE_CONS) {
            parent = parent.getParent();
        }
        m_parent = parent;
        m_fields = parent.getFields();
        m_types = parent.getTypes();
        m_divisors = parent.getDivisors();
        m_units = parent.getUnits();
        m_colour = parent.getColour();
        m_type = TYPE_CONS;
        m_buckets = buckets;
        m_parsedValues = new Value[m_fields.length][];
        m_minValues = new Value[m_fields.length][];
        m_maxValues = new Value[m_fields.length][];
        m_samples = new int[m_fields.length][];
        summarize();
        m_bDataFinalized = true;
        m_metrics = new DataMetrics(this, true);
    } // constructor..

    /**
     * Summarize raw data here. It provides average values for all fields. To
     * do so it collects all values for a given period and divides the sum by
     * the number of samples.
     */
    private void summarize() {
        int dataLength = m_parent.getDataLength();
        Value[] timeSpan = m_parent.getTimeSpan();

        // An empty parent leaves this summary with no buckets, a count of 0 and null per-bucket
        // rows.
        if (timeSpan == null) {
            return;
        }

        long startTime = timeSpan[0].getLong();
        long timeLength = timeSpan[1].getLong() - startTime;
        long currTime = 0;
        long bucketLength = 0;
        
        // -1 means the time-span constructor was used. The bucket count is then derived, e.g. a
        // 10000 span with 3000 buckets gives 3, and a zero-length span still gives 1.
        if (m_buckets == -1) {
            bucketLength = m_lbucket;
            if (bucketLength == 0) {
                return;
            }
            m_buckets = Math.max(1, (int) Math.floor(timeLength / bucketLength));
        } else {
            // The bucket count is given, so the length is derived, e.g. 10000 / 4 = 2500. A span
            // shorter than the bucket count yields length 0 and no buckets.
            m_lbucket = timeLength / m_buckets;
            bucketLength = m_lbucket;
            if (bucketLength == 0) {
                return;
            }
        }

        // allocate the per-bucket arrays...
        m_parsedTimes = new Value[m_buckets];
        for (int i = 0; i < m_parsedValues.length; i++) {
            m_parsedValues[i] = new Value[m_buckets];
            m_minValues[i] = new Value[m_buckets];
            m_maxValues[i] = new Value[m_buckets];
            m_samples[i] = new int[m_buckets];
        }

        // loop through buckets..
        int[] span;
        int lastEnd = 0;
        int iSample = 0;
        // Stops at the last timestamp or once every bucket slot is filled, whichever comes first.
        for (currTime = startTime; currTime < timeSpan[1].getLong() && iSample < m_buckets; currTime += bucketLength) {
            // The search resumes at the previous bucket's end, so each raw sample falls into
            // exactly one bucket. The returned end index is exclusive.
            span = findSpan(currTime + bucketLength, lastEnd, dataLength);

            if (span != null) {
                // the start time of this bucket..
                m_parsedTimes[iSample] = new Value(currTime);
                boolean bEmpty = true;

                // for each field, summarize all according to the 
                // currTime span..
                for (int j = 0; j < m_fields.length; j++) {
                    Value[] averages = summarize(j, span[0], span[1]);

                    if (averages != null) {
                        bEmpty = false;
                        m_parsedValues[j][iSample] = averages[0];
                        m_minValues[j][iSample] = averages[1];
                        m_maxValues[j][iSample] = averages[2];
                        m_samples[j][iSample] = averages[3].getInt();
                    }
                } // end of FIELD loop

                // Advanced even for an empty bucket so those samples are not scanned again.
                lastEnd = span[1];
                // A bucket with no valid numeric value in any field takes no slot. m_count can
                // therefore be smaller than m_buckets, with trailing slots left null.
                if (!bEmpty) {
                    iSample++;
                }
            }
        }

        m_count = iSample;
    } // summarize().. 

    /**
     * Summarize values and compute the average for all values for a given
     * time span.
     * Additional information as minimum, maxium and number of samples are stored.
     * 
     * @param iField
     * @param iStart
     * @param iEnd
     * @return 
     */
    private Value[] summarize(int iField, int iStart, int iEnd) {
        double dAverage = 0;
        Value maxValue = null;
        Value minValue = null;
        int iCount = 0;

        // Null, non-numeric and invalid values are skipped. Min and max keep the parent's own
        // Value objects.
        for (int i = iStart; i < iEnd; i++) {
            Value currValue = m_parent.getValueAt(iField, i);
            if (currValue != null && currValue.isNumber() && currValue.isValid()) {
                dAverage += currValue.toDouble();
                iCount++;

                if (maxValue == null) {
                    maxValue = currValue;
                    minValue = currValue;
                }

                if (currValue.greaterThan(maxValue)) {
                    maxValue = currValue;
                }

                if (currValue.lessThan(minValue)) {
                    minValue = currValue;
                }
            }
        }

        // Null tells the caller this field had nothing to average in the range.
        if (iCount == 0){
            return null;
        }
        
        // Layout is [average, min, max, sample count]. summarize() reads it by these positions.
        return new Value[]{new Value(dAverage / iCount), minValue, maxValue, new Value(iCount)};
    } // summarize()..

    /**
     * Returns the first index whose time is after currTime and the last index whose time is not
     * after lastTime. Timestamps are assumed ascending, and null times are skipped.
     */
    public int[] findSpan(long currTime, long lastTime) {
        int iFirst = -1;
        int iLast = -1;

        for (int i = 0; i < getDataLength(); i++) {
            Value currValue = getTimeAt(i);
            if (currValue != null) {
                long iCurr = currValue.toLong();
                if (iCurr > currTime && iFirst == -1) {
                    iFirst = i;
                    iLast = i;
                }
                if (iCurr > lastTime) {
                    break;
                }
                iLast = i;
            }
        }

        if (iFirst == -1 || iLast == -1) {
            return null;
        }
        return new int[]{iFirst, iLast};
    } // findSpan.. 

    /**
     * Works on the parent's times. It returns [iStart, first index whose time is after currTime),
     * or up to the data length if none is. An empty range such as [5, 5] makes every field
     * summarize to null.
     */
    private int[] findSpan(long currTime, int iStart, int iDataLength) {
        for (int i = iStart; i < iDataLength; i++) {
            Value currTimeI = m_parent.getTimeAt(i);
            if (currTimeI.getLong() > currTime) {
                // Null only when the very first sample already lies after the bucket end.
                if (i == 0) {
                    return null;
                }
                return new int[]{iStart, i};
            }
        }
        return new int[]{iStart, iDataLength};
    } // findSpan.. 

    public void setUnits(String[] units) {
        m_units = units;
    }

    /**
     * Field names are separated by '|'. Every field gets type "i" and divisor 1. Units alternate
     * by position: even index "ms", odd index "%".
     */
    public void init(String fields) {
        StringTokenizer fieldEnum = new StringTokenizer(fields, "|");
        m_fields = new String[fieldEnum.countTokens()];
        m_types = new String[fieldEnum.countTokens()];
        m_units = new String[fieldEnum.countTokens()];
        m_divisors = new int[fieldEnum.countTokens()];
        int i = 0;

        while (fieldEnum.hasMoreTokens()) {
            m_fields[i] = fieldEnum.nextToken();
            m_types[i] = "i";
            m_units[i] = (i % 2 == 0 ? "ms" : "%");

            int iDiv = 1;
            try {
                iDiv = 1;
            } catch (Exception ex) {
            }

            m_divisors[i] = iDiv;
            i++;
        }
        m_bDataFinalized = false;
        m_bError = false;
        m_count = 0;

        m_parsedTimes = new Value[0];
        // Rows start with zero length, so the first append grows them to GROW entries.
        m_parsedValues = new Value[m_fields.length][0];

        m_metrics = new DataMetrics(this, false);

    } // init.. 

    public long getSummaryAsLong() {
        return m_lbucket;
    }

    public boolean isError() {
        return m_bError;
    }

    public void setError(boolean bError) {
        m_bError = bError;
    }

    public void addListener(ActionListener listener) {
        m_vListeners.add(listener);
    }

    private void notifyListeners() {
        Enumeration vEnum = m_vListeners.elements();
        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "newdata");

        while (vEnum.hasMoreElements()) {
            ActionListener current = (ActionListener) vEnum.nextElement();
            current.actionPerformed(ae);
        }
    }

    /**
     * Row 0 holds the timestamps and rows 1.. hold the fields, shifted down by one. init() must
     * have sized m_parsedValues first. Listeners are not notified here.
     */
    public synchronized void setLines(Value[][] linesList) {
        m_parsedTimes = linesList[0];
        for (int i = 1; i < linesList.length; i++) {
            m_parsedValues[i - 1] = linesList[i];
        }
        m_count = linesList[0].length;
        getMetrics().compute();
    }

    /**
     * values[0] is the timestamp. append() writes at position m_count for every row, so the count
     * may only be raised after all columns are written.
     */
    public synchronized void addLine(Value[] values) {
        m_parsedTimes = append(-1, m_parsedTimes, values[0]);
        for (int i = 0; i < values.length - 1; i++) {
            m_parsedValues[i] = append(i, m_parsedValues[i], values[i + 1]);
        }
        m_count++;
        notifyListeners();
    } // addLine..

    /**
     * The tokenizer returns the tabs themselves as tokens, so consecutive tabs show up as empty
     * fields. For example "100\t5\t\t7" gives time 100 and fields "5", "", "7". The line must
     * start with a time followed by a tab, and may hold no more fields than init() declared.
     */
    public synchronized void addLine(String line) {
        StringTokenizer fields = new StringTokenizer(line, DataSet.DATA_SEP, true);

        String time = fields.nextToken();
        // Fields missing from the end of a line leave null at this position in their rows.
        fields.nextToken(); // tab..

        // add this line..
        m_parsedTimes = append(-1, m_parsedTimes, "l", time);

        // create the token list..
        int iTok = 0;
        boolean bEverHadAToken = false;
        String oldToken = null;
        while (fields.hasMoreTokens()) {
            bEverHadAToken = true;
            String token = fields.nextToken();

            if (oldToken == null) {
                // the first one..
                if (DATA_SEP.equals(token)) {
                    // an empty token..
                    m_parsedValues[iTok] = append(iTok, m_parsedValues[iTok], m_types[iTok],"");
                    iTok++;
                } else {
                    // a non empty token... fine..
                    m_parsedValues[iTok] = append(iTok, m_parsedValues[iTok], m_types[iTok], token);
                    iTok++;
                }
            } else {

                // the other ones
                if (DATA_SEP.equals(oldToken) && DATA_SEP.equals(token)) {
                    // an empty token..
                    m_parsedValues[iTok] = append(iTok, m_parsedValues[iTok], m_types[iTok],"");
                    iTok++;
                } else {
                    if (!DATA_SEP.equals(token)) {
                        // a non empty token... fine..
                        m_parsedValues[iTok] = append(iTok, m_parsedValues[iTok], m_types[iTok], token);
                        iTok++;
                    }
                }
            }

            oldToken = token;
        }

        // A trailing tab, or nothing after the time, adds one last empty field. For example
        // "100\t5\t" gives fields "5" and "".
        if (DATA_SEP.equals(oldToken) || !bEverHadAToken) {
            // a trailing empty one
            m_parsedValues[iTok] = append(iTok, m_parsedValues[iTok], m_types[iTok], "");
        }

        // Raised only after every column is appended, for the reason given on the Value[]
        // overload.
        m_count++;

        notifyListeners();
    } // addLine..

    public void setParsedTimes(Value[] parsedTimes) {
        m_parsedTimes = parsedTimes;
    }

    public void setParsedValues(Value[][] parsedValues) {
        m_parsedValues = parsedValues;
    }

    /**
     * Cuts the growth slack from every row so lengths equal m_count, then marks the data
     * finalized.
     */
    public void trim() {
        if (m_count == m_parsedTimes.length) {
            m_bDataFinalized = true;
            notifyListeners();
            return;
        }

        // cut excess.
        Value[] times = new Value[m_count];
        System.arraycopy(m_parsedTimes, 0, times, 0, m_count);
        m_parsedTimes = times;

        for (int i = 0; i < m_parsedValues.length; i++) {
            Value[] valuesTmp = new Value[m_count];
            System.arraycopy(m_parsedValues[i], 0, valuesTmp, 0, m_count);
            m_parsedValues[i] = valuesTmp;
        }
        m_bDataFinalized = true;
        notifyListeners();
    }

    /**
     * Both limits are inclusive indexes inside the data, e.g. {2, 5} copies 4 samples. Summaries
     * are refused, subsets of subsets are allowed.
     */
    public DataSet createSubset(int[] limits) {
        if (getType() == TYPE_CONS) {
            return null; // summaries can't be transformed into subsets..
        }

        if (limits == null || limits.length != 2) {
            return null;
        }

        if (limits[0] > limits[1] || limits[0] < 0 || limits[0] >= getDataLength() ||
                limits[1] < 0 || limits[1] >= getDataLength()) {
            return null;
        }

        DataSet subset = new DataSet();

        // The field, type, divisor and unit arrays are shared with this set, not copied. Sample
        // values are the same Value objects.
        subset.m_parent = this;
        subset.m_fields = getFields();
        subset.m_types = getTypes();
        subset.m_divisors = getDivisors();
        subset.m_units = getUnits();
        subset.m_colour = getColour();
        subset.m_type = TYPE_SUBSET;

        int count = limits[1] - limits[0] + 1;
        subset.m_parsedValues = new Value[m_fields.length][count];
        subset.m_count = count;
        subset.m_parsedTimes = new Value[count];
        subset.m_parent = this;
        subset.m_bDataFinalized = true;
        for (int i = limits[0], j = 0; i <= limits[1]; i++, j++) {
            subset.m_parsedTimes[j] = getTimeAt(i);
            for (int k = 0; k < m_fields.length; k++) {
                subset.m_parsedValues[k][j] = getValueAt(k, i);
            }
        }

        subset.m_metrics = new DataMetrics(subset, true);

        return subset;
    } // createSubset..

    /**
     * Overload choice matters: a long argument is a bucket time length, while an int argument is a
     * bucket count.
     */
    public DataSet createSummary(long interval) {
        return new DataSet(this, interval);
    }

    /**
     * Create a summarized dataset with exact given buckets.
     * @param buckets
     * @return 
     */
    public DataSet createSummary(int buckets) {
        return new DataSet(this, buckets);
    }

    /**
     * Append a new string token. The string token is interpreted and converted
     * into a value according to its type.
     * 
     * @param oldValues
     * @param type
     * @param token
     * @return 
     */
    private Value[] append(int index, Value[] oldValues, String type, String token) {
        return append(index, oldValues, new Value(type, token));
    }

    /**
     * Append a new value and grow array if necessary.
     * @param oldValues
     * @param value
     * @return 
     */
    private Value[] append(int index, Value[] oldValues, Value value) {

        if (oldValues == null) {
            Value[] values = new Value[GROW];
            values[0] = value;

            if (index != -1 && value != null) {
                getMetrics().compute(index, value.getType(), values[0]);
            }

            return values;
        }

        // enough size?
        if (oldValues.length > m_count) {
            oldValues[m_count] = value;

            if (index != -1 && value != null) {
                getMetrics().compute(index, value.getType(), oldValues[m_count]);
            }

            return oldValues;
        }

        // grow values array..
        Value[] values = new Value[m_count + GROW];

        System.arraycopy(oldValues, 0, values, 0, oldValues.length);

        values[m_count] = value;

        if (index != -1 && value != null) {
            getMetrics().compute(index, value.getType(), values[m_count]);
        }

        return values;
    }

    public boolean isDataFinalized() {
        return m_bDataFinalized;
    }

    public int getDataLength() {
        return m_count;
    }

    public Color getColour() {
        return m_colour;
    }

    /**
     * Return a lock for this data line.
     * @return 
     */
    public Object getDataLock() {
        return m_dataLock;
    }

    public DataMetrics getMetrics() {
        return m_metrics;
    }

    public int getType() {
        return m_type;
    }

    public String[] getFields() {
        return m_fields;
    }

    public String getFieldAt(int i) {
        return m_fields[i];
    }

    public int getDivisorAt(int i) {
        return m_divisors[i];
    }

    public int[] getDivisors() {
        return m_divisors;
    }

    public String[] getUnits() {
        return m_units;
    }
    public String getUnitAt(int i) {
        return m_units[i];
    }

    /**
     * Uses the first and last timestamps by position, not by min and max, so it relies on
     * ascending times.
     */
    public Value[] getTimeSpan() {
        if (getDataLength() == 0) {
            return null;
        }
        return new Value[]{
                    getParsedTimes()[0],
                    getParsedTimes()[getDataLength() - 1]
                };
    }

    public String getTypeAt(int i) {
        return m_types[i];
    }

    public String[] getTypes() {
        return m_types;
    }

    public Value getFormattedValueAt(int iField, int i) {
        return formatValue(getValueAt(iField, i), iField);
    }

    public Value getValueAt(int iField, int i) {
        return getParsedValuesByIndex(iField)[i];
    }

    public Value[] getParsedValuesByIndex(int iField) {
        return m_parsedValues[iField];
    }

    /**
     * Return an enumeration that automatically skips invalid values.
     * @param iIndex
     * @return 
     */
    public Enumeration getValues(int iIndex) {
        // An upper bound of -1 means up to the last sample, whatever the count is at that moment.
        return new myEnum(iIndex, 0, -1);
    }

    public Value getTimeAt(int i) {
        return m_parsedTimes[i];
    }

    /**
     * Number of samples for a given row and field
     *
     * @param i
     * @return
     */
    public int getSamplesAt(int iField, int i) {
        // Only summaries carry sample counts. Raw data and subsets, or indexes past the rows,
        // report 0.
        if (m_samples == null) {
            return 0;
        }

        if (iField >= m_samples.length) {
            return 0;
        }

        if (i >= m_samples[iField].length) {
            return 0;
        }

        return m_samples[iField][i];
    }

    public Value getMinAt(int iField, int i) {
        if (m_minValues == null) {
            return null;
        }

        if (iField >= m_minValues.length) {
            return null;
        }
        if (i >= m_minValues[iField].length) {
            return null;
        }

        return m_minValues[iField][i];
    }

    public Value getMaxAt(int iField, int i) {
        if (m_maxValues == null) {
            return null;
        }

        if (iField >= m_maxValues.length) {
            return null;
        }
        if (i >= m_maxValues[iField].length) {
            return null;
        }

        return m_maxValues[iField][i];
    }

    public Value[] getMaxByIndex(int iField) {
        return m_maxValues[iField];
    }

    public Value[] getMinByIndex(int iField) {
        return m_minValues[iField];
    }

    public int[] getSamplesByIndex(int iField) {
        return m_samples[iField];
    }

    /**
     * Return an enumeration of a subset of values.
     * @param iIndex
     * @param startIndex
     * @param endIndex Last value that can be returned.
     * @return 
     */
    public Enumeration getEnum(int iIndex, int startIndex, int endIndex) {
        return new myEnum(iIndex, startIndex, endIndex);
    }

    /**
     * Both span ends are inclusive. Invalid values count as long as they are not null.
     */
    public int countValues(int iField, int[] span) {
        int iCount = 0;
        for (int i = span[0]; i <= span[1]; i++) {
            Value currValue = getValueAt(iField, i);
            if (currValue != null) {
                iCount++;
            }
        }
        return iCount;
    }

    public int getValidValueIndexNearestTo(int iField, int iNearIndex, boolean bForward) {
        // The search starts one step away, so iNearIndex itself is never returned. -1 means no
        // valid value exists in that direction.
        int i = iNearIndex + (bForward ? 1 : -1);
        while (true) {
            if (i < 0 || i >= getDataLength()) {
                return -1;
            }
            Value currValue = getValueAt(iField, i);
            if (currValue != null && currValue.isValid()) {
                return i;
            }
            i = i + (bForward ? 1 : -1);
        }
    }

    /**
     * iStart is the first index at or after startTime, and iEnd is the last index at or before
     * endTime. When no sample lies inside the interval, iEnd can be below iStart or -1.
     */
    public int[] getIndexesForInterval(long startTime, long endTime) {
        int iStart = -1;
        int iEnd = -1;
        for (int i = 0; i < getDataLength(); i++) {
            Value timei = getTimeAt(i);
            if (iStart == -1) {
                if (timei.getLong() >= startTime) {
                    iStart = i;
                }
            }
            if (timei.getLong() <= endTime) {
                iEnd = i;
            }
        }

        if (iStart == -1) {
            return null;
        }
        return new int[]{iStart, iEnd};
    } // getIndexesForInterval..

    public DataSet getParent() {
        return m_parent;
    }

    public Value[] getParsedTimes() {
        return m_parsedTimes;
    }

    public Value formatValue(Value value, int iIndex) {
        if (value == null) {
            return null;
        }
        if (!value.isNumber()) {
            return value;
        }
        if (!value.isValid()) {
            return value;
        }
        // format with divisor...
        int iDiv = m_divisors[iIndex];
        // Cloned before dividing so the stored value stays unscaled. Non-numeric and invalid
        // values are returned untouched.
        Value currValue = value.doClone();
        currValue.divide(iDiv);
        return currValue;
    } // formatValues..

    /**
     * Class to handle the values enumerator.
     */
    class myEnum implements Enumeration {

        private int indxField;
        private int indxUpper;
        private int indx;

        public myEnum(int iField, int iLower, int iUpper) {
            indxField = iField;
            indxUpper = iUpper;
            indx = iLower;
        }

        /**
         * Only looks ahead; the position does not move until nextElement().
         */
        public boolean hasMoreElements() {
            for (int i = indx; i <= getUpperBound(); i++) {
                Value currValue = getValueAt(indxField, i);

                if (currValue != null && currValue.isValid()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Upper bound depends on parameters but it is at least the last index of 
         * the data set.
         * @return 
         */
        private int getUpperBound() {
            // Evaluated on every call, so a -1 bound follows samples added during the enumeration.
            return indxUpper == -1 ? getDataLength() - 1 : indxUpper;
        }

        public Object nextElement() {
            while (indx <= getUpperBound()) {
                Value currValue = getValueAt(indxField, indx);

                if (currValue == null || !currValue.isValid()) {
                    // theres an invalid measurement, skip
                    indx++;
                    continue;
                }

                indx++;
                // indx has already moved on, so indx - 1 is the index of the value returned.
                return new Object[]{currValue, new Integer(indx - 1)};
            }

            // Returns null rather than throwing once exhausted.
            return null;
        }
    } // myEnum..
} // DataSet

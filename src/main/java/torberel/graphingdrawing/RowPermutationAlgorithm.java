package torberel.graphingdrawing;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Step 4 of Sugiyama to decide on node
 * configuration.
 * <br>
 * <b>Task</b> : Minimize crossing edges.
 * <p>The input of this is multi-dimensional layers of nodes where each node can span above multiple layers.
 * the output of this method will be multidimensional layers of edges where the order is designed so as
 * not to be ambiguous.</p>
 */
public class RowPermutationAlgorithm 
{
	
	/**
	 * Builds an initial edge order: the outgoing edges of each node
	 * are placed right after the first edge that already contains it.
	 * @param set edge structure to move through
	 * */
	public static void initizeConfiguration(DirectionalEdgeSet set)
	{
        Vector vector = new Vector();
        Vector vNodes = set.getNodes();                
		
		// An empty node list leaves the edge vector untouched.
		if(vNodes.size() == 0)
			return;
        
        Enumeration eNodes = vNodes.elements();
                
        while(eNodes.hasMoreElements())
        {           
			// Nodes are visited in node order. Each node's outgoing edges go right after the first
			// already-placed edge that touches the node, or at the end if there is none.
			addSorted((Node)eNodes.nextElement(),set,vector);            
        }
        
        // Replaces the edge vector. An edge is kept only if its source is in getNodes, which add
        // guarantees.
        set.setEdges(vector);		
	}

        private static void addSorted(Node v, DirectionalEdgeSet set, Vector vector)
        {             
            Vector vEdges = set.get(v);
            // Searches only the edges placed so far, which may include an edge pointing into v.
            DirectionalEdge e = DirectionalEdgeSet.edgeSearchFirstEdgeContaining(v,vector);
            Enumeration enumEdges;
            DirectionalEdge e2;
            int iIndex=-1;
                        
            if(e != null)
                iIndex = vector.indexOf(e) + 1;
            
            enumEdges = vEdges.elements();
            
            while(enumEdges.hasMoreElements())
            {               
		e2 = (DirectionalEdge) enumEdges.nextElement();
                
                // Every edge is inserted at the same index, so a node's edges end up in reverse
                // order. With the anchor at index 2, e1 and then e2 are both inserted at 3, giving
                // e2, e1.
                if(iIndex == -1)
                    vector.add(e2);
                else
                    vector.add(iIndex,e2);
            }                                    
        }
	
	/**
	 * Select from a set of edges and adjust the order
	 * so that they are listed in the preferred and
	 * most readable manner.
	 * @param set edges for which permutations will be made
	 * */
	public static void optimize(DirectionalEdgeSet set)
	{
		// The enumeration walks the live vector while optimize(e) removes and reinserts edges in
		// it.
		Enumeration enumEdges = set.getEdges().elements();
		boolean bFound = false;
		
		while(enumEdges.hasMoreElements())
		{
			bFound |= optimize((DirectionalEdge) enumEdges.nextElement(),set);

		}		

		// Each move strictly lowers the crossing count, which cannot go below zero, so this
		// repeats only a bounded number of times.
		if(bFound) optimize(set);
	}

        /**
         * Moves an edge to the position with the fewest crossings.
         * 
         * @param e edge to reposition
         * @param set graph of edges associated with an edge
         * @return true if the edge was moved.
         */
	public static boolean optimize(DirectionalEdge e, DirectionalEdgeSet set)
	{
		int set_crossingCount;
		int iBest;
                int iOrig;
                Vector vEdges;
                int i;
                int set_crossingCountTemp;			
                
		set_crossingCount = RowPermutationAlgorithm.countCrossings(set);
		
		// With no crossings, no position can do better, so the edge is left where it is.
		if(set_crossingCount == 0)
            return false;
		
		iBest = set.getEdges().indexOf(e);

		iOrig = iBest;
		vEdges = set.getEdges();
                
		vEdges.remove(e);

		// After removal, positions 0 through size are all tried, one more than the remaining
		// edges, so the edge's end slot is covered too.
		for(i = 0, vEdges = set.getEdges(); i <= vEdges.size(); i++)
        {    
			vEdges.insertElementAt(e,i);
			
			set_crossingCountTemp = RowPermutationAlgorithm.countCrossings(set);

			// Strictly fewer is required. On a tie the original index stays best, so the edge
			// moves only when crossings actually drop.
			if(set_crossingCountTemp < set_crossingCount)
			{
				iBest = i;
				set_crossingCount = set_crossingCountTemp;
			}

			vEdges.remove(e);
        }

        // The edge is always put back, so the vector keeps its size.
        vEdges.insertElementAt(e,iBest);                            

        if(iBest!=iOrig)
            return true;
        else
            return false;
	}
	
	
	
	/**
	 * Counts the number of crossings that occur in an
	 * edge-set.
	 * @param set representing a graph of edges.
	 */
	public static int countCrossings(DirectionalEdgeSet set)
	{  		
            Vector vResults = new Vector();	
            // Each node is a vertical line at x = its node index, spanning the rows of the first
            // and last edges that touch it.
            Vector vV = generateVerticalPaths(set);
            // Each edge is a horizontal line at y = its row in the edge vector. Reordering the
            // edges therefore changes the count.
            Vector vH = generateHorizontalPaths(set);
            
            Enumeration enumV = vV.elements();
            Enumeration enumH;
            
            while(enumV.hasMoreElements())
            {
                    Point[] vLine = (Point[]) enumV.nextElement();
                    
                    Vector vIntersects = intersectPoints(vLine,vH);                    
                    
                    appendNew(vIntersects,vResults);                    
            }
                    		
            enumH = vH.elements();

            while(enumH.hasMoreElements())
            {
                    Point[] temp = (Point[]) enumH.nextElement();
                    
                    // This finds the same points as the first loop. appendNew drops them again, so
                    // each crossing point counts once.
                    appendNew(intersectPoints(temp,vV),vResults);
            }
                    		
            // Crossings are counted as distinct points. Two crossings at the same point count as
            // one.
            return vResults.size();		
	}	
        
        /**
         * Finds all points in a vector that intersect aPoints
         * @param aPoints to consider intersections
         * @param vector to consider for intersecting points
         * @return the distinct intersection points.
         * */
        private static Vector intersectPoints(Point[] aPoints, Vector vector)
        {
            Vector vResults = new Vector();
            Enumeration enumCandidates = vector.elements();
            Point pIntersect;
            
            while(enumCandidates.hasMoreElements())
            {
                Point[] pCandidate = (Point[]) enumCandidates.nextElement();
                
                pIntersect = intersectionPoint(aPoints,pCandidate);
                
                // Point compares coordinates, so duplicates are removed by position.
                if(pIntersect!=null && !vResults.contains(pIntersect))
                {                    
                    vResults.add(pIntersect);
                }
            }
            
            return vResults;
        }
        
	
	/**
	 * Returns the intersection point, if any, between
	 * two line sets.
	 * @param line1 to consider for intersection
	 * @param line2 to consider for intersection
	 * @return null if no point otherwise the intersection point
	 * */
	private static Point intersectionPoint(Point[] line1, Point[] line2)
	{
            Point[] line_x = null;
            Point[] line_y = null;
            
            double x, y;
            
		

            // line1 is taken as vertical if its x values are equal; otherwise line2 is treated as
            // the vertical one.
            if(line1[0].getX() == line1[1].getX())
            {
                line_x = line1;
                line_y = line2;
            }
            else
            {
                line_x = line2;
                line_y = line1;
            }

            x = line_x[0].getX();
            // This assumes line_x runs from lower to higher y, which generateVerticalPaths ensures
            // because the first touching edge precedes the last.
            y = line_y[0].getY();                        

		// Must be a point that is intersecting
            if(line_x[0].getY() < y && y < line_x[1].getY())
            {
                // Both tests are strict, so meeting a line at an endpoint is not a crossing. A
                // vertical at x=1 spanning rows 0 to 3 and a horizontal at row 2 spanning columns
                // 0 to 2 give (1,2).
                if(Math.min(line_y[0].getX(), line_y[1].getX()) < x && x < Math.max(line_y[0].getX(), line_y[1].getX()))   
                {
                    // Coordinates come from int Points, so the casts lose nothing.
                    return new Point((int) x, (int) y);
                }			
            }
            
            return null;		
	}

	/**
	 * Generate positional structure for nodes.
	 * @param set set of edges to consider
	 * @return representing verical paths.
	 * */
	private static Vector generateVerticalPaths(DirectionalEdgeSet set)
	{
            Vector vResults = new Vector();
            Vector vNodes = set.getNodes();
            Enumeration enumN = vNodes.elements();
            Vector vContaining;
            Point[] points;
            Vector vSet;
            int i = 0;

            while(enumN.hasMoreElements())
            {                                            
                // Every node must touch at least one edge; Vector.firstElement throws
                // NoSuchElementException on an empty vector.
                vContaining = DirectionalEdgeSet.edgeSearchContains((Node) enumN.nextElement(), set.getEdges());
                vSet = set.getEdges();                                                                                

                points = new Point[2];

                points[0] = new Point(i,vSet.indexOf(vContaining.firstElement()));
                points[1] = new Point(i,vSet.indexOf(vContaining.lastElement()));

                vResults.add(points);

                i++;        
            }
            
            return vResults;
	}

	/**
	 * Generate a horizontal line per edge, from the column of its
	 * source node to the column of its destination node, at the edge's row.
	 * @param set set of edges to consider
	 * @return representing horizontal paths.
	 */
	private static Vector generateHorizontalPaths(DirectionalEdgeSet set)
        {
            Vector vResults = new Vector();
            Vector vNodes = set.getNodes();
            Vector vSet = set.getEdges();
            Enumeration enumEdges = vSet.elements();
            Node[] points;
            Point[] cPoints;
            int iRow=0;

            while(enumEdges.hasMoreElements())
            {
                points = ((DirectionalEdge) enumEdges.nextElement()).getNodes();
                cPoints = new Point[2];

                // The x value is the node's index in getNodes, the same index the vertical lines
                // use.
                cPoints[0] = new Point(vNodes.indexOf(points[0]),iRow);
                cPoints[1] = new Point(vNodes.indexOf(points[1]),iRow);

                vResults.add(cPoints);

                iRow++;
            }

            return vResults;
	}
    
	/**
	 * Appends from as new points to results.
	 * @param from to copy points
	 * @param results to copy points to.
	 */
	private static void appendNew(Vector from, Vector results)
    {
        Enumeration enumPoints = from.elements();
        Object pTemp;

        while(enumPoints.hasMoreElements())
        {
            pTemp = enumPoints.nextElement();

            if(!results.contains(pTemp))
                results.add(pTemp);
        }
    }
}

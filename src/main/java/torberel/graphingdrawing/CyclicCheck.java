package torberel.graphingdrawing;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class contains the static methods isCyclic and cycleExists. These methods provide a
 * cyclicsity check for a graph represented by a list of directed edges.
 * <br><br>
 * The functions in this class use recursion to travel down each possible branch of each possible path without
 * back tracking.  They will return true as soon as a duplicate edge is found overall or specifically.
 * @see torberel.graphingdrawing.DirectionalEdge
 * */
public class CyclicCheck 
{
   
	/**
	 * Returns true if a cycle can be reached from any node that no edge points to.
	 * @param set a set of the edges to test for cyclicity
	 * @return true if cyclic, false otherwise
	 * */
	public static boolean isCyclic(DirectionalEdgeSet set)
    {              
		Vector listEdges = set.getEdges();
		Vector vNodes = set.getNodes();		
        Node a;		

        Enumeration enumNodes = vNodes.elements();

        while(enumNodes.hasMoreElements())
        {  		
			a = (Node) enumNodes.nextElement();

			// Only nodes with no incoming edge start a search. A graph in which every node has an
			// incoming edge, such as a single closed loop, therefore returns false here.
			if(DirectionalEdgeSet.edgeSearchPointsTo(a, listEdges).size() > 0)
			{				
				continue;
			}

			// Returns at the first root from which a cycle is reachable, so the remaining roots
			// are not searched.
			if (CyclicCheck.cycleExists(a,set))
            {
               
				return true;
			}
        }
        return false;
    }
    
	/**
	 * Returns true if a path starting at the given node contains a cyclic element.
	 * @param node node to start the search from
	 * @param set set of edges to inspect
	 * @return true if a graph is cyclic
	 * */
    public static boolean cycleExists(Node node, DirectionalEdgeSet set)
    {
        // The search starts with an empty path, so the first call can only report a cycle through
        // its recursive calls.
        return cycleExists(node,set,new Vector());
    }


	/**
	 * Returns true if a group of directed edges contains a cyclic element.
	 * @param v current node to build a path from
	 * @param set set of edges to search for cyclic elements
	 * @param vParents edges of the path walked so far
	 * @return true if cyclic
	 * */
    private static boolean cycleExists(Node v,DirectionalEdgeSet set, Vector vParents)
    {
        Vector vConsider = set.get(v);

        DirectionalEdge edge;
        Vector vCopy;

        Enumeration <?> enumEdges = vConsider.elements();

        while(enumEdges.hasMoreElements())
        {
            // The path holds edges, not nodes. A cycle is reported when an outgoing edge of v is
            // already on the path, meaning the walk has come back to an edge it already took.
            if(vParents.contains((DirectionalEdge) enumEdges.nextElement()))
            {
                return true;
            }
        }
        
        enumEdges = vConsider.elements();
        
        while(enumEdges.hasMoreElements())
        {
            edge = (DirectionalEdge) enumEdges.nextElement();
            
            // Each branch gets its own copy of the path. Sibling branches then never see each
            // other's edges, and two paths that merge at a node are not mistaken for a cycle.
            vCopy = (Vector) vParents.clone();
             
            vCopy.add(edge);            

            // Follows the edge in its current direction, so switching an edge changes which nodes
            // this search reaches.
            if (cycleExists(edge.getNodes()[1],set, vCopy))
			{				
				return true;
			}
        }

        return false;
    }    
}

package torberel.graphingdrawing;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Step 3 of a Sugiyama algorithm.
 * <br>
 * <b>Task</b> : Orient edges so that graph is acyclic.
 * */
public class MaximizeHorizontalSumAlgorithm
{
	/**
	 * Get the nodes in a graph to be acyclic
	 * (an acyclic graph has no back loops) 
	 * <p>
	 * Finds how long of a path it has traveled down and
	 * flips edges while this increases the value of the layout.
	 * </p>
	 * 
	 * @param set set of edges for which a horizontal max value will be computed
	 * @see torberel.graphingdrawing.CyclicCheck
	 * */
	public static void compute(DirectionalEdgeSet set)
	{
		boolean bNonMax = false;
                Vector vEdges = set.getEdges();
		        
                if (CyclicCheck.isCyclic(set))
                {                                        
                    Enumeration enumEdges = vEdges.elements();                    
                    DirectionalEdge de;                                        
                    
                    while(enumEdges.hasMoreElements())
                    {
                        de = (DirectionalEdge) enumEdges.nextElement();
                        
                        // Flips every edge whose destination can reach a cycle, all in one pass.
                        // The whole set is then checked again.
                        if(CyclicCheck.cycleExists(de.getNodes()[1], set))
                        {
                            de.switchDirection();
                        }
                    }
                    
                    if(CyclicCheck.isCyclic(set))
                    {
                        // After the recursive call returns, this call still goes on to the
                        // improvement pass below on the same set.
                        compute(set);
                    }
                }                
                                                
                Enumeration enumEdges = vEdges.elements();
                DirectionalEdge de;                
                                				
		// The baseline is fixed for the whole pass. Each trial flip is compared with the value
		// from before the pass, not with the value after earlier accepted flips.
		double v0 = MaximizeHorizontalSumAlgorithm.valueOf(set);
                                		
                while(enumEdges.hasMoreElements())
                {               					
                    de = (DirectionalEdge) enumEdges.nextElement();                    
                    // Trial flip: it is undone if it makes the set cyclic or does not strictly
                    // raise the value.
                    de.switchDirection();
                                        
                    if(CyclicCheck.isCyclic(set))
                    {
                        de.switchDirection();
                        continue;
                    }
                    else if(valueOf(set) <= v0)
                    {
                        de.switchDirection();
			continue;

                    }
                    else
                    {
			// An accepted flip triggers another full pass, which stops only when a pass accepts
			// nothing.
			bNonMax = true;
                        continue;
                    }                                                                                
                }
                
		if(bNonMax == true)
			compute(set);
                
	}
	/**
	 * Recursively searches the initial node and determines
	 * how much of the diagram can easily be crossed. 
	 * <br>
	 * If the graph is currently acyclic, then all nodes
	 * will be added up.
	 * @param set edges for which horizontal max values will be computed.
	 * @return double value of the max x value.
	 * */
        public static double valueOf(DirectionalEdgeSet set)
        {
            double d = 0;
            // Starts at 1 so the divisor is never zero. Root values of 3 and 2, with one root
            // counted below, give (3+2)/2 = 2.5.
            int iNeutrals = 1;                        
            Vector vNodes = set.getNodes();
            Vector vEdges = set.getEdges();                        
            
            Enumeration enumVertices = vNodes.elements();
            Node vEnum;
            
            while(enumVertices.hasMoreElements())
            {
                vEnum = (Node) enumVertices.nextElement();
                
                if(DirectionalEdgeSet.edgeSearchPointsTo(vEnum,vEdges).size() > 0)
                {                    
                    continue;
                }
                
                // Only roots are summed, matching where isCyclic starts its search. The recursion
                // would not end on a cycle reachable from a root, so it is only reached while
                // isCyclic is false.
                long added = MaximizeHorizontalSumAlgorithm.valueOf(vEnum,set,0);                
		            
		// SPECIAL CONDITIONS                 
		if(added == 0 && DirectionalEdgeSet.edgeSearchContains(vEnum,set.getEdges()).size() > 1)
		{
			iNeutrals++;
		}
		// For neutral nodes outside of the context
		else if(added > 0 
				&& DirectionalEdgeSet.edgeSearchPointsTo(vEnum,set.getEdges()).size() == 0
				&& DirectionalEdgeSet.edgeSearchContains(vEnum,set.getEdges()).size() > 1)			
		{
			// Roots reaching this point have no incoming edges, so this counts roots with two or
			// more outgoing edges.
			iNeutrals++;
		}
		
		d+=added;              
            }

	return d / iNeutrals;
    }

	/**
	 * Recursive value count for a specific node to
	 * determine the maximum horizontal value.
	 * @param vNode to start operation from
	 * @param set to search operation in.
	 * @param first is inputted as zero initially and then increased as more nodes are discovered.
	 * @return the sum of the path lengths from this node to every node without outgoing edges. 
	 * */
    private static long valueOf(Node vNode, DirectionalEdgeSet set, long first)
    {   
	Vector vCons = set.get(vNode);
        
        if(vCons.size() == 0)
		return first;
		
        long added = 0;
        Enumeration enumCons = vCons.elements();                
                
        while(enumCons.hasMoreElements())
        {                
            DirectionalEdge de = (DirectionalEdge) enumCons.nextElement();                                                    
                        
            // Each root-to-leaf path adds its own length, so shared nodes are counted once per
            // path. For a->b, a->c and b->c, the paths a-b-c (2) and a-c (1) give 3.
            added = added + valueOf(de.getNodes()[1],set,first+1);
        }
        
        return added;
    }
}

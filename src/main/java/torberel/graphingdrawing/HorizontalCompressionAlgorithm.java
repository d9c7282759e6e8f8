package torberel.graphingdrawing;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Step 2 of Sugiyama
 * 
 * <b>Task</b> : Compression of graph horizontally
 * <br>
 * In this project, horizontal compression will mean the
 * reorganization of nodes into few rows, where nodes that
 * share a row have non-overlapping layer spans.  This will
 * reduce the width of the containing diagram.
 * */
public class HorizontalCompressionAlgorithm 
{
	/**
	 * Place nodes into rows so that nodes in the same row
	 * do not overlap in the edge layers.
	 * @param set set of edges for which rows will be made.
	 * */
	public static void compress(DirectionalEdgeSet set)
	{
		// Here a "layer" is a row of nodes. Each inner vector holds the nodes sharing one row.
		Vector vLayers = new Vector();

		Vector vNodes = set.getNodes();
        
		for(int i =0; i < vNodes.size(); i++)
		{
			Node vCurrent = (Node) vNodes.elementAt(i);
                        
			if(vLayers.size() == 0)
			{                                
                Vector newLayer = new Vector();
                vLayers.add(newLayer);
                newLayer.add(vCurrent);
			}
			else
			{
				int iLastLayer = -1;
				
				// The node's span is computed once and compared against every row. This needs
				// setEdgeLayers to have run first.
				boolean[] vNewLayer = layerToDigits(vCurrent, set);                                
				                                
				// Walk back from the last row and stop at the first row that overlaps.
				for(int n = vLayers.size() - 1; n >= 0; n--)                     
				{
					// The walk goes back from the last row and stops at the first overlapping row,
					// keeping the earliest row of the free run at the end. With rows 0, 1 and 2
					// and a node overlapping only row 1, the node joins row 2, not row 0.
					Vector vExisting = (Vector) vLayers.get(n);                                        
					// A row's span is the union of its nodes' spans.
					boolean[] vLayer = layerToDigits(vExisting,set);					
					
					// Setting n to -1 ends the loop after the decrement.
					if(layersIntersect(vNewLayer,vLayer))
						n = -1;
					else 
						iLastLayer = n;
				}

				// No free row found: start a new one.
				if(iLastLayer == -1)
				{                    
                    Vector newLayer = new Vector();
					newLayer.add(vCurrent);					
                    vLayers.add(newLayer);
				}
				else
				{
					Vector layer = (Vector) vLayers.get(iLastLayer);
					layer.add(vCurrent);
				}
			}
		}
		
		set.setNodeLayers(vLayers);
	}
        
	/**
	 * Computes the horizontal intersection of a set of nodes.
	 * @param nodes to compute the affected horizontal layers
	 * @param set group of edges representing graph layout
	 * @return a boolean digit representation of a layer;
	 * */
	private static boolean[] layerToDigits(Vector nodes, DirectionalEdgeSet set)
	{
        // Representation of layers with booleans.
		boolean[] vBoolean = createBooleanArray(set.getEdgeLayers().size(),false);

		Enumeration enumElements = nodes.elements();

		while(enumElements.hasMoreElements())
		{
			// The same array is passed on and filled further by each node.
			vBoolean = layerToDigits((Node) enumElements.nextElement(),set,vBoolean);
		}
		
		return vBoolean;
	}
        
	/**
	 * Calculates the span of layers covered by an individual node.
	 * @param vNode to compute a layout diagram for
	 * @param set the group of edges represented for the entire diagram
	 * @return a boolean representing the limits of the supplied node.
	 * */
        private static boolean[] layerToDigits(Node vNode, DirectionalEdgeSet set)
        {
            return layerToDigits(vNode,set,createBooleanArray(set.getEdgeLayers().size(),false));
        }


	/**
	 * Calculates the span of layers covered by an individual node.
	 * @param vNode to compute a layout diagram for
	 * @param set the group of edges represented for the entire diagram
	 * @param vBoolean layers already marked, to which the node's span is added.
	 * @return a boolean representing the limits of the supplied node.
	 * */
	private static boolean[] layerToDigits(Node vNode, DirectionalEdgeSet set,boolean[] vBoolean)
	{
		Enumeration enumLayers = set.getEdgeLayers().elements();
                
		// A node in no edge layer keeps both values at -1. The fill below then marks nothing, the
		// empty span never overlaps, and the node joins row 0.
		int iFirst = -1;
		int iLast = -1;

		// Find the actual start and end of the node in the layers.
		for(int iLayer = 0; enumLayers.hasMoreElements(); iLayer++)
		{
			Vector vLayer = (Vector) enumLayers.nextElement();

			if(DirectionalEdgeSet.edgeSearchContains(vNode,vLayer).size() > 0)
			{
				if(iFirst == -1)
					iFirst = iLayer;
				// Only the first and last layers are kept. A node found in layers 1 and 4 marks 1
				// through 4, closing any gap between them.
				iLast = iLayer;
			}
		}
                
		// Fill in the spaces between the start and the end.                                
		for(int i = iFirst; i <= iLast;i++)
            vBoolean[i] = true;                
		
		return vBoolean;                
	}

	/**
	 * Test to see if two layers--shown by boolean arrays--intersect.
	 * @param v1 represents the first array set to be considered.
	 * @param v2 represents the second array set to be considered.
	 * @return true if they intersect, false otherwise.
	 * */
	private static boolean layersIntersect(boolean[] v1, boolean[] v2)
	{
		// Both arrays come from the same edge layer count, so their lengths match.
		for(int i =0; i < v1.length;i++)
		{
			if(v1[i] && v2[i])
                return true;
		}
		return false;
	}
        
	/**
	 * Creates a boolean array where each index is initialized with the given boolean value
	 * */
	private static boolean[] createBooleanArray(int size, boolean init)
	{
		boolean[] vBoolean = new boolean[size];
		
		for(int i =0; i < vBoolean.length;i++)
		{
			vBoolean[i] = init;
		}
		
		return vBoolean;
	}


}

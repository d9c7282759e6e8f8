package torberel.graphingdrawing;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Step 5 of a Sugiyama algorithm.
 * 
 * <b>Task</b>: Assign each node a unique horizontal column.
 * 
 * Column configuration is aligned so that each node retains its position and nodes do not cross vertically.
 * */
public class UniqueToColumnAlgorithm 
{
	/**
	 * Align each node to a unique column.
	 * <br>
	 * <b>Note</b>: Orientation of the edgeset is important and
	 * may need to be moved to achieve ideal results.
	 * @param set edgeset to configure into columns.	 
	 * */
	public static void compute(DirectionalEdgeSet set)
	{	
		Vector vEdges = set.getEdges();
		Vector vConfiguration = new Vector();
		Vector vSequence = new Vector();
		Node[] vNodes;
		DirectionalEdge e;
		Enumeration enumEdges = vEdges.elements();               
		int ia, ib;
		
		while(enumEdges.hasMoreElements())
		{
			e = (DirectionalEdge) enumEdges.nextElement();		
			vNodes = e.getNodes();
			
                        // A node's index in vConfiguration becomes its column.
                        ia = vConfiguration.indexOf(vNodes[0]);
            		ib = vConfiguration.indexOf(vNodes[1]);

            		// Neither node is placed yet, so the source goes directly left of the
            		// destination at the right end.
            		if(ia==-1 && ib ==-1)
			{
               			vConfiguration.add(vNodes[0]);
                        	vConfiguration.add(vNodes[1]);
                        	vSequence.add(e);
                     	 		                        
                    }
                    else
                    {
				// is part of a fork graph, possibly a center-node fork
                        if(ib == -1)
                        {
                            // The source is already placed, so the destination is appended at the
                            // right end.
                            vConfiguration.add(vNodes[1]);
                            vSequence.add(e);
                            
                            continue;
                        }
                        // is part of a join graph, possibly a center-node join
                        else if(ia == -1)
                        {
                            // The source is inserted at the destination's index, shifting the
                            // destination one place right.
                            vConfiguration.insertElementAt(vNodes[0],ib);
                            vSequence.add(e);
                            
                        }
                        // is possibly a cyclic path
			else
                        {
                            // Only a destination left of its source changes anything. When the
                            // destination is already to the right, the edge is not added to
                            // vSequence.
                            if(ib < ia)
                            {
                                // Removing first shifts later nodes left, but ib lies left of ia
                                // and so is unaffected.
                                vConfiguration.remove(vNodes[0]);
                                vConfiguration.insertElementAt(vNodes[0],ib);
                                vSequence.add(e);

                                Vector vEdgesFromNode;
                                int iCompare = -1;
                                int iMove = -1;
                                int ii;
                                Node vTemp;
                                
                                // Move each node in front of its leftmost destination, going from right to left.
                                for(ii = vConfiguration.size()-1; ii>=0; ii--)
                                {
                                    // Only edges already in vSequence are considered when moving
                                    // nodes.
                                    vTemp = (Node) vConfiguration.get(ii);
                                    vEdgesFromNode = DirectionalEdgeSet.edgeSearchStartWith(vTemp,vSequence);

                                    iCompare = ii;
                                            
                                    for(Enumeration jj = vEdgesFromNode.elements(); jj.hasMoreElements(); )
                                    {
                                        // Only destinations left of the current node, below
                                        // iCompare, cause a move. The leftmost one sets the target
                                        // index.
                                        ia = vConfiguration.indexOf(((DirectionalEdge) jj.nextElement()).getNodes()[1]);
                                                                            
                                        if(ia < iCompare)
                                        {
                                            iCompare = ia;
                                            iMove = ii;                                            
                                        }
                                    }
                                    
                                    if(iMove == ii)
                                    {
                                        // Together with the loop's decrement, this revisits the
                                        // same index after a move, where a different node now
                                        // sits.
                                        ii++;
                                        vConfiguration.remove(vTemp);
                                        vConfiguration.insertElementAt(vTemp,iCompare);
                                        
                                        iMove = -1;
                                    }
                                }
                            }
			}
		}
            }
			
			// Organize the node2column mapping.
			Hashtable m_map = new Hashtable();            
                                    
			int ii = 0;                
                        Node vTemp;                        
                        
                        for(Enumeration it = vConfiguration.elements(); it.hasMoreElements(); ii++)
                        {
                            vTemp = (Node)it.nextElement();
                            
                            // Column numbers run 0, 1, 2 ... in configuration order. Nodes that
                            // appear in no edge get no entry.
                            m_map.put(vTemp,new Integer(ii));
                        }
                        
                        
			set.setColumnsMap(m_map);
                        // Replaces the node list with column order. This drops nodes touching no
                        // edge and sets the index used by the toString drawings and by the
                        // crossing count.
                        set.setNodes(vConfiguration);
	}
}

package torberel.graphingdrawing;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a class that represents a directional graph
 * via a vector of DirectionalEdges.  Besides the shape and
 * connectivity of the graph, it can optionally hold a
 * column map and the layering of edges and nodes.
 * <br>
 * The figures may be written out in text format with
 * different levels of complexity.  Please see the toString
 * method for details.
 * @see torberel.graphingdrawing.DirectionalEdge
 * */
public class DirectionalEdgeSet 
{
    // Set of all of its nodes.
    private Vector m_nodes = new Vector();

    // Set of edges in the graph.
    private Vector m_edges = new Vector();

    // Optional map of node to column.
    private Hashtable m_nodesToColumn = null;

    // Optional drawing of edges into layers.
    private Vector m_edgeLayers = null;

    // Optional drawing of nodes into layers.
    private Vector m_nodeLayers = null;

    /**
     * Adds an edge and records both of its nodes if they are not yet known.
     * @param edge edge to add to the graph
     */
    public void add(DirectionalEdge edge)
    {
        // Duplicate edges are kept. Nodes are recorded once each, and because Node does not
        // override equals, only the same instance counts as already known.
        m_edges.add(edge);
        Node[] nodes = edge.getNodes();

        // Nodes are recorded in first-seen order, source before destination. That index is the
        // node's position in toString and in the crossing count of RowPermutationAlgorithm.
        if(!m_nodes.contains(nodes[0]))
            m_nodes.add(nodes[0]);
        if(!m_nodes.contains(nodes[1]))
            m_nodes.add(nodes[1]);
    }
        
    /**
     * 
     * @return a vector of nodes 
     * All nodes are recorded in this structure, not just source nodes.
     * Therefore, if a directional edge points from a->b, then both a and b will be contained.
     */
    public Vector getNodes()
    {
            // Returns the live vector, not a copy, so callers that change it change the set.
            return m_nodes;
    }	

    /**
     * 
     * @return  list of edges,
     * eg. 3 edges between nodes a and b will appear as
     * <p>
     * a->b
     * a->b
     * a->b
     * </p>
     * @see #get(Node) for an alternative method of graph representation.
     */
    public Vector getEdges()
    {
            // Returns the live vector. RowPermutationAlgorithm.optimize removes and inserts edges
            // through it directly.
            return m_edges;
    }

    /**
     * returns the explicit edge layering as described
     * by Step 1, Sugiyama et.al. Unlike getNodeLayers,
     * this method will return the data in format
     * <p>
     * <br>[[a->b, b->c] [a->d c->e] ...]	
     * </p>
     * @return null if no explicit layering was performed
     * @see #setEdgeLayers(Vector)
     */
    public Vector getEdgeLayers()
    {
        return m_edgeLayers;
    }

    /**
     * Returns a structure representation of 
     * the graph and its layers from step 1 of Sugiyama.   
     * Unlike getEdgeLayers, this method will return the 
     * layering of the  nodes in format below.
     * <pre>
     * [[a b c] [d e f] ...]
     * </pre>
     * @return null if no explicit layering was performed
     * @see #setNodeLayers(Vector) for more detail.
     * @see #getEdgeLayers() 
     */
    public Vector getNodeLayers()
    {
        return m_nodeLayers;
    }
    /**
     * Sets a map between each node and its column. Column here
     * is equivalent to the x-axis or horizontal positioning of a 
     * node.
     * @param nodes2Column a map between a node and its column 
     */
    public void setColumnsMap(Hashtable nodes2Column)
    {
        m_nodesToColumn = nodes2Column;
    }

    /**
     * Record all nodes in the graph.
     * @param vNodes vector of nodes of all nodes in the graph. 
     * */
    public void setNodes(Vector vNodes)
    {
        // Stores the given vector as is. Later changes to it by the caller show up in the set.
        m_nodes = vNodes;
    }

    /**
     * Sets the list of edges.
     * @param vEdges list of edges.
     * */
    public void setEdges(Vector vEdges)
    {
        // Stores the given vector as is. The position of each edge becomes its row in
        // RowPermutationAlgorithm.
        m_edges = vEdges;
    }

    /**
     * Set the edge layers.
     * @param vLayers vector of vectors that lists the edges per layer.
     * */
    public void setEdgeLayers(Vector vLayers)
    {
        m_edgeLayers = vLayers;
    }

    /**
     * Set the node layers.
     * @param vLayers vector of vectors that lists the nodes per layer.
     */
    public void setNodeLayers(Vector vLayers)
    {
        m_nodeLayers = vLayers;
    }
    
	/**
	 * @return String representation of the directional edge set in different formats based
     * on the amount of data consumed by the figure.
	 * */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		Enumeration enumEdges = getEdges().elements();

		// Display a list of edges when no column map is set.
		if(m_nodesToColumn == null)
		{
			while(enumEdges.hasMoreElements())
			{
				buffer.append(enumEdges.nextElement().toString()+"\r\n");
			}
		}

		// Display each edge in its columns when columns are mapped but no layering has occurred.
		else if(m_edgeLayers == null)
		{
			// For each edge:
			while(enumEdges.hasMoreElements())
			{
                DirectionalEdge edge = (DirectionalEdge) enumEdges.nextElement();
				Node[] nodePair = edge.getNodes();
				// -1 marks an endpoint missing from the column map. Such an edge gets a "Problem"
				// line and no drawn row.
				int[] colnum = {-1,-1};
				
				// a is the source, b is the destination
				if(m_nodesToColumn.get(nodePair[0]) != null)
				{
					colnum[0]  = ((Integer) m_nodesToColumn.get(nodePair[0])).intValue();
				}
				else
				{
					buffer.append("Problem in '" + edge.toString() + "' with '" + nodePair[0].toString() + "'\r\n");
				}
				if(m_nodesToColumn.get(nodePair[1]) != null)
				{
					colnum[1]  = ((Integer) m_nodesToColumn.get(nodePair[1])).intValue();
				}
				else
				{
					buffer.append("Problem in '" + edge.toString() + "' with '" + nodePair[1].toString() + "'\r\n");
				}


				if(colnum[0] >= 0 && colnum[1] >= 0)
				{
					// With the source in column 2 and the destination in column 0, max is 2 and
					// the row reads "b a". When both nodes share a column, only the source is
					// printed.
					int max = Math.max(colnum[0],colnum[1]);

					for(int i =0; i <= max;i++)
					{
						if(colnum[0] == i)
                        {
							buffer.append(nodePair[0].toString());
                        }
						else if(colnum[1] == i)
                        {
							buffer.append(nodePair[1].toString());
                        }
						else
                        {
							buffer.append(" ");
                        }
					}
					buffer.append("\r\n");
				}
			}
		}

		// Display nodes in terms of columns and rows.
		else if (m_nodeLayers == null)
		{
			Enumeration enumLayersE = m_edgeLayers.elements();                                

			while(enumLayersE.hasMoreElements())
			{
				Vector vLayer = (Vector) enumLayersE.nextElement();

				// One character per node, placed at the node's index in m_nodes. Only the first
				// character of each id is drawn.
				char[] chars = new char[m_nodes.size()];

				// Start with a blank row.
				for(int i =0;i < chars.length;i++)
				{
					chars[i] = ' ';
				}

				Enumeration enumLayer = vLayer.elements();

				while(enumLayer.hasMoreElements())
				{
					Node[] points = ((DirectionalEdge) enumLayer.nextElement()).getNodes();
					
					// Every endpoint of a layered edge must be in m_nodes; an index of -1 would
					// fail on the array write.
					int iA = m_nodes.indexOf(points[0]);
					int iB = m_nodes.indexOf(points[1]);

					// Mark both end nodes of the edge.
					chars[iA] = points[0].toString().charAt(0);
					chars[iB] = points[1].toString().charAt(0);
				}

				buffer.append(chars);
				buffer.append("\r\n");
			}
		}

		// Display edge layers against node layers.
		else
		{
			Enumeration enumLayersE = m_edgeLayers.elements();

			while(enumLayersE.hasMoreElements())
			{
				Vector layer = (Vector) enumLayersE.nextElement();

				// One character per node layer. Nodes in the same node layer share a cell, and the
				// node written last wins.
				char[] chars = new char[m_nodeLayers.size()];

				// Start with a blank row.
				for(int i =0; i < chars.length;i++)
				{
					chars[i] = ' ';
				}

				Enumeration enumLayer = layer.elements();

				while(enumLayer.hasMoreElements())
				{
					Node[] points = ((DirectionalEdge) enumLayer.nextElement()).getNodes();

					// Every endpoint must belong to some node layer; -1 would fail on the array
					// write.
					int a = indexOfNode(points[0], m_nodeLayers);
					int b = indexOfNode(points[1], m_nodeLayers);

					// Mark both end nodes of the edge.
					chars[a] = points[0].toString().charAt(0);
					chars[b] = points[1].toString().charAt(0);
				}

				buffer.append(chars);
				buffer.append("\r\n");
			}
		}

		return buffer.toString();
	}

	/**
	 * @param node node whose column is sought
	 * @param layers a structure containing the layers of the multilayer figure.
	 * @return the column of a sought node, or -1 if not found.
	 * */
	public static int indexOfNode(Node node, Vector layers)
	{
		// The first layer containing the node wins if a node is listed in more than one.
		for(int i =0; i < layers.size();i++)
		{
			Vector vLayer = (Vector) layers.get(i);

			if(vLayer.contains(node))
                return i;
		}

		return -1;
	}
    
    /**
     * Gives the edges starting at the source node of the first edge.
     * @return a vector of edges, empty if there are no edges
     * */
    public Vector getFirst()
    {
        // An empty set yields a fresh empty vector rather than a shared one.
        if(m_edges.size() == 0)
            return new Vector();

        // Uses the first edge's current source, so switching that edge changes the result.
        return get(((DirectionalEdge) m_edges.firstElement()).getNodes()[0]);
    }
    
	/**
	 * Gives the edges that start from the given node.
	 * @param n node to match with a set of edges
	 * @return a vector of edges starting from node
	 * */
	public Vector get(Node n)
	{
		// A new vector is built on every call, so callers may change it without affecting the set.
		Vector newVector = new Vector();
		Enumeration enumEdges = m_edges.elements();
        
        DirectionalEdge eNext;
        
		while(enumEdges.hasMoreElements())
		{
            eNext = (DirectionalEdge) enumEdges.nextElement();
			// Compares by identity and by current direction. An edge switched to point at n is no
			// longer returned.
			if(eNext.getNodes()[0] == n)
                newVector.add(eNext);
		}
        
        return newVector;
	}
	
	/**
	 * Return the first edge that contains node v.
	 * @param v node used as the search criteria
	 * @param vEdges searchable vector of edges
	 * @return the first edge containing v, or null if none
	 * */
	public static DirectionalEdge edgeSearchFirstEdgeContaining(Node v, Vector vEdges)
	{                          
        Enumeration enumEdges = vEdges.elements();                
            
		while(enumEdges.hasMoreElements())
		{
            DirectionalEdge eNext = (DirectionalEdge) enumEdges.nextElement();
                        
			Node[] points = eNext.getNodes();
			
			// Either end matches, so direction does not matter here. Null means no edge touches v.
			if(points[0] == v || points[1] == v)
                return eNext;
		}
		
        return null;
	}

	/**
	 * Return a vector of those edges pointing to v.
     *
     * @param v node pointed to by the edges.
     * @param vEdges set of edges to search in
	 * @return a vector of edges pointing to node v
	 * */
	public static Vector edgeSearchPointsTo(Node v, Vector vEdges)
	{
		Vector newVector = new Vector();                
		
        Enumeration enumEdges = vEdges.elements();
                
        DirectionalEdge eNext;
        
		while(enumEdges.hasMoreElements())
		{
            eNext = (DirectionalEdge) enumEdges.nextElement();
            Node []points = eNext.getNodes();
                        
			// Only the current destination counts. Switching an edge moves it into or out of this
			// result.
			if(points[1] == v)
            {
                newVector.add(eNext);
            }
		}
        
        return newVector;
	}

	/**
	 * Returns edges which contains the given node.
     *
     * @param v node to search for at either end of an edge
     * @param vEdges edges to search in
	 * @return a vector of edges containing node v
	 * */
	public static Vector edgeSearchContains(Node v, Vector vEdges)
	{
		Vector newVector = new Vector();                
		Enumeration enumEdges = vEdges.elements();                
        DirectionalEdge eNext;
        
		while(enumEdges.hasMoreElements())
		{
			eNext = (DirectionalEdge) enumEdges.nextElement();
                        
			Node[] points = eNext.getNodes();
                        
            // A self-loop edge matches both ends but is added once.
            if(points[0] == v || points[1] == v)
			{
                newVector.add(eNext);
			}
		}
        
        return newVector;
	}

	/**
	 * Return a vector of edges owned by v.
     *
     * @param v source node 
     * @param vEdges edges to search in
	 * @return a vector of edges starting at the supplied node
	 * */
	public static Vector edgeSearchStartWith(Node v, Vector vEdges)
	{
		Vector newVector = new Vector();                
		
        Enumeration enumEdges = vEdges.elements();                
        DirectionalEdge eNext;
        
		while(enumEdges.hasMoreElements())
		{
			eNext = (DirectionalEdge) enumEdges.nextElement();
                        
            // Only the current source counts, so the result follows each edge's present direction.
            if(eNext.getNodes()[0] == v)
			{
                newVector.add(eNext);
			}
		}
        
        return newVector;
	}
}

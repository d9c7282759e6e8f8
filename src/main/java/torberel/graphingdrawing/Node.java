package torberel.graphingdrawing;

import java.util.Vector;

/**
 * A node of the graph, identified by an id.
 */
public class Node 
{            
    /** vector listing of things to which this Node connects. */
    private Vector m_connects;
    
    /** id of an individual node */
    public String m_id;

    
	/**
	 * Create a new node with a given id.
	 * @param id for this specific node.
	 * */
    public Node(String id)
    {
        m_connects = new Vector();
        // Node does not override equals or hashCode. Vector lookups and Hashtable keys elsewhere
        // therefore match only the same instance, never another node with an equal id.
        m_id = id;
    }
    
    /**
	 * Records a node to which this node connects.
	 * @param n connected node
	 */
	public void add(Node n)
    {
        // Duplicates are kept in the order added.
        m_connects.add(n);
    }

    /**
     * @return the nodes to which this node connects
     */
    public Vector getConnections()
    {
        return m_connects;
    }

	/**
	 * @return the id of the node.
	 * */
	public String toString()
	{	    	    	
            return m_id;
            
	}	
}

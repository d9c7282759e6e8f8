package torberel.graphingdrawing;

/**
 * <p>
 * An edge in a graph that may be directed from a to b or vice-versa.
 * This is represented by a Boolean value called bSwitch.
 * </p>
 * <p>
 * DirectionalEdges may either be a 1-to-many or many-to-1 relationship in that each node can be part of many
 * edges and may be directional to other nodes.
 * </p>
 * 
 * */
public class DirectionalEdge 
{						
	// Boolean indicating if a and b should be switched when references are made.
	private boolean bSwitch = false;		     
	
	// keeps a set of the two nodes.
	private Node m_a;
	private Node m_b;

	/**
	 * Create a new directional edge to represent a node a pointing to a node b.
	 * */
    public DirectionalEdge(Node a, Node b)
	{
		// The stored order never changes; direction lives only in bSwitch.
		m_a = a;
		m_b = b;
    }
    
	/**
	 * Boolean flag to switch the direction of the edge.
	 * a becomes b, or b becomes a.
	 * */
	public void switchDirection()
    {
        // Toggles the flag, so calling this twice restores the original direction.
        bSwitch =  bSwitch == false;
    }
			
	/**
	 * 
	 * @return the source node and destination node 
	 * Node index 0 is the source, Node index 1 is the destination.
	 */
	public Node[] getNodes()
    {
        // A new array is built on every call. Writing into it does not change the edge, and the
        // order always reflects the current direction.
        return bSwitch? new Node[]{m_b,m_a} : new Node[]{m_a,m_b};
    }

	/**
	 * Returns a string representation of the edge and direction in format from a->b or from b->a.
	 * */
	public String toString()
	{
		Node[] nodes = getNodes();

		return nodes[0].toString() + "->" + nodes[1].toString();
	}
}

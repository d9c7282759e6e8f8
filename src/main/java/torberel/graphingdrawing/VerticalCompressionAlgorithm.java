/*
 * Groups the edges of a DirectionalEdgeSet into layers, then merges layers that do not overlap.
 * compressPerEdge chains consecutive edges into layers and stores them on the set.
 * compressPerLayer then moves each layer into the lowest-index earlier layer whose node spans it
 * does not share. Overlap is tested with boolean arrays holding one slot per node index.
 */
package torberel.graphingdrawing;

import java.util.Enumeration;
import java.util.Vector;

/**
	 * This class flattens a directional edge set with respect to edges.
	 */
public class VerticalCompressionAlgorithm {

	/**
	 * The order matters, because compressPerEdge replaces the set's layers, which compressPerLayer
	 * then merges in place.
	 */
	public static void compress(DirectionalEdgeSet des) {
		compressPerEdge(des);
		compressPerLayer(des);
	}

	public static void compressPerLayer(DirectionalEdgeSet des) {
		Vector layers = des.getEdgeLayers();
		for (int curDex = 1; curDex < layers.size(); curDex++) {
			Vector curLayer = (Vector) layers.elementAt(curDex);
			boolean[] curDigits = layerToDigits(curLayer, des);
			int topFreeDex = curDex;
			Vector topFreeLayer = null;
			// The scan does not stop at the first overlap, so topFreeDex ends at the lowest
			// disjoint index. If layer 0 is free and layer 1 overlaps, the target is 0.
			for (int prevDex = curDex - 1; prevDex >= 0; prevDex--) {
				Vector prevLayer = (Vector) layers.elementAt(prevDex);
				boolean[] prevDigits = layerToDigits(prevLayer, des);
				if (!layersIntersect(curDigits, prevDigits)) {
					topFreeDex = prevDex;
				}
			}
			if (topFreeDex != curDex) {
				// topFreeDex is below curDex, so removing the current layer does not shift the
				// target index.
				layers.remove(curLayer);
				topFreeLayer = (Vector) layers.elementAt(topFreeDex);
				for (Enumeration e = curLayer.elements();
					e.hasMoreElements();
					) {
					Object obj = e.nextElement();
					topFreeLayer.add(obj);
				}
				// the next layer has shifted into this index, so look at it again
				curDex--;
			}
		}
	}

	private static boolean layersIntersect(
		boolean[] layer1Digits,
		boolean[] layer2Digits) {
		// Both arrays come from layerToDigits, so their length equals the node count.
		for (int i = 0; i < layer1Digits.length; i++) {
			if (layer1Digits[i] && layer2Digits[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each edge, this marks slots fromDex up to toDex-1 in the getNodes order. An edge 1->3
	 * marks slots 1 and 2, so it does not overlap an edge 3->4.
	 */
	private static boolean[] layerToDigits(
		Vector layer,
		DirectionalEdgeSet des) {
		Vector allNodes = des.getNodes();
		boolean[] ret = createBooleanArray(allNodes.size(), false);
		for (Enumeration e = layer.elements(); e.hasMoreElements();) {
			DirectionalEdge edge = (DirectionalEdge) e.nextElement();
			Node fromNode = edge.getNodes()[0];
			Node toNode = edge.getNodes()[1];

			int fromDex = allNodes.indexOf(fromNode);
			int toDex = allNodes.indexOf(toNode);
			for (int i = fromDex; i < toDex; i++) {
				ret[i] = true;
			}

		}

		return ret;
	}

	private static boolean[] createBooleanArray(int size, boolean defaultVal) {
		boolean[] ret = new boolean[size];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = defaultVal;
		}
		return ret;
	}

	public static void compressPerEdge(DirectionalEdgeSet des) {
		Vector edges = des.getEdges();
		Vector curLayers = new Vector();
		for (Enumeration e = edges.elements(); e.hasMoreElements();) {
			addEdge((DirectionalEdge) e.nextElement(), des, curLayers);
		}
		des.setEdgeLayers(curLayers);
	}

	private static void addEdge(
		DirectionalEdge edge,
		DirectionalEdgeSet des,
		Vector curLayers) {
		if (curLayers.size() == 0) {
			Vector newLayer = new Vector();
			newLayer.add(edge);
			curLayers.add(newLayer);
			return;
		}
		Vector lastLayer = (Vector) curLayers.lastElement();
		Node lastEdgeToNode =
			((DirectionalEdge) lastLayer.lastElement()).getNodes()[1];
		Node thisEdgeFromNode = edge.getNodes()[0];
		// Uses a reference comparison. a->b then b->c share a layer, but c->d following a->b
		// starts a new one.
		if (lastEdgeToNode == thisEdgeFromNode) {
			lastLayer.addElement(edge);
		} else {
			Vector newLayer = new Vector();
			newLayer.add(edge);
			curLayers.add(newLayer);
		}
	}

}

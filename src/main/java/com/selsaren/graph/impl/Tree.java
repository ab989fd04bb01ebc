package com.selsaren.graph.impl;

import com.selsaren.graph.ITree;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Implementation of directed tree based upon a {@link DirectedGraph}. It also provide added
 * convenience service for tree traversal.
 *
 *
 * @param <K> type of keys
 * @param <V> type of values
 * @param <E> type of edges
 */
public class Tree<K, V, E> extends DirectedGraph<K, V, E> implements ITree<K, V, E> {
	private static final long serialVersionUID = 50800L;

	/** The root node */
	protected K root;

	/** Parent pointers */
	protected Map<K, K> parents;

	/**
	 * The constructor taking a root key-value.
	 */
	public Tree(K rootKey, V rootValue) {
		this.root = rootKey;
		this.parents = new HashMap<>();
		// parents is already set here, which put needs. rootKey equals root, so the first check in
		// put admits it.
		put(rootKey, rootValue);
	}

	/* (non-Javadoc)
	 * @see com.selsaren.graph.ITree#getRoot()
	 */
	@Override
	public K getRoot() {
		return root;
	}

	/* (non-Javadoc)
	 * @see com.selsaren.graph.ITree#getChildren(java.lang.Object)
	 */
	@Override
	public Collection<K> getChildren(K node) {
		return getEdgesFrom(node).keySet();
	}

	/* (non-Javadoc)
	 * @see com.selsaren.graph.ITree#getParent(java.lang.Object)
	 */
	@Override
	public K getParent(K node) {
		return parents.get(node);
	}

	/**
	 * @see DirectedGraph#put(Object, Object)
	 *
	 * @throws UnsupportedOperationException
	 *             when a node, different from root node, is added without a parent.
	 */
	@Override
	public V put(K key, V value) {
		// A null key passes only while root is null. Otherwise key.equals(root) throws
		// NullPointerException.
		if (key == root || key.equals(root) || parents.containsKey(key)) {
			// the node is already part of the tree, just change its value
			return super.put(key, value);
		}

		// root is null after clear() or after removing the root, so the next key put becomes the
		// new root.
		if (this.root == null) {
			this.root = key;
			return super.put(key, value);
		} else {
			// the node isn't part of the tree, we can't add a node with no parent but the root
			throw new UnsupportedOperationException("Cannot add a node with no parent in a tree.");
		}
	}

	/**
	 * @see ITree#addNode(Object, Object)
	 * @see #put(Object, Object)
	 */
	@Override
	public void addNode(K key, V value) {
		put(key, value);
	}

	@Override
	public void addChild(K parent, K node, V value, E edge) {
		// The parent pointer must exist before put, or put rejects the non-root node.
		this.parents.put(node, parent);
		put(node, value);
		// super.setEdge skips this class's setEdge, which refuses to create edges.
		super.setEdge(parent, node, edge);
	}

	@Override
	public E setEdge(K e1, K e2, E edge) {
		// This can only replace an existing edge or remove it. Creating a new edge here is
		// refused; only addChild creates edges.
		E previous = getEdge(e1, e2);

		if (previous == null) {
			// there was no edge, we can add one only if it is null
			if (edge != null) {
				throw new UnsupportedOperationException(
						"Cannot add edge in a tree, a node can have only one parent.");
			} else {
				return null;
			}
		} else {
			if (edge == null) {
				// remove the node and its descendants
				// the edge should also be removed as a result of this call
				remove(e2);
				return previous;
			} else {
				return super.setEdge(e1, e2, edge);
			}
		}
	}

	@Override
	public V remove(Object key) {
		// The value is read before the subtree is deleted.
		V result = get(key);

		// get the sub-tree to delete
		Set<K> reached = getReached(Collections.singleton(key));

		// Each deleted descendant also loses its parent pointer, so put no longer treats it as
		// part of the tree.
		for (K desc : reached) {
			super.remove(desc);
			this.parents.remove(desc);
		}

		super.remove(key);

		if (key == root || key.equals(root)) {
			// the whole tree was deleted
			root = null;
		}

		return result;
	}

	@Override
	public void clear() {
		super.clear();
		this.parents.clear();
		this.root = null;
	}

	@Override
	public Tree<K, V, E> clone() {
		// newInstance() already holds the root with its value.
		Tree<K, V, E> result = newInstance();

		Queue<K> processing = new LinkedList<>();
		// Breadth-first order adds every parent before its children, so each addChild finds its
		// parent present. Values and edges are shared, not copied.
		processing.offer(root);

		while (!processing.isEmpty()) {
			K parent = processing.poll();

			for (K child : getChildren(parent)) {
				processing.offer(child);
				result.addChild(parent, child, get(child), getEdge(parent, child));
			}
		}

		return result;
	}

	/**
	 * Provides a new write-able instance of compatible Tree.
	 */
	protected Tree<K, V, E> newInstance() {
		// Subclasses override this so that clone() returns their own type.
		return new Tree<>(root, get(root));
	}

	// tree display

	public void print() {
		System.out.println(getStringRepresentation());
	}

	public String getStringRepresentation() {
		StringBuilder sb = new StringBuilder();
		print(sb, "", true, getRoot());
		return sb.toString();
	}

	/**
	 * Appends the subtree rooted in parent to the builder, one node per line.
	 */
	protected void print(StringBuilder sb, String prefix, boolean isTail, K parent) {
		sb.append(prefix)
				.append(isTail ? "└── " : "├── ")
				.append(parent)
				.append(":")
				.append(get(parent))
				.append(System.lineSeparator());

		// Lines come out in getChildren (key set) order.
		Collection<K> children = getChildren(parent);

		int i = 0;
		K tail = null;

		for (K child : children) {
			// All children but the last are drawn with "├── ". The last is held back and drawn
			// with "└── ". For children [a, b, c], a and b get "├── " and c gets "└── ".
			if (i < children.size() - 1) {
				// Below a tail node the guide column is blank, elsewhere it is "│".
				print(sb, prefix + (isTail ? "    " : "│   "), false, child);
			} else {
				tail = child;
			}
			i++;
		}

		if (tail != null) {
			print(sb, prefix + (isTail ? "    " : "│   "), true, tail);
		}
	}

	/* (non-Javadoc)
	 * @see com.selsaren.graph.ITree#replaceSubtree(java.lang.Object, com.selsaren.graph.ITree)
	 */
	@Override
	public void replaceSubtree(K node, ITree<K, V, E> subtree) {
		// Throws when node is absent; nothing is changed in that case.
		if (!containsKey(node)) {
			throw new RuntimeException("The node " + node + " is not in subtree.");
		}

		K subTreeRoot = subtree.getRoot();

		// node keeps its key but takes the value of the subtree's root. The subtree's root key is
		// never copied.
		if (node == root || node.equals(root)) {
			// clear() nulls root, so the following put makes node the new root.
			clear();
			put(node, subtree.get(subTreeRoot));
			copySubTree(node, subtree, subTreeRoot);
		} else {
			K parent = getParent(node);
			E edge = getEdge(parent, node);
			// node's old subtree is dropped, then node is hung back under the same parent with the
			// same edge.
			remove(node);
			addChild(parent, node, subtree.get(subTreeRoot), edge);
			copySubTree(node, subtree, subTreeRoot);
		}
	}

	protected void copySubTree(K node, ITree<K, V, E> subtree, K subTreeRoot) {
		Queue<K> processing = new LinkedList<>();
		processing.offer(subTreeRoot);

		while (!processing.isEmpty()) {
			K parent = processing.poll();

			for (K child : subtree.getChildren(parent)) {
				processing.offer(child);
				// Children of the subtree root are attached to node. Deeper keys are copied as
				// they are, so a key already present elsewhere has its parent pointer overwritten.
				K parentNode = parent.equals(subTreeRoot) ? node : parent;
				addChild(parentNode, child, subtree.get(child), subtree.getEdge(parent, child));
			}
		}
	}

	@Override
	public String toString() {
		return "Tree [nodes=" + nodes + ", edges=" + edges + ", root=" + root + ", parents="
				+ parents + "]";
	}
}

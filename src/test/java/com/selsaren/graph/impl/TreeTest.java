/*
 * Checks a tree of keyed values: building it with addChild, its parent and child lookups, its text
 * drawing, and cloning. Also checks removal of a subtree, the calls it refuses, and replacing or
 * cutting a subtree through its edge.
 */
package com.selsaren.graph.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.junit.jupiter.api.Test;

public class TreeTest {

	/** r -> a -> b, r -> c */
	private static Tree<String, Integer, String> tree() {
		// The root is given in the constructor; every other vertex is added under an existing
		// parent.
		final Tree<String, Integer, String> t = new Tree<>("r", 0);
		t.addChild("r", "a", 1, "ra");
		t.addChild("a", "b", 2, "ab");
		t.addChild("r", "c", 3, "rc");
		return t;
	}

	@Test
	public void testBuildDrawAndClone() {
		final Tree<String, Integer, String> t = tree();
		assertEquals("a", t.getParent("b"));
		assertEquals(Set.of("a", "c"), t.getChildren("r"));
		final String n = System.lineSeparator();
		// In the drawing, each vertex appears as key:value. A last child is drawn with └── and the
		// others with ├──. Vertices under a child that is not last keep a │ column, as b under a.
		assertEquals("└── r:0" + n + "    ├── a:1" + n + "    │   └── b:2" + n + "    └── c:3" + n,
				t.getStringRepresentation());

		final Tree<String, Integer, String> clone = t.clone();
		clone.addChild("c", "x", 4, "cx");
		// The clone gets x under c, and the original's drawing must still equal that of a freshly
		// built tree.
		assertEquals(tree().getStringRepresentation(), t.getStringRepresentation());
		assertEquals("ab", clone.getEdge("a", "b"));
		assertEquals("c", clone.getParent("x"));
	}

	@Test
	public void testRemoveAndReplaceSubtrees() {
		final Tree<String, Integer, String> t = tree();
		// Removing a returns its value 1 and also drops b, which hangs under a.
		assertEquals(1, t.remove("a"));
		assertFalse(t.containsKey("b"));
		assertNull(t.getParent("a"));
		assertEquals(Set.of("c"), t.getChildren("r"));
		// put and a reverse edge from c to r are refused with UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, () -> t.put("b", 5));
		assertThrows(UnsupportedOperationException.class, () -> t.setEdge("c", "r", "cr"));

		final Tree<String, Integer, String> sub = new Tree<>("s", 7);
		sub.addChild("s", "s1", 8, "ss1");
		// c keeps its key and its place under r but takes the replacement root's value 7 and child
		// s1.
		t.replaceSubtree("c", sub);
		final String n = System.lineSeparator();
		assertEquals("└── r:0" + n + "    └── c:7" + n + "        └── s1:8" + n, t.getStringRepresentation());
		// The edge from r to c keeps its value "rc" after the replacement.
		assertEquals("rc", t.getEdge("r", "c"));

		// Setting the edge from r to c to null removes c with its subtree, leaving only the root.
		t.setEdge("r", "c", null);
		assertEquals(Set.of("r"), t.keySet());
	}

}

package com.bririvo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PathMapTest {

    @Test
    public void pathLookups() {
        // Path steps are split by '/', and a number step indexes a list.
        PathMap m = new PathMap("{\"people\":[{\"score\":{\"math\":90}},{\"name\":\"b\"}],\"n\":\"x\"}");
        assertEquals(90, m.getInt("people/0/score/math"));
        assertEquals("b", m.getString("people/1/name"));
        // getList turns each element of the list into the given type.
        assertEquals(2, m.getList("people", PathMap.class).size());
        // an index past the end, and a step into a plain value (Asserts refuses it), give the default
        assertEquals(-1, m.getInt("people/5/score/math", -1));
        assertEquals("d", m.getString("n/x", "d"));
        // a missing path, also below a missing key, gives the default or an empty result
        assertEquals("d", m.getString("none", "d"));
        assertEquals(0f, m.getFloat("none"), 0f);
        String[] none = m.getArray("none", String.class);
        assertEquals(0, none.length);
        assertTrue(m.getList("none/list", PathMap.class).isEmpty());
        // A missing map gives null, unlike lists and arrays, which come back empty.
        assertNull(m.getPathMap("none/x"));
    }
}

/*
 * Checks ExceptionSignature.computeSignature. IllegalStateException and RuntimeException are
 * signed by their message, with the text inside braces and the hex after @ ignored.
 * NullPointerException is signed by its top frame, with the line number ignored. Unlisted types,
 * an empty trace or a null throwable give an empty string.
 */
package com.game.modifier.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** How crash signatures normalise what changes between runs and keep what tells crashes apart. */
public class ExceptionSignatureTest {
    /**
     * TOP and TOP_MOVED share class, method and file and differ only in the line number.
     */
    private static final StackTraceElement[] TOP = {new StackTraceElement("a.B", "c", "B.java", 42)};
    private static final StackTraceElement[] TOP_MOVED = {new StackTraceElement("a.B", "c", "B.java", 57)};

    private static String sign(Throwable t, StackTraceElement[] trace) {
        return ExceptionSignature.computeSignature(t, trace);
    }

    @Test
    public void messageListSignsTextWithoutAddresses() {
        String first = sign(new IllegalStateException("View{41a2b3c0 v}"), TOP);
        // Everything inside the braces differs and the signatures still match, so that text is
        // ignored; a message without it must sign differently.
        assertEquals(first, sign(new IllegalStateException("View{52c3d4e1 w}"), TOP));
        assertEquals(sign(new RuntimeException("Obj@1a2b3c4d"), TOP), sign(new RuntimeException("Obj@99aa88bb"), TOP));
        assertNotEquals(first, sign(new IllegalStateException("other"), TOP));
    }

    @Test
    public void frameListSignsTopFrameWithoutLine() {
        String first = sign(new NullPointerException("one"), TOP);
        assertEquals(first, sign(new NullPointerException("two"), TOP_MOVED));
        // A different class and method at the same line must give a different signature.
        assertNotEquals(first, sign(new NullPointerException("one"),
                new StackTraceElement[] {new StackTraceElement("a.D", "e", "D.java", 42)}));
    }

    @Test
    public void unlistedOrTracelessExceptionGivesEmpty() {
        assertEquals("", sign(new java.io.IOException("x"), TOP));
        // An empty trace gives "" even for a frame-signed type, and so does a null throwable.
        assertEquals("", sign(new NullPointerException(), new StackTraceElement[0]));
        assertEquals("", sign(null, TOP));
    }
}

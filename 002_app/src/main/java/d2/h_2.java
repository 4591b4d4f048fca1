/*
 * Offers Logger2's static calls under this name; the private constructor stops instances.
 */
package d2;

import app.log.Logger2;

/**
 * The log of the link manager under its short name: see Logger2 (i writes info lines).
 */
public final class h_2 extends Logger2 {
    private h_2() {
    }
}

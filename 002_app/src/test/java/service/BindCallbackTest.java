/*
 * Plain JUnit check that both ways of supplying a BindCallback are reached through the same
 * onConnected call.
 */
package service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BindCallbackTest {
    /** The binding screen calls onConnected; a lambda and an onServiceBound override both hear it. */
    @Test
    public void onConnectedReachesEitherName() {
        List<String> heard = new ArrayList<>();
        // A lambda compiles here only if BindCallback has a single abstract method, onConnected.
        BindCallback lambda = () -> heard.add("bound");
        lambda.onConnected();

        BindCallback named = new ServiceBindCallback() {
            @Override
            public void onServiceBound() {
                heard.add("service bound");
            }
        };
        // ServiceBindCallback is expected to route onConnected to the onServiceBound override.
        named.onConnected();

        // Two entries in call order show that each callback fired exactly once.
        assertEquals(2, heard.size());
        assertEquals("bound", heard.get(0));
        assertEquals("service bound", heard.get(1));
    }
}

package core;

import agconnect.InstanceProvider;

/**
 * The instance provider used when no other was set.
 */
public class DefaultInstanceProvider extends InstanceProvider {
}

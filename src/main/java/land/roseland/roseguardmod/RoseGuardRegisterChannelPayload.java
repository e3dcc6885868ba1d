/*
 * Holds no state or behaviour, and its private constructor blocks instances.
 */
package land.roseland.roseguardmod;

public final class RoseGuardRegisterChannelPayload {
    private RoseGuardRegisterChannelPayload() {}
}

package net.fabricmc.fabric.api.networking.v1;

/** Stand-in for the Fabric API's packet sender. */
public interface PacketSender {
}

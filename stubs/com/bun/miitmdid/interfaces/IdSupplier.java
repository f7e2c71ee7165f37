package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA device-ID SDK's answer.
 */
public interface IdSupplier {
    String getOAID();
}

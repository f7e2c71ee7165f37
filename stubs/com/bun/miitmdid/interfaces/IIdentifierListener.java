package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA device-ID SDK's listener: told whether the device has an OAID, and the answer.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}

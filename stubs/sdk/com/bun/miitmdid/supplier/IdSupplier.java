// Stand-in for the MSA OAID SDK: hands out the device's OAID.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}

package com.obvonor.obvonor.services;

/**
 * The service listener.
 *
 */
public interface ServiceListener {
    /**
     * Callback signaling that services are instantiated.
     */
    void onServicesInstantiated();
}

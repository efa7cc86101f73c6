package com.obvonor.obvonor.services;

/**
 * The status of a service class.
 *
 */
public enum ServiceStatus {
    /**
     * The service as not been instanciated.
     */
    UNBINDED,
    /**
     * The service has been instantiated.
     */
    BINDING,
    /**
     * The service instance has been bounded and is ready to use.
     */
    BINDED}

/*
 * Builds accessors by running a factory, retrying it under AccessController.doPrivileged when it
 * throws SecurityException, and wrapping any other failure in InternalServiceException.
 */
package com.selsaren.memory.impl;

import com.selsaren.fwk.services.InternalServiceException;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.concurrent.Callable;

/**
 * Accessor providing a quick access to JDK internals to read some of its states.
 *
 */
class AClassAccessor {

    protected static <T extends AClassAccessor> T createAccessorWithFallback(Callable<T> doCreate) {
        try {
            return doCreate.call();
        } catch (SecurityException e) {
            // A second SecurityException thrown during the privileged retry propagates unwrapped,
            // because doPrivileged passes unchecked exceptions straight through.
            return createAccessorWithPrivileges(doCreate);
        } catch (Exception e) {
            throw new InternalServiceException("Cannot create accessor", e);
        }
    }

    protected static <T extends AClassAccessor> T createAccessorWithPrivileges(
        Callable<T> doCreate
    ) {
        try {
            return AccessController.doPrivileged(
                (PrivilegedExceptionAction<T>) doCreate::call
            );
        } catch (final PrivilegedActionException pae) {
            // Only checked exceptions from call arrive here, and the PrivilegedActionException
            // wrapper is dropped so that the factory's own exception becomes the cause.
            throw new InternalServiceException(
                "Failed to created accessor with privileges.",
                pae.getCause()
            );
        }
    }
}

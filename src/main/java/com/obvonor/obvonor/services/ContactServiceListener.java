/*
 * Declares the single callback that IContactService.registerListener accepts.
 */
package com.obvonor.obvonor.services;

public interface ContactServiceListener {
    void onFilterChanged();
}

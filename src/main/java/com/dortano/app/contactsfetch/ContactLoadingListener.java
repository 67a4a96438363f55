package com.dortano.app.contactsfetch;

/**
 * The listener PhoneContactsFetch can be given. Nothing calls it, so it declares no methods.
 */
public interface ContactLoadingListener {
}

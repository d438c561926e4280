package com.ixvora.ixvora.ui;

/**
 * Marker interface for UI parent implementations.
 */
public interface IRUiParentImplementation {
}

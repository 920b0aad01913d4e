package com.fleet.cache;

/**
 * Receives the outcome of a file export (see app.cache.DiagnosticsExporter).
 */
public interface FileListener {
}

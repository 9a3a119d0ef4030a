/*
 * Marker type for responses; it declares no members of its own.
 */
package com.gk.essh.util.network;

public interface Response {
}

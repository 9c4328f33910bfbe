/*
 * Marker interface that only extends Serializable and declares nothing.
 */
package com.dorrotor.janet.System.Security.Principal;

import java.io.Serializable;

public interface IPrincipal extends Serializable {
}

/*
 * Empty public interface declaring no methods or constants.
 */
package com.dorrotor.janetlicense;

public interface E97C008C_28D6_4cf3_A9DB_85030373045B {
}

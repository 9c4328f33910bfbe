/*
 * Makes equality reference identity, so separately created comparators never equal.
 */
package com.dorrotor.janet.gennet.treeview;

class IdentityBase
{
    public boolean equals(Object other){ return (this == other); }
}

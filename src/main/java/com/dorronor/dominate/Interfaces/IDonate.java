/*
 * Contract for a single donation action that returns nothing.
 */
package com.dorronor.dominate.Interfaces;

public interface IDonate {
    void donate();
}

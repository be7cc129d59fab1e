package com.calmelio.beehd.gui;

/**
 * Marker interface used for conditional compilation.
 */
public interface CompileTimeCondition {

}

/*
 * Enumerates the eight power kinds in a fixed declaration order.
 */
package de.prilanor.swampdefense2;

public enum PowerType
{
    DAMAGE, 
    ADHESIVEBOMB, 
    LEADING, 
    STOPWALL, 
    SPEEDREDUCER, 
    SHIELDREDUCER, 
    RANGEENHANCER, 
    POWERENHANCER;
}

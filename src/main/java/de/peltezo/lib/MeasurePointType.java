package de.peltezo.lib;

/**
 * Art eines Messpunkts; der Name geht als measureEventType an den Server.
 */
public enum MeasurePointType {
    SHOW, DOES_NOT_PARTICIPATE, PARTICIPATE
}

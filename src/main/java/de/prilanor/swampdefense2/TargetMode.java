package de.prilanor.swampdefense2;

/**
 * How a tower picks its target. The _TILLDEATH modes keep a target until it leaves the range;
 * the _FLAMER modes also poison what they hit. NONE marks support and trap towers, ETERNALLY the
 * aura tower.
 */
public enum TargetMode
{
    NONE,
    ETERNALLY,
    /**
     * Each of NEAREST, SLOWEST, FASTEST and FAREST comes with _TILLDEATH and _TILLDEATH_FLAMER
     * variants. NEAREST_NOTFLAME_FLAMER has no match in the other groups.
     */
    NEAREST,
    NEAREST_TILLDEATH,
    NEAREST_TILLDEATH_FLAMER,
    NEAREST_NOTFLAME_FLAMER,
    SLOWEST,
    SLOWEST_TILLDEATH,
    SLOWEST_TILLDEATH_FLAMER,
    FASTEST,
    FASTEST_TILLDEATH,
    FASTEST_TILLDEATH_FLAMER,
    FAREST,
    FAREST_TILLDEATH,
    FAREST_TILLDEATH_FLAMER;
}

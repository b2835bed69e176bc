package de.prilanor.swampdefense2;

/**
 * One entry of a level's wave settings (Level.waveSettings). No entry carries data yet.
 */
public final class CEnemyLevelFactor
{
}

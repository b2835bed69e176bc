/*
 * Named wave holding a growable list of enemy groups, empty on creation.
 */
package de.prilanor.swampdefense2;

import java.util.Vector;

final class Wave
{
	String name;
	Vector<EnemyGroup> groups;
	
	Wave(MapLoader ml) {
		this.groups = new Vector<EnemyGroup>();
	}
}

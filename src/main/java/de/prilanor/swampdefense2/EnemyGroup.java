package de.prilanor.swampdefense2;

import java.util.Vector;

import com.b.sprite.Vector2;

final class EnemyGroup
{
	Stats groundTile;
	Vector2 position;
	Vector2 size;
	Vector<Vector2> path;
	
	/**
	 * position and size start as fresh zero vectors; origin and path stay null until set.
	 */
	EnemyGroup(MapLoader ml) {
		this.groundTile = null;
		this.position = new Vector2();
		this.size = new Vector2();
		this.path = null;
	}
}

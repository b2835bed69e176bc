/*
 * Models one placeable tower on the swamp grid and runs its per-frame behaviour. A tower is built
 * once with pooled projectiles and particles, given its kind with setType, then placed on a tile,
 * levelled through setLevel or upgrade, and driven by update every frame. Update picks a target
 * according to the type's TargetMode, turns toward it and fires from the bullet pool. Aura,
 * enhancer, slowing, wall and trap kinds instead act on enemies or other towers directly. Tower
 * state is shared with activity.gameScreen: path-grid cells, enemy timers, and other towers' range
 * and power multipliers.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.BlendMode;
import com.b.sprite.Color;
import com.b.sprite.GeometryUtil;
import com.b.sprite.Rect;
import com.b.sprite.Renderer;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;
import java.util.ArrayList;
import java.util.List;

public final class Tower{

	private int baseDamage;
	private float reloadTime;
	/**
	 * Counts down by delta while the tower waits. When it reaches zero or below and a shot or
	 * pulse starts, it is reset to reloadTime.
	 */
	private float reloadTimer;	
	/**
	 * Sum of the costs of every level reached, divided by 1.25.
	 */
	private float sellValue;
	
	public TowerType   type;
	
	SwampDefense2Activity activity;
    Renderer renderer;
	
	public int level = 1;
	
    /**
     * Read when the particle array is allocated in the constructor, and used as the row length by
     * every particle loop in update.
     */
    int particlesPerBullet = 30;
	
	/**
	 * Fixed pool of five projectiles. A slot is reused once its active flag is false.
	 */
	public Projectile[]  bullets;
	/**
	 * Indexed [bullet slot][particle], so each projectile slot owns its own row of trail
	 * particles.
	 */
	Particle[][]         particles;
	private Cooldown     sound;
  
    /**
     * Swings between -50 and 50 at 100 units per second while a speed-reducer tower is active.
     */
    float wobble;
    private boolean      wobbleReversed;
    /**
     * Holds the drag target while this tower is being dragged and is null otherwise. It takes
     * priority when a bullet's destination is chosen.
     */
    private Vector2      lastTargetPos;
    
	/**
	 * Muzzle point in world coordinates, recomputed at the start of every update from muzzleOffset
	 * and currentAngle.
	 */
	Vector2              aimPoint;
	Vector2              muzzleOffset;
	public Vector2       position;
    public Vector2       gridCell = new Vector2();  
    public Vector2       spriteCenter;
    public Vector2       levelSpriteCenter;
    public Vector2       shadowCenter;
	private float        spawnCooldown;
	
    Animation2[]         sprites;
    Animation2           levelSprite;
    Animation2           auraEffect;
	
	public Enemy2        target;
	
    /**
     * Angles are in radians. currentAngle turns toward targetAngle at 5 radians per second and
     * snaps to it once the two are within 0.3.
     */
    float                targetAngle;
	float                currentAngle;

	/** remaining active time; the tower deactivates when it runs out */
	float                lifeTime = 0.0f;

	/** current slow-status */
	private boolean      slowed = false;
	 public  float       range;
     /**
      * Set to 2 by a nearby range enhancer. place, setType and deactivate put it back to 1.
      */
     float                rangeMultiplier = 1.0f;
    /**
     * Set to 1.5 by a nearby power enhancer. It scales every damage value this tower deals.
     */
    private float        powerMultiplier = 1.0f;
    
	/**
	 * Radius of the current aura pulse for ETERNALLY towers. Zero means no pulse is running.
	 */
	float                auraTimer = 0.0f;
    Color                auraColor = new Color(Color.WHITE);
	
	int damageState = 0;
	public boolean       selected;
    /**
     * select sets this to 0, and update raises it by 8 per second back to 1, so a fade-in takes
     * 0.125 seconds.
     */
    float                fadeAlpha;
	Vector2              drawPosition;
	Vector2              rangeOrigin;
	
	/**
	 * Tile-sized touch rectangle inset by one pixel. Half its width also serves as the effect
	 * radius of wall, slowing and trap towers.
	 */
	Rect                 rangeArea;
	
	public boolean       placed;

	Texture rangeTexture;
    private Vector2 scratch;
	
	
	/**
	 * Allocates every pooled object once so later calls reuse them. setType must be called before
	 * update, because update reads type and sprites.
	 */
	public Tower(SwampDefense2Activity mdActivity, Texture rangeTexture) {

	  this.activity = mdActivity;
	  this.renderer = this.activity.batch;
	  
	  placed = false;
	  this.rangeTexture = rangeTexture;	
	  
	  bullets = new Projectile[5];
	  position = new Vector2();
	  aimPoint = new Vector2();
      scratch = new Vector2();
	  drawPosition = new Vector2();
	  rangeOrigin = new Vector2();
	  // The inset gives a 30-pixel-wide rectangle on a 32-pixel tile. place later moves x and y to
	  // the tile corner but keeps this size.
	  rangeArea = new Rect(1, 1, (int) activity.tileSize.x - 2, (int) activity.tileSize.y - 2);
	  bullets = new Projectile[5];
	  for(int i = 0; i < 5; i++)
		  bullets[i] = new Projectile(activity);
	  
	  // Five bullets times 30 particles gives 150 particles, all created up front.
	  particles = new Particle[5][particlesPerBullet];

      for (int j = 0; j < particlesPerBullet; j++) {
		for (int i = 0; i < 5; i++) {
			particles[i][j] = new Particle(1.0f, 0.0f);
		}
	  }
	  spriteCenter = new Vector2();
	  shadowCenter = new Vector2();
	  levelSpriteCenter = new Vector2();
  muzzleOffset = new Vector2();
	}
	  
	/**
	 * Keeps drawPosition in step with position whenever the range changes.
	 */
	private void setRange(float r) {
		range = r;
		drawPosition.x = position.x;
		drawPosition.y = position.y;
	}
	
	public final void deselect() {
	  selected = false;
	}
	
	/**
	 * Setting both angles makes the tower face the new direction at once instead of turning toward
	 * it.
	 */
	public final void setRotation(float angle) {
	  targetAngle = currentAngle = angle;
	}

	/**
	 * x and y are the top-left pixel of a tile, and the tower is centred in it. With 32-pixel
	 * tiles, place(64, 96) gives position (80, 112) and gridCell (2, 3).
	 */
	public final void place(float x, float y) {
		rangeArea.x = (int)(x);
		rangeArea.y = (int)(y);

		position.x = activity.tileSize.x / 2.0f;
		position.x += x;
		position.y = activity.tileSize.y / 2.0f;
		position.y += y;
		
		placed = true;
		drawPosition.x = position.x;
		drawPosition.y = position.y;
		
		gridCell.x = x / activity.tileSize.x;
		gridCell.y = y / activity.tileSize.y;		
		// Marks the tile as occupied in the path grid. The int casts truncate the grid
		// coordinates.
		activity.gameScreen.pathGrid[(int)gridCell.x][(int)gridCell.y].occupied = true;
		// Enhancer bonuses are cleared here. Any enhancer still in reach sets them again on its
		// next update.
		rangeMultiplier = 1.f;
		powerMultiplier = 1.0f;
	}
	
	/**
	 * Levels above type.levelCount are clamped. Every per-level array read below is indexed by
	 * level - 1, so level must be at least 1.
	 */
	public final void setLevel(int level) {

		if(level > type.levelCount)
		  level = type.levelCount;

		  setRange(type.baseRange * type.rangeFactor);
		  // Range compounds per level by a factor of (1 + rangeGrowth * i). With a base of 100 and a
		  // rangeGrowth of 0.1, level 3 gives 100, then 110 at i = 1, then 132 at i = 2.
		  for(int i = 0; i < level; i++) {
			setRange(range + (range * type.rangeGrowth * i));
		  }
		
		  // Damage grows linearly with level - 1 and has a 1.1 factor. The int cast truncates
		  // before damageFactor is applied, and the *= truncates again.
		  baseDamage = (int)(type.baseDamage + (type.baseDamage * (type.damageGrowth * (level - 1) * 1.1f)));
		  baseDamage *= type.damageFactor;
		  reloadTime = type.reloadTime / type.speedFactor;
		  // Reload time is divided by reloadDivisor once per level, so with reloadDivisor above 1 each level
		  // fires faster.
		  for(int i = 0; i < level; i++) {
			reloadTime /= type.reloadDivisor;
		  }

		  // With costs of 100 and 150, level 2 gives (100 + 150) / 1.25 = 200.
		  sellValue = 0;
		  for(int i = 0; i < level; i++) {
			sellValue += type.costs[i];
		  }
		  sellValue /= 1.25f;
		  selected = false;
		  this.level = level;
		  
		  
		  // The back animation is rebuilt for the new level so it shows that level's frames and
		  // its own centre.
		  if(type.backImages != null)
		  {
		    levelSprite = null;
            levelSpriteCenter.x = type.backImages[this.level - 1].getCurrentFrame().widthPx / 2;
            levelSpriteCenter.y = type.backImages[this.level - 1].getCurrentFrame().heightPx / 2;
		    levelSprite = new Animation2(type.backImages[this.level - 1], activity);
		  }
		}
	
	/**
	 * Converts a column and row into the tile's pixel corner, which place expects.
	 */
	public final void setGridPosition(int column, int row) {
	  place(column * activity.tileSize.x, row * activity.tileSize.y);
	}
	
	/**
	 * Resets per-run state and rebuilds the sprites for the given kind. frontImages needs
	 * levelCount entries. Reading backImages uses the current level, so level must already be at
	 * least 1.
	 */
	public final void setType(TowerType t) {
	  slowed = false;
	  damageState = 0;
	  wobble = 0;
	  wobbleReversed = false;
	  
	  // Any bullets left from the previous kind are dropped.
	  for(int i = 0; i < 5; i++)
	    bullets[i].active = false;
	  
	  lifeTime = t.lifeTime;
	  rangeMultiplier = 1.0f;

	  sound = t.cooldown;
	  type = t;
  muzzleOffset.x = t.muzzleDistance;
      sprites = new Animation2[type.levelCount];
		
	  for(int i = 0;i < t.levelCount; i++)
		sprites[i] = new Animation2(t.frontImages[i], activity);
	 
	  // set damage and range
	  baseDamage = (int)(t.baseDamage * t.damageFactor);
	  reloadTime = t.reloadTime / t.speedFactor;

  	  if(t.shadow != null)
  	  {
        shadowCenter.x = t.shadow.widthPx / 2;
        shadowCenter.y = t.shadow.heightPx / 2;
	  }
  	  
  	  if(type.backImages != null)
  	  {
        levelSpriteCenter.x = type.backImages[level - 1].getCurrentFrame().widthPx / 2;
        levelSpriteCenter.y = type.backImages[level - 1].getCurrentFrame().heightPx / 2;
  	    levelSprite = new Animation2(type.backImages[level - 1], activity);
  	  }else{
  		  levelSprite = null;  
  	  }
  	  
      spriteCenter.x = sprites[0].getCurrentFrame().widthPx / 2;
      spriteCenter.y = sprites[0].getCurrentFrame().heightPx / 2;
	  
	  range = t.baseRange * t.rangeFactor;
	  // Level-1 sell value, so a tower bought for 100 sells for 80.
	  sellValue = t.costs[0] / 1.25f;
	  
	  target = null;
	  fadeAlpha = 1.0f;
	  
	  // Both coordinates use the range texture width.
	  rangeOrigin.x = rangeOrigin.y = rangeTexture.widthPx / 2;
	  targetAngle = 0;
	  currentAngle = targetAngle;

	  // The aura animation reuses the body image of the first projectile.
	  if(type.targetMode == TargetMode.ETERNALLY)
	  	auraEffect = new Animation2(type.projectiles[0].body, activity);
	}

	/**
	 * Always false until the tower is placed. After that, the point is tested against the inset
	 * tile rectangle.
	 */
	public final boolean isTouched(Vector2 position) {
	  if(placed == false)
		return false;
	  
      return rangeArea.contains(position);
	}
	
    /**
     * Restarting the fade from 0 makes update fade the tower back in over 0.125 seconds.
     */
    public final void select() {
	  selected = true;
	  fadeAlpha = 0.f; 
    }

	/**
	 * Each frame runs in this order: fade-in, sprite animation, muzzle point, target search by
	 * mode, then either aura pulses, passive power effects, or turning and firing. Finally the
	 * bullets, trail particles and back animation advance. Nothing happens until the tower is
	 * placed.
	 */
	public final void update(float delta) {
		  
	  if(placed == false)
		return;

	  if (fadeAlpha < 1.f) {
		fadeAlpha += 8.f * delta; 
		if (fadeAlpha > 1.f) {
		  fadeAlpha = 1.f;
		}
	  }
	  // Only the front sprite of the current level animates. This needs level to be between 1 and
	  // levelCount.
	  sprites[level-1].advance(delta);
	  Animation2[] animation2 = type.backImages;
	  
	  
	  // The muzzle point is the type.muzzleDistance offset rotated by the current angle and then moved to
	  // the tower position. Target searches measure from it.
	  GeometryUtil.rotate(-currentAngle, muzzleOffset, aimPoint);

	  aimPoint.x += position.x;
	  aimPoint.y += position.y;
	
      Enemy2 nearEnemy = null;

	  // Every range check below uses this value, so a range enhancer doubles the search radius and
	  // the bullet range.
	  float effectiveRange = range * rangeMultiplier;
	  switch(type.targetMode) {
	    case NEAREST:
	    case NEAREST_TILLDEATH:
	    case NEAREST_TILLDEATH_FLAMER:
          nearEnemy = activity.gameScreen.findNearestEnemy(position, type.minRange, effectiveRange, aimPoint);
	    break;
	    
	    case SLOWEST:
	    case SLOWEST_TILLDEATH:
	    case SLOWEST_TILLDEATH_FLAMER:
          // This search receives the squared range, while the other searches receive the plain
          // range.
          nearEnemy = activity.gameScreen.findFirstEnemy(position, effectiveRange * effectiveRange);
	    break;
	    
	    case FASTEST:
	    case FASTEST_TILLDEATH:
	    case FASTEST_TILLDEATH_FLAMER: {
	      GameWorld world = activity.gameScreen;
	      List<Enemy2> inRange = new ArrayList<>();
	      List<Enemy2> notSlowed = new ArrayList<>();
	      for(int i = 0; i < world.enemyCount; i++) {
	        if(world.enemies[i].alive) {
	          // Adding zero leaves tmpVector at the enemy position, and subtracting then gives the
	          // offset from the tower.
	          Vector2.add(world.enemies[i].position, Vector2.ZERO, world.tmpVector);
	          world.tmpVector.subtract(position);
	          if(world.tmpVector.length() <= effectiveRange) {
	            // A freezeTimer of zero or less means the enemy is not slowed right now.
	            if(world.enemies[i].freezeTimer <= 0)
	              notSlowed.add(world.enemies[i]);
	            inRange.add(world.enemies[i]);
	          }
	        }
	      }
	      // prefer the nearest enemy whose slow timer has run out
	      float nearest = 1E09f;
	      for(Enemy2 enemy : notSlowed) {
	        Vector2.add(enemy.position, Vector2.ZERO, world.tmpVector);
	        world.tmpVector.subtract(position);
	        float dist = world.tmpVector.length();
	        if(dist < nearest) {
	          nearest = dist;
	          nearEnemy = enemy;
	        }
	      }
	      // otherwise take the fastest enemy in range
	      if(nearEnemy == null) {
	        // An enemy with speed 0 can never win here, because the comparison is strict and
	        // starts at 0.
	        float fastest = 0;
	        for(Enemy2 enemy : inRange) {
	          if(enemy.speed > fastest) {
	            fastest = enemy.speed;
	            nearEnemy = enemy;
	          }
	        }
	      }
	    }
	    break;  
	    
	    case FAREST:
	    case FAREST_TILLDEATH:
	    case FAREST_TILLDEATH_FLAMER:
          nearEnemy = activity.gameScreen.findFarthestEnemy(position, effectiveRange);
	    break;
	    
	    // An enemy is examined only if it is nearer to the tower than every enemy before it in the
	    // array. The candidates therefore form a shrinking chain, not the whole set. Among those
	    // inside the band, the unpoisoned one nearest the muzzle point wins. If none is found, the
	    // plain nearest-enemy search is used.
	    case NEAREST_NOTFLAME_FLAMER: {
	      GameWorld world = activity.gameScreen;
	      float bestAim = 1E09f;
	      float closest = 1E09f;
	      for(int i = 0; i < world.enemyCount; i++) {
	        if(!world.enemies[i].alive)
	          continue;
	        Vector2.add(world.enemies[i].position, Vector2.ZERO, world.tmpVector);
	        world.tmpVector.subtract(position);
	        float dist = world.tmpVector.length();
	        if(!(dist < closest))
	          continue;
	        closest = dist;
	        // Enemies nearer than minRange count as inside the minimum range and are skipped.
	        // Poisoned enemies are also skipped.
	        if(dist <= effectiveRange && dist >= type.minRange) {
	          Vector2.subtract(aimPoint, world.enemies[i].position, world.tmpVector);
	          float aimDist = world.tmpVector.length();
	          if(aimDist < bestAim && world.enemies[i].poisonTimer <= 0) {
	            bestAim = aimDist;
	            nearEnemy = world.enemies[i];
	          }
	        }
	      }
	      if(nearEnemy == null)
	        nearEnemy = world.findNearestEnemy(position, type.minRange, effectiveRange, aimPoint);
	    }
        break;
        
        default:
        break;
      }
	
	  // The aura sends out pulses. Each pulse grows from radius 1 at 300 units per second, and
	  // enemies inside the ring are frozen and damaged scaled by delta. With an effective range of
	  // 150, a pulse needs about half a second to reach its edge.
	  if(type.targetMode == TargetMode.ETERNALLY) {

		if(auraEffect != null)
		  auraEffect.advance(delta);

		// A new pulse starts only when the reload is over and the previous pulse is idle or has
		// reached the edge. The reload counts down only on frames when no pulse starts.
		if(reloadTimer <= 0 && (auraTimer >= effectiveRange || auraTimer == 0)) {
		  
		  reloadTimer = reloadTime;
		  auraTimer = 1;
		  
		  if(type.backImages != null)
			levelSprite.rewind();
		  
		} else {
		  reloadTimer -= delta;
		}
		
		// Crossing the edge resets the radius to 0, which ends the pulse.
		if(auraTimer > effectiveRange) {
		  auraTimer = 0;	
		}
		
		if(auraTimer > 0) {
		  for(int i = 0; i < activity.gameScreen.enemyCount; i++) {
			if(activity.gameScreen.enemies[i].alive) {

              Vector2.subtract(activity.gameScreen.enemies[i].position, this.position, scratch);
			  if(scratch.length() <= auraTimer) {
				int power = GameWorld.applyResistance(activity.gameScreen.enemies[i], type.projectiles[level - 1], (int)(baseDamage * powerMultiplier));
				activity.gameScreen.enemies[i].setFreezeTimer(power);
				activity.gameScreen.enemies[i].takeDamage(power * delta); 
			  }
			}
		  }
		  // The radius grows after damage is applied, so an enemy is first hit on the frame the
		  // ring reaches it.
		  auraTimer += 300 * delta;
		}
		
		
		
	  }else if(type.targetMode == TargetMode.NONE) {
		if(type.projectiles != null) {
		  
		  // Every placed tower without this power type gets double range if its centre is within
		  // this tower's range plus half its own width. The other tower's projectile is looked up
		  // with this tower's level index.
		  if(type.projectiles[level - 1].type == PowerType.RANGEENHANCER) {
            for(int i = 0; i < activity.gameScreen.maxTowers; i++) {
			  if(activity.gameScreen.towers[i].placed) {
				if(activity.gameScreen.towers[i].type.projectiles[level - 1].type != PowerType.RANGEENHANCER) {

				  Vector2.subtract(activity.gameScreen.towers[i].position, this.position, scratch);
				  float distance = scratch.length();
				  if(range + (activity.gameScreen.towers[i].rangeArea.width / 2) >= distance) {
					activity.gameScreen.towers[i].rangeMultiplier = 2.f;
				  }
				}
			  }
			}
		  }
		  if(type.projectiles[level - 1].type == PowerType.POWERENHANCER) {
            for(int i = 0; i < activity.gameScreen.maxTowers; i++) {
			  if(activity.gameScreen.towers[i].placed) {
				if(activity.gameScreen.towers[i].type.projectiles[level - 1].type != PowerType.POWERENHANCER) {

				  Vector2.subtract(activity.gameScreen.towers[i].position, this.position, scratch);
				  float distance = scratch.length();
				  if(range + (activity.gameScreen.towers[i].rangeArea.width / 2) >= distance) {
					activity.gameScreen.towers[i].powerMultiplier = 1.5f;
				  }
				}
			  }
			}
          } else if(type.projectiles[level - 1].type == PowerType.SPEEDREDUCER) {
            // Slows and damages each living enemy whose centre lies within half the tile
            // rectangle's width of the tower.
            for(int i = 0; i < activity.gameScreen.enemyCount; i++) {
            	
			  if(activity.gameScreen.enemies[i].alive) {
				  
                Vector2.add(activity.gameScreen.enemies[i].position, Vector2.ZERO, scratch);
                Vector2.subtract(scratch, this.position, scratch);
				if(scratch.length() < rangeArea.width / 2) {
				  int power = GameWorld.applyResistance(activity.gameScreen.enemies[i], type.projectiles[level - 1], (int)(baseDamage * powerMultiplier));
				  activity.gameScreen.enemies[i].setFreezeTimer(power);
         		  activity.gameScreen.enemies[i].takeDamage(power * delta);  
				  slowed = true;
				} 
			  }
			}
			// Drives the back-and-forth swing, reversing at -50 and +50.
			if(!wobbleReversed) {
			  wobble -= 100 * delta; 
			  if(wobble < -50) {
			    wobble = -50;
			    wobbleReversed = true;
			  }
			} else {
			  wobble += 100 * delta; 
			  if(wobble > 50) {
			    wobble = 50;
			    wobbleReversed = false;
			  }
  			}
			// Lifetime is used up only on frames when something was slowed, or in the last 0.15
			// seconds once it is that low. When it runs out, the tower removes itself.
			if(lifeTime > 0) {
			  if(slowed || lifeTime <= 0.15f) {
				lifeTime -= delta;
				if(lifeTime <= 0) {
				  lifeTime = 0;
				  deactivate();
				}
			  }
			  // Cleared each frame so the next frame's slowing decides again whether lifetime is
			  // consumed.
			  slowed = false;
            }
          } else if(type.projectiles[level - 1].type == PowerType.STOPWALL) {
            for(int i = 0; i < activity.gameScreen.enemyCount; i++) {
			  if(activity.gameScreen.enemies[i].alive) {
                Vector2.add(activity.gameScreen.enemies[i].position, Vector2.ZERO, scratch);

                Vector2.subtract(scratch, this.position, scratch);
			    if(scratch.length() < rangeArea.width / 2) {
				  activity.gameScreen.enemies[i].paused = true;
				  slowed = true;
				}
			  }
			}
            if(lifeTime > 0) {
              if(slowed || lifeTime <= 0.15f) {
				lifeTime -= delta;
				if(lifeTime <= 0) {
				  lifeTime = 0;
				  deactivate();
				}
			  }
			  slowed = false;
            }
		  } else if(type.projectiles[level - 1].type == PowerType.DAMAGE) {
			int power = 0;
			int effectCount = 0;

			for(int i = 0; i < activity.gameScreen.enemyCount; i++) {
			   if(activity.gameScreen.enemies[i].alive) {

				 Vector2.add(activity.gameScreen.enemies[i].position, Vector2.ZERO, scratch);
				 Vector2.subtract(scratch, this.position, scratch);
			     if(scratch.length() < rangeArea.width / 2) {
				  // A positive damage value on the projectile doubles as a splash radius around
				  // the tower, applied once, at the first hit, to every other living enemy.
				  if(type.projectiles[level - 1].damage > 0 && effectCount == 0) { 
					for(int j = 0; j < activity.gameScreen.enemyCount; j++) {
					  if(activity.gameScreen.enemies[j].alive) {
						if(activity.gameScreen.enemies[j] != activity.gameScreen.enemies[i]) {

						  Vector2.subtract(activity.gameScreen.enemies[j].position, this.position, scratch);
						  float distance = scratch.length();
						  if(distance <= type.projectiles[level - 1].damage) {
							float splashRadius = type.projectiles[level - 1].damage;
							float falloffRadius = type.projectiles[level - 1].damage;
							float hitFactor = type.projectiles[level - 1].hitFactor;
							// Splash falls off with distance. With a radius of 60, an enemy 30
							// away, a hitFactor of 0.2 and a baseDamage of 100, the factor is (60
							// - 30) / 60 + 0.2 = 0.7, which gives 70 before resistance.
							int splashDamage = (int)(GeometryUtil.clamp((splashRadius - distance) / falloffRadius + hitFactor, 0.0f, 1.0f) * baseDamage);
							activity.gameScreen.enemies[j].takeDamage(GameWorld.applyResistance(activity.gameScreen.enemies[j], type.projectiles[level - 1], (int)(splashDamage * powerMultiplier)));
						  }
						}
					  }
					}
				  }
				  // Direct hits are scaled by the game difficulty, while splash damage is not.
				  power = (int)(GameWorld.applyResistance(activity.gameScreen.enemies[i], type.projectiles[level - 1], (int)(baseDamage * powerMultiplier))
					* activity.gameScreen.difficulty);
				  activity.gameScreen.enemies[i].takeDamage(power);
				  // Stops further splashes but still lets later enemies in the radius take direct
				  // hits.
				  effectCount = 1;
			    } 
			  }    
			}
            // A damage trap fires once. After any hit it plays the explosion, fires its
            // sound and removes itself.
            if(effectCount != 0) 
		    {
			  if(type.projectiles[level - 1].damage > 0) {
		        // The explosion effect is sized at 70 percent of the splash radius.
		        activity.gameScreen.addAnimatedEffect(position, type.projectiles[level - 1].damage * 0.7f, activity.gameScreen.explosionAnimation, BlendMode.AlphaBlend); 
			  }
			  sound.fire();
              deactivate();
            }
		  }
        }
	  } else {
		// Targeting modes decide whether the current target is kept or replaced by this frame's
		// search result.
		if(target != null) {
		  // decide whether the current target is kept
		  boolean changeTarget = true;

		  switch(type.targetMode) {
            case NEAREST_TILLDEATH:
            case FAREST_TILLDEATH:
            case FASTEST_TILLDEATH:
            case SLOWEST_TILLDEATH:
            case NEAREST_TILLDEATH_FLAMER:
            case FAREST_TILLDEATH_FLAMER:
            case FASTEST_TILLDEATH_FLAMER:
            case SLOWEST_TILLDEATH_FLAMER:
              Vector2.add(target.position, Vector2.ZERO, scratch);
              scratch.subtract(position);

	          float dist = scratch.length();
              
              // For the TILLDEATH modes, the target is kept until it leaves the range band between
              // minRange and the effective range. Then the fresh search result replaces it, and
              // that result may be null.
              if(dist > effectiveRange || dist <= type.minRange) { 
            	target = nearEnemy;
	          }
              changeTarget = false;
            break;
            
            // A poisoned target is always swapped for the search result. Otherwise the target is
            // kept while it stays inside the range band.
            case NEAREST_NOTFLAME_FLAMER:
              if (target.poisonTimer > 0) {
                target = nearEnemy;
                changeTarget = false;
              } else {
                Vector2.add(target.position, Vector2.ZERO, scratch);
                scratch.subtract(position);

                dist = scratch.length();
                if (dist > effectiveRange || dist <= type.minRange) { 
            	  target = nearEnemy;
                } 
		    
                changeTarget = false;
              }
            break;
            
            // The remaining modes take the newest search result every frame.
            default:
              changeTarget = true;
		  }
		  if(changeTarget)
			target = nearEnemy;
		} else {
		  target = nearEnemy;
		}
		
		// With no target and no drag in progress, only the reload counts down, so the tower is
		// ready the moment something appears.
		if(target == null && activity.gameScreen.draggedTower != this) {
		  reloadTimer -= delta;
		} else
		{
		  Vector2 nearPoint;
		  
		  Enemy2 targetEnemy;
		
		  // While being dragged, the tower aims at the drag point. Laser and rocket kinds use the
		  // first living enemy whose bounds meet the line from the tower to that point.
		  if(activity.gameScreen.draggedTower == this) {

			Vector2.add(activity.gameScreen.dragTarget, Vector2.ZERO, scratch);
			lastTargetPos = activity.gameScreen.dragTarget;
			nearPoint = scratch;
			
			if(type == activity.gameScreen.laserTower || type == activity.gameScreen.rocketTower) {
	          targetEnemy = null;
	          for(int i = 0; i < activity.gameScreen.enemyCount; i++) {
				if(activity.gameScreen.enemies[i].alive) {
				  if(GeometryUtil.intersects(lastTargetPos,
						this.position, activity.gameScreen.enemies[i].bounds)) {
					targetEnemy = activity.gameScreen.enemies[i];
					break;
				  }
				}
	          }
			} else
              targetEnemy = activity.gameScreen.enemies[0];
		  } else {
			targetEnemy = target;
            Vector2.add(target.position, Vector2.ZERO, scratch);
			nearPoint = scratch;
			lastTargetPos = null;
		  }
		// check if rotation is ok 	
        Vector2.subtract(position, nearPoint, nearPoint);

		// Brings currentAngle into the range 0 to 2π so it can be compared with targetAngle.
		while(currentAngle > (float)(Math.PI * 2))
		  currentAngle -= (float)(Math.PI * 2);
		
		while(currentAngle < 0)
		  currentAngle += (float)(Math.PI * 2);
			
		// A target directly to the right gives nearPoint (-d, 0), so atan2 returns -π/2,
		// subtracting 3π/2 gives -2π, and the loops below turn that into 0.
		targetAngle = (float)(Math.atan2(nearPoint.x, nearPoint.y) - (Math.PI * (3.f / 2.f)));
			
		while(targetAngle < 0) {
		  targetAngle += (float)(Math.PI * 2);
        }
			
		while(targetAngle > (float)(Math.PI * 2)) {
		  targetAngle -= (float)(Math.PI * 2);
        }
		// Turns whichever way is shorter around the circle, at 5 radians per second.
		if(targetAngle > currentAngle) {
		  if(targetAngle - currentAngle > (float)Math.PI) {
			currentAngle -= 5 * delta;
		  } else {
			currentAngle += 5 * delta;
          } 
		} else if(targetAngle < currentAngle) {
          if(currentAngle - targetAngle > (float)Math.PI) {
            currentAngle +=5 * delta;
          } else {
            currentAngle -= 5 * delta;
          }
		} 
	
		// align
		if(Math.max(targetAngle, currentAngle) - Math.min(targetAngle, currentAngle) < 0.3)
		  currentAngle = targetAngle;
					
		// Firing needs both a finished reload and an aligned turret with an enemy. Otherwise the
		// front sprite restarts so it does not keep playing.
		if (reloadTimer <= 0) {
		  if (currentAngle == targetAngle && targetEnemy != null) {
			  if(type.backImages != null)
			  {
				  if(levelSprite.isFinished())
				    levelSprite.playOnce(1);
			  }
			if(type.frontImages != null)
                sprites[level - 1].playOnce(1);

		    reloadTimer = reloadTime;
		    if(sound != null)
		      sound.fire();
			  
	    	// The shot goes into the first free slot of five. If all five are busy, no bullet
	    	// spawns, but the reload and sound have still been used.
	    	for(int i = 0; i < 5; i++) {
	    	  if(bullets[i].active == false) {
	    		Projectile bullet = bullets[i];
	    		TowerConfig shot = type.projectiles[level - 1];
	    		bullet.active = true;
	    		bullet.tower = this;
	    		bullet.config = shot;
	    		bullet.position.x = position.x;
	    		bullet.position.y = position.y;
	    		bullet.power = (int)(baseDamage * powerMultiplier);
	    		bullet.speed = shot.speed;
	    		bullet.animation = new Animation2(shot.body, bullet.activity);
	    		bullet.homing = false;
	    		bullet.turnRate = shot.turnRate;
	    		// Converts the turret angle into the bullet's angle, which is π/2 minus the turret
	    		// angle.
	    		bullet.angle = -(currentAngle - 1.57079633f);
	    		bullet.tracking = shot.tracking;
	    		bullet.range = effectiveRange;
	    		bullet.target = targetEnemy;
	    		bullet.origin.x = bullet.animation.getCurrentFrame().widthPx / 2.0f;
	    		bullet.origin.y = bullet.animation.getCurrentFrame().heightPx / 2.0f;
	    		// Centres the collider on the bullet and shifts it by the configured offset.
	    		bullet.collider.x = (int)bullet.position.x - shot.width / 2 + shot.offsetX;
	    		bullet.collider.y = (int)bullet.position.y - shot.height / 2 + shot.offsetY;
	    		bullet.collider.width = shot.width;
	    		bullet.collider.height = shot.height;
	    		// The destination is chosen in order: first the drag point, then the target's
	    		// current position, then a random point within 50 units.
	    		if(lastTargetPos != null) {
	    		  bullet.destination.x = lastTargetPos.x;
	    		  bullet.destination.y = lastTargetPos.y;
	    		} else if(targetEnemy != null) {
	    		  bullet.destination.x = targetEnemy.position.x;
	    		  bullet.destination.y = targetEnemy.position.y;
	    		} else {
	    		  // no target: fly towards a random point near the tower
	    		  if(bullet.tracking)
	    		    bullet.homing = true;
	    		  bullet.destination.x = bullet.position.x + bullet.activity.randomRange(-50, 50);
	    		  bullet.destination.y = bullet.position.y + bullet.activity.randomRange(-50, 50);
	    		  bullet.turnSpeed = bullet.activity.randomRange(6, 17) / 10.0f;
	    		}
	    		// Stores the unit vector from the spawn point to the destination.
	    		Vector2.subtract(bullet.destination, bullet.position, bullet.direction);
	    		bullet.direction.normalize();
				break;
	    		}
	    	}
	      } else {
	    	// not ready to fire: reset the tower animation
	        sprites[level - 1].reset();
	        sprites[level - 1].restart();
	      }
		} else {
	      reloadTimer -= delta;
		}
	  }
	}
	
	// Bullets and trails keep moving in every mode, so shots already in flight finish after the
	// target is lost.
	if(type.projectiles != null) {
	  // update bullets
          for(int i = 0; i < 5; i++) {
	          if(bullets[i].active)  
	    	    bullets[i].update(delta);
	      }

	  // has list of particles
	  if(type.projectiles[level - 1].trail != null) {

		type.projectiles[level - 1].trail.advance(delta);
			
		for(int i = 0; i < 5; i++) {
		  for(int j = 0; j < particlesPerBullet; j++) {
			if(particles[i][j].active) {
			  particles[i][j].update(delta);
			}
		  }
		}
			
		// spawn a new particle every x seconds  
		if(spawnCooldown <= 0) {
		  for(int i = 0; i < 5; i++) {
		    if(!bullets[i].active)
		  	  continue;
				
		    for(int j = 0; j < particlesPerBullet; j++) {
		      if(!particles[i][j].active) {
				Vector2 location = new Vector2(bullets[i].position.x, bullets[i].position.y);
				location.x += (float)Math.sin(-bullets[i].angle) * 30.f;
				location.y += (float)Math.cos(-bullets[i].angle) * 30.f;
				  
				particles[i][j].start(location, type.particleLifeTime, type.projectiles[level - 1].trail.getCurrentFrame().widthPx,
				  type.projectiles[level - 1].trail.getCurrentFrame().heightPx, 1.0f); 
					
				break;
		      }
		    }
		  }
		  // In fast-forward the interval is doubled, which halves the trail density.
		  if(activity.gameScreen.fastForward)
			spawnCooldown = (type.particleInterval * 2);
		  else
			spawnCooldown = type.particleInterval;
		}	
	    spawnCooldown -= delta;
	  }	
	}
	
	// animation tower
	if(type.backImages != null)
	{
      if(!levelSprite.isFinished())
	    levelSprite.advance(delta);
	}
  }

  // get the sell price of the tower
  public final int getSellValue() {
	// Truncates the stored value, so 199.6 becomes 199.
	return (int)sellValue;
  }
	  
  // increases the level of the tower
  public final void upgrade() {
	// Raises the level and reapplies all per-level stats.
	level ++;
	// setLevel clamps to the type's levelCount, so repeated calls past the maximum keep the top
	// level.
	setLevel(level);
  }
	    
  // releases the tower from the place it got placed before
  public final void deactivate() {
	// Does nothing unless placed. It closes the tower menu if that menu sits at this tower, resets
	// stats to level 1, removes enhancer bonuses and frees the grid cell.
	if(placed) {
	  selected = false;
	  if(activity.gameScreen.towerMenu.visible) {
		if(activity.gameScreen.towerMenu.position.x == this.position.x && activity.gameScreen.towerMenu.position.y == this.position.y)
		  activity.gameScreen.towerMenu.visible = false;
	  }
			
	  baseDamage = (int)(type.baseDamage * type.damageFactor);
	  reloadTime = type.reloadTime / type.speedFactor;
			
	  setRange(type.baseRange * type.rangeFactor);
			
	  level = 1;
	  placed = false;
	  target = null;
			
	  auraEffect = null;
			
	  // level is already 1 here, so these checks read index 0 of this tower's projectiles and of
	  // the other towers' projectiles.
	  if(type.projectiles[level - 1].type == PowerType.RANGEENHANCER) {
        for(int i = 0; i < activity.gameScreen.maxTowers; i++) {
		  if(activity.gameScreen.towers[i].placed) {
			if(activity.gameScreen.towers[i].type.projectiles[level - 1]
								   			  .type != PowerType.RANGEENHANCER) {
			  // Every placed tower without the enhancer type is reset, whatever its distance and
			  // even if another enhancer still covers it. That enhancer sets the bonus again on
			  // its next update.
			  activity.gameScreen.towers[i].rangeMultiplier = 1;
			}
		  }
		}
	  } else if(type.projectiles[level - 1].type == PowerType.POWERENHANCER) {
        for(int i = 0; i < activity.gameScreen.maxTowers; i++) {
		  if(activity.gameScreen.towers[i].placed) {
			if(activity.gameScreen.towers[i].type.projectiles[level - 1].type != PowerType.POWERENHANCER) {
			  activity.gameScreen.towers[i].powerMultiplier = 1;
			}
		  }
		}
	  }
	  // The centre divided by the tile size truncates to the same cell that place marked.
	  activity.gameScreen.pathGrid[(int)(this.position.x / activity.tileSize.x)][(int)(this.position.y / activity.tileSize.y)].
		occupied = false;
	}
  }
}

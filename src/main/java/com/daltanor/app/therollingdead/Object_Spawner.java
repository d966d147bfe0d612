/*
 * Invisible spawn point that adds zombies to MyRenderer.balls at a fixed rate while its trigger is
 * active and the hero is within see_radius. On the first post() it links itself to a MapTopObject
 * brush with index 9999 lying within 0.2 units, which acts as its visible partner. The partner
 * gets a progress rate while the spawner waits, is stopped when the trigger is off, and is blown
 * up once max_spawns is reached. adjust() shifts the next spawn time; reset() clears the count and
 * the partner link so the search runs again.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Object_Spawner extends SphereObject
{

public static ModelMesh base_mdl_mesh = null;
public static ModelMesh rotate_mdl_mesh = null;

public float model_scale;
long next_spawn_time = 0;

//QUATERNION
Quarternion q = new Quarternion();
Quarternion tq = new Quarternion();
Vector3 axis = new Vector3();


int type, trigger;
int max_spawns;
int num_spawns;
float see_radius;
long rate;

long end_time = 0;
boolean ending = false;
boolean ended = false;
boolean did_stop = false;
boolean searched = false;

Vector3 temp = new Vector3();

public Object_Spawner 	(int type_in, int  rate_in, int see_in, int max_in, int trigger_in)
	{
	super (1.0f);
	
	base_mdl_mesh = ModelCache.top_mesh;
	rotate_mdl_mesh = ModelCache.top2_mesh;
	this.mesh = base_mdl_mesh;
	model_scale = 2.0f / 256.0f;

	type = type_in;
	rate = rate_in;
	see_radius = see_in;
	max_spawns = max_in;
	trigger = trigger_in;

	axis.x = 0.0f;
	axis.y = 0.0f;
	axis.z = 1.0f;
	q.set (0.0f,axis);
	tq.set (1.0f,axis);
	
	num_spawns = 0;
	did_stop = false;

	}

@Override
public void draw(GL10 gl)
	{
	}

@Override
public void	act (float dt)
	{
	}

@Override
public void reset()
	{
	num_spawns = 0;
	partner = null;
	searched = false;
	did_stop = false;
	}

@Override
public void adjust (long delta)
	{
	next_spawn_time += delta;
	}

@Override
public boolean post()
	{
	// The brush search runs once per reset; searched keeps it from rescanning on every call.
	if (!searched)
		{
		int size = MyRenderer.brushes.size();
		for (int i=0;i<size;i++)
			{
			GameObject obj = MyRenderer.brushes.get (i);
		
			if  (obj.index == 9999)
				{
				Vector3.subtract (temp,obj.position,position);
				if (Vector3.length (temp) < 0.2f)
					partner = (MapTopObject)obj;
				}
			}
		searched = true;
		}
	
	// Spawning is finished; the partner is detached before blow_up() so it is blown up only once.
	if (num_spawns >= max_spawns)
		{
		if (partner != null)
			{
			MapTopObject obj = partner;
			partner = null;
			obj.blow_up();
			}
		}
	else
		if (!Triggers.check (trigger))
			{
			// did_stop keeps stop() from being called on every call while the trigger stays off;
			// it is cleared again when a spawn time passes.
			if ((partner != null) && (!did_stop))
				{
				partner.stop ();
				did_stop = true;
				}
			}
	else
		{
		if (next_spawn_time < MyRenderer.get_time())
			{
			did_stop = false;
			// Spawning pauses while 18 or more balls are alive. next_spawn_time only advances
			// after an actual spawn, so a blocked spawn is retried on the next call.
			if ((MyRenderer.balls.size() < 18) && (Triggers.check(trigger)))
				{
				Vector3 temp = Vector3.alloc();
				Vector3.subtract (temp,MyRenderer.hero.position,position);

				float length = Vector3.length (temp);
				if (length < see_radius)
					{
					if (type == 2)
						{
						Object_Zombie2 ball = ObjectPool.alloc_zombie2();
						ball.initialize (0.13f);
						ball.position.Set (position.x,position.y,0.0f);
						// Random heading in the XY plane, normalized from components in [-0.5,
						// 0.5).
						temp.x = (float)Math.random() - 0.5f;
						temp.y = (float)Math.random() - 0.5f;
						temp.z = 0.0f;
						Vector3.normalize (temp,temp);
						Vector3.copy (ball.direction,temp);
						MyRenderer.balls.add (ball);
						}
					else if (type == 3)
						{
						Object_Zombie3 ball = ObjectPool.alloc_zombie3();
						ball.initialize (0.13f);
						ball.position.Set (position.x,position.y,0.0f);
						temp.x = (float)Math.random() - 0.5f;
						temp.y = (float)Math.random() - 0.5f;
						temp.z = 0.0f;
						Vector3.normalize (temp,temp);
						Vector3.copy (ball.direction,temp);
						MyRenderer.balls.add (ball);
						}
					else if (type == 4)
						{
						Object_Zombie4 ball = ObjectPool.alloc_zombie4();
						ball.initialize (0.13f);
						ball.position.Set (position.x,position.y,0.0f);
						temp.x = (float)Math.random() - 0.5f;
						temp.y = (float)Math.random() - 0.5f;
						temp.z = 0.0f;
						Vector3.normalize (temp,temp);
						Vector3.copy (ball.direction,temp);
						MyRenderer.balls.add (ball);
						}
					else		
						{
						Object_Zombie ball = ObjectPool.alloc_zombie1();
						ball.initialize (0.13f);
						ball.position.Set (position.x,position.y,0.0f);
						temp.x = (float)Math.random() - 0.5f;
						temp.y = (float)Math.random() - 0.5f;
						temp.z = 0.0f;
						Vector3.normalize (temp,temp);
						Vector3.copy (ball.direction,temp);
						MyRenderer.balls.add (ball);
						}
					next_spawn_time = MyRenderer.get_time() + rate;
					num_spawns++;
					}
				Vector3.free();
				}
			}
		else
			{
			if (partner != null)
				partner.set_rate ((float)(rate - (next_spawn_time - MyRenderer.get_time())) / (float)(rate));
			}
		}
	return false;
	}

}

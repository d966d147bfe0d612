/*
 * Keeps ready-made game objects in seventeen static free lists so gameplay code can reuse
 * instances instead of constructing new ones. initialize() must run first: it replaces every list
 * and fills each with 60 fresh instances, 1020 objects in all. Each alloc_ method pops the last
 * element of its list, or returns null once the list is empty. Each typed free overload pushes the
 * object back onto the matching list. All state is shared static fields, so every caller draws
 * from the same lists.
 */
package com.daltanor.app.therollingdead;

public class ObjectPool {
	
	// Object pool of reuseable game objects
	static ObjectGroup free_gib1 = new ObjectGroup();
	static ObjectGroup free_gib2 = new ObjectGroup();
	static ObjectGroup free_gib4 = new ObjectGroup();
	static ObjectGroup free_gib3 = new ObjectGroup();
	static ObjectGroup free_zombie1 = 	new ObjectGroup();
	static ObjectGroup free_zombie2 = 	new ObjectGroup();
	static ObjectGroup free_zombie3 = 	new ObjectGroup();
	static ObjectGroup free_zombie4 = 	new ObjectGroup();
	static ObjectGroup free_shrat = 		new ObjectGroup();
	static ObjectGroup free_blade_gib = 	new ObjectGroup();
	static ObjectGroup free_shots = 		new ObjectGroup();
	static ObjectGroup free_richochets = 		new ObjectGroup();
	static ObjectGroup free_blasts = 		new ObjectGroup();
	static ObjectGroup free_booms = 		new ObjectGroup();
	
	static ObjectGroup free_bombs = 		new ObjectGroup();
	static ObjectGroup free_rockets = 		new ObjectGroup();
	
	static ObjectGroup free_spawn_gibs = new ObjectGroup();
	/**
	 * Shared vector handed to the constructor of every blade gib made in initialize().
	 */
	static Vector3 temp = new Vector3();
	/**
	 * Assigning fresh groups discards anything left in the old lists, so calling this again
	 * empties and refills every pool rather than adding to it.
	 */
	public static void initialize(){
		free_gib1 = new ObjectGroup();
		free_gib2 = new ObjectGroup();
		free_gib3 = new ObjectGroup();
		free_gib4 = new ObjectGroup();
		free_zombie1 = 	new ObjectGroup();
		free_zombie2 = 	new ObjectGroup();
		free_zombie3 = 	new ObjectGroup();
		free_zombie4 = 	new ObjectGroup();
		free_shrat = 		new ObjectGroup();
		free_blade_gib = 	new ObjectGroup();
		free_shots = 		new ObjectGroup();
		free_richochets = new ObjectGroup();
		free_blasts =		 new ObjectGroup();
		free_booms = 		new ObjectGroup();	
		free_bombs = 		new ObjectGroup();
		free_rockets = 		new ObjectGroup();
		free_spawn_gibs = new ObjectGroup();
		
		// Initialize 60 each
				
		int i = 0;
		
		// Each pass adds one object to every list, so all lists start at exactly 60; only the gib
		// constructors receive the loop index i, and the other types get 0.
		for (i=0;i<60;i++){
			Effect_Spawn_Gib spawn_gib = new Effect_Spawn_Gib(0.1f, i);
			free_spawn_gibs.add(spawn_gib);
			Effect_Zombie4_Gib  gib4 = 	new Effect_Zombie4_Gib(0.1f, i);
			free_gib4.add(gib4);
			Effect_Zombie3_Gib	gib3 = new Effect_Zombie3_Gib(0.1f, i);
			free_gib3.add(gib3);
			Effect_Zombie2_Gib  gib2 = new Effect_Zombie2_Gib	(0.1f, i);
			free_gib2.add(gib2);
			Effect_Zombie_Gib	gib =  new Effect_Zombie_Gib(0.1f, i);
			free_gib1.add(gib);
			DartShrat shrat = new DartShrat(0,0,0,0,0.1f);
			free_shrat.add(shrat);
			Effect_Blade_Gib blade_gib =  new Effect_Blade_Gib(temp,0);
			free_blade_gib.add(blade_gib);
			Effect_Shot shot = new Effect_Shot(0.1f,0);
			free_shots.add(shot);
			DartRocket rocket =  new DartRocket(0,0,0,0,0.1f);
			free_rockets.add(rocket);
			Effect_Richochet rich = new Effect_Richochet(0.1f,0);
			free_richochets.add(rich);
			Effect_Shotgun_Blast blast = new Effect_Shotgun_Blast(0.1f,0);
			free_blasts.add(blast);
			Effect_Boom boom = new Effect_Boom(0.1f,0);
			free_booms.add(boom);
			DartBombObject bomb = new DartBombObject(0.1f);
			free_bombs.add(bomb);
			
			Object_Zombie zombie1 = new Object_Zombie(0.14f);
			free_zombie1.add(zombie1);
			
			Object_Zombie2 zombie2 = new Object_Zombie2(0.14f);
			free_zombie2.add(zombie2);
			
			Object_Zombie3 zombie3 = new Object_Zombie3(0.14f);
			free_zombie3.add(zombie3);
			
			Object_Zombie4 zombie4 = new Object_Zombie4(0.14f);
			free_zombie4.add(zombie4);

			
		}
	}
	
	/**
	 * Every alloc_ method below follows this pattern: take the last element so no earlier entries
	 * move, and return null when the list is empty, so callers must check for null once more than
	 * 60 objects of a kind are in use.
	 */
	public static DartBombObject alloc_bomb(){
		GameObject bomb;
		int size = free_bombs.size();
		
		if (size == 0)
		{
			bomb = null;
		}
		else
		{
			bomb = free_bombs.remove(size-1);
		}
		
		// The cast holds because only initialize() and the matching free overload add to this
		// list, and both add only this type.
		return (DartBombObject) bomb;
	}
	
	/**
	 * No check for duplicates: freeing the same object twice puts it in the list twice, so two
	 * later allocs hand out the same instance.
	 */
	public static void free(DartBombObject bomb){
		free_bombs.add(bomb);
	} 
	
	public static Effect_Boom alloc_boom(){
		GameObject boom;
		int size = free_booms.size();
		
		if (size == 0)
		{
			boom = null;
		}
		else
		{
			boom = free_booms.remove(size-1);
		}
		
		return (Effect_Boom) boom;
	}
	
	public static void free(Effect_Boom boom){
		free_booms.add(boom);
	}
	
	public static Effect_Shotgun_Blast alloc_blast(){
		GameObject shot;
		int size = free_blasts.size();
		
		if (size == 0)
		{
			shot = null;
		}
		else
		{
			shot = free_blasts.remove(size-1);
		}
		
		return (Effect_Shotgun_Blast) shot;
	}
	
	public static void free(Effect_Shotgun_Blast shot){
		free_blasts.add(shot);
	} 
	
	public static Effect_Richochet alloc_richochet(){
		GameObject shot;
		int size = free_richochets.size();
		
		if (size == 0)
		{
			shot = null;
		}
		else
		{
			shot = free_richochets.remove(size-1);
		}
		
		return (Effect_Richochet) shot;
	}
	
	public static void free(Effect_Richochet shot){
		free_richochets.add(shot);
	} 
	
	public static Effect_Shot alloc_shot(){
		GameObject shot;
		int size = free_shots.size();
		
		if (size == 0)
		{
			shot = null;
		}
		else
		{
			shot = free_shots.remove(size-1);
		}
		
		return (Effect_Shot) shot;
	}
	
	public static void free(Effect_Shot shot){
		free_shots.add(shot);
	} 
	
	public static DartRocket alloc_rocket(){
		GameObject rocket;
		int size = free_rockets.size();
		
		if (size == 0)
		{
			rocket = null;
		}
		else
		{
			rocket = free_rockets.remove(size-1);
		}
		
		return (DartRocket) rocket;
	}
	
	public static void free(DartRocket rocket){
		free_rockets.add(rocket);
	} 
	
	public static DartShrat alloc_shrat(){
		GameObject shrat;
		int size = free_shrat.size();
		
		if (size == 0)
		{
			shrat = null;
		}
		else
		{
			shrat = free_shrat.remove(size-1);
		}
		
		return (DartShrat) shrat;
	}
	
	public static void free(DartShrat shrat){
		free_shrat.add(shrat);
	}
	
	public static Effect_Blade_Gib alloc_blade_gib(){
		GameObject gib;
		int size = free_blade_gib.size();
		
		if (size == 0)
		{
			gib = null;
		}
		else
		{
			gib = free_blade_gib.remove(size-1);
		}
		
		return (Effect_Blade_Gib) gib;
	}
	
	public static void free(Effect_Blade_Gib gib){
		free_blade_gib.add(gib);
	}
	
	public static Effect_Spawn_Gib alloc_spawn_gib(){
		GameObject gib;
		int size = free_spawn_gibs.size();
		
		if (size == 0)
		{
			gib = null;
		}
		else
		{
			gib = free_spawn_gibs.remove(size-1);
		}
		
		return (Effect_Spawn_Gib) gib;
	}
	
	public static void free(Effect_Spawn_Gib gib){
		free_spawn_gibs.add(gib);
	}
	
	public static Effect_Zombie4_Gib alloc_gib4(){
		GameObject gib;
		int size = free_gib4.size();
		
		if (size == 0)
		{
			gib = null;
		}
		else
		{
			gib = free_gib4.remove(size-1);
		}
		
		return (Effect_Zombie4_Gib) gib;
	}
	
	public static void free(Effect_Zombie4_Gib gib){
		free_gib4.add(gib);
	}
	
	public static Effect_Zombie3_Gib alloc_gib3(){
		GameObject gib;
		int size = free_gib3.size();
		
		if (size == 0)
		{
			gib = null;
		}
		else
		{
			gib = free_gib3.remove(size-1);
		}
		
		return (Effect_Zombie3_Gib) gib;
	}
	
	public static void free(Effect_Zombie3_Gib gib){
		free_gib3.add(gib);
	}
	
	public static Effect_Zombie2_Gib alloc_gib2(){
		GameObject gib;
		int size = free_gib2.size();
		
		if (size == 0)
		{
			gib = null;
		}
		else
		{
			gib = free_gib2.remove(size-1);
		}
		
		return (Effect_Zombie2_Gib) gib;
	}
	
	public static void free(Effect_Zombie2_Gib gib){
		free_gib2.add(gib);
	}
	
	public static Effect_Zombie_Gib alloc_gib1(){
		GameObject gib;
		int size = free_gib1.size();
		
		if (size == 0)
		{
			gib = null;
		}
		else
		{
			gib = free_gib1.remove(size-1);
		}
		
		return (Effect_Zombie_Gib) gib;
	}
	
	public static void free(Effect_Zombie_Gib gib){
		free_gib1.add(gib);
	}
	
	/**
	 * Same pop-from-end pattern as alloc_bomb; the zombie lists are popped from the end just like
	 * the effect lists.
	 */
	public static Object_Zombie alloc_zombie1(){
		GameObject zombie;
		int size = free_zombie1.size();
		
		if (size == 0)
		{
			zombie = null;
		}
		else
		{
			zombie = free_zombie1.remove(size-1);
			
			
		}
		return (Object_Zombie) zombie;
	}
	
	/**
	 * Java picks the free overload from the static type of the argument, so a subclass such as
	 * Object_Bouncing_Blade passed as itself lands here and joins the zombie1 list.
	 */
	public static void free(Object_Zombie zombie){
		free_zombie1.add(zombie);
	}
	
	public static Object_Zombie2 alloc_zombie2(){
		GameObject zombie;
		int size = free_zombie2.size();
		
		if (size == 0)
		{
			zombie = null;
		}
		else
		{
			zombie = free_zombie2.remove(size-1);
		}
		return (Object_Zombie2) zombie;
	}
	public static void free(Object_Zombie2 zombie){
		free_zombie2.add(zombie);
	}
	
	public static Object_Zombie3 alloc_zombie3(){
		GameObject zombie;
		int size = free_zombie3.size();
		
		if (size == 0)
		{
			zombie = null;
		}
		else
		{
			zombie = free_zombie3.remove(size-1);
		}
		return (Object_Zombie3) zombie;
	}
	public static void free(Object_Zombie3 zombie){
		free_zombie3.add(zombie);
	}
	
	public static Object_Zombie4 alloc_zombie4(){
		GameObject zombie;
		int size = free_zombie4.size();
		
		if (size == 0)
		{
			zombie = null;
		}
		else
		{
			zombie = free_zombie4.remove(size-1);
		}
		return (Object_Zombie4) zombie;
	}
	public static void free(Object_Zombie4 zombie){
		free_zombie4.add(zombie);
	}
	
	
	
}

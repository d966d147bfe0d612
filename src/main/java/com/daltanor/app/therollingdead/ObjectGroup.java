package com.daltanor.app.therollingdead;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

//
// this forms the standard base access class for game objects.  That is,
// every game object will in turn be a child of this object class.  This
// object perform most of the typical mass operations (such as collision
// detection) on the game objects contained in itself.  Objects that
// are done=true will be reclaimed and removed.
//
public class ObjectGroup extends GameObject {
	protected Vector<GameObject> children;
	public static final int MIN_CAPACITY = 600;
	public static final int INCREMENT = 600;
	Vector3 temp = new Vector3();

	//
	// default constructor
	//
	public ObjectGroup() {
		super();
		// The list grows by a fixed 600 slots rather than doubling.
		children = new Vector<GameObject>( MIN_CAPACITY, INCREMENT );
	}

	//
	// lets every nested object that is not done think and returns
	// the smallest time step any of them reported.
	//
	public float think( float dt, int index ) {
		GameObject tobj;
		float new_dt;
		float time;
		int size;

		// size is read once, so children added during this pass are not visited until the next
		// one.
		size = children.size();
		new_dt = dt;
		for (int i = 0; i < size; i++) {
			tobj = children.get( i );
			if (!tobj.done) {
				// Each child gets the step already shortened by earlier children, so new_dt only
				// shrinks.
				time = tobj.think( new_dt, i );
				if (time < new_dt) {
					new_dt = time;
					// response_obj names the child that set the final value. It is left untouched
					// when no child shortens dt.
					MyRenderer.response_obj = tobj;
				}
			}
		}
		return( new_dt );
	}

	public float think( float dt, int index, boolean simple ) {
		GameObject tobj;
		float new_dt;
		float time;
		int size;

		size = children.size();
		new_dt = dt;
		for (int i = 0; i < size; i++) {
			tobj = children.get( i );
			if (!tobj.done) {
				time = tobj.think( new_dt, i, simple );
				if (time < new_dt) {
					new_dt = time;
					MyRenderer.response_obj = tobj;
				}
			}
		}
		return( new_dt );
	}

	//
	// for each object it executes the nested object via calling the
	// act method.  If a nested object is set to done = true, then
	// it will be reclaimed and removed instead.
	//
	public void act( float dt ) {
		GameObject tobj;

		int i = 0;
		// i advances only when the child stays. Removal shifts the next child into slot i, so
		// incrementing there would skip it. Done children are reclaimed before they leave the
		// list.
		while (i < children.size()) {
			tobj = children.get( i );
			if (!tobj.done) {
				tobj.act( dt );
				i++;
			} else {
				tobj.reclaim();
				remove( tobj );
			}
		}
	}

	//
	// executes the nested object via calling the change_zoom method.
	//
	public float change_zoom( float zoom_in, float x, float y ) {
		GameObject tobj;
		float zoom;

		zoom = zoom_in;
		for (int i = 0; i < children.size(); i++) {
			tobj = children.get( i );
			zoom = tobj.change_zoom( zoom, x, y );
		}
		return( zoom );
	}

	//
	// reclaims and removes every nested object whose post method
	// indicates that it should be killed.
	//
	public boolean post() {
		GameObject tobj;

		int i = 0;
		// Same walk as act: the index is held still after a removal. This always returns false, so
		// a group is never removed by its parent's post.
		while (i < children.size()) {
			tobj = children.get( i );
			if (tobj.post()) {
				tobj.reclaim();
				remove( tobj );
			} else {
				i++;
			}
		}
		return( false );
	}

	//
	// go through and adjust the time for every object
	//
	public void adjust( long delta ) {
		GameObject tobj;

		for (int i = 0; i < children.size(); i++) {
			tobj = children.get( i );
			tobj.adjust( delta );
		}
	}

	//
	// go through and reset every game object
	//
	public void reset() {
		GameObject tobj;

		for (int i = 0; i < children.size(); i++) {
			tobj = children.get( i );
			tobj.reset();
		}
	}

	//
	// go through and reset stats for every object
	//
	public void clear_stats() {
		GameObject tobj;

		for (int i = 0; i < children.size(); i++) {
			tobj = children.get( i );
			tobj.clear_stats();
		}
	}

	//
	// go through and hit every explodable object closer than size
	// to the spot with an action
	//
	public void event( Vector3 spot, float size, int event_id ) {
		Vector3 temp;
		GameObject tobj;

		// Each alloc here is matched by one free before returning. The local temp hides the field
		// of the same name.
		temp = Vector3.alloc();
		for (int i = 0; i < children.size(); i++) {
			tobj = children.get( i );
			if (tobj.explodable) {
				Vector3.subtract( temp, spot, tobj.position );
				if (Vector3.length(temp) < size) {
					tobj.event( event_id );
				}
			}
		}
		Vector3.free();
	}

	//
	// ask every nested object to simulate gravity on itself.  (Note
	// this should only apply if there is a system of linked objects under
	// this object.  If you want general gravity in the level, then you
	// have to determine that yourself and then apply a cumulative force
	// to all your game objects.)
	//
	public void gravity() {
		GameObject tobj;

		for (int i = 0; i < children.size(); i++) {
			tobj = children.get( i );
			tobj.gravity();
		}
	}

	//
	// draws every nested object that is on screen
	//
	public void draw( GL10 gl ) {
		GameObject tobj;
		int size;

		size = children.size();
		for (int i = 0; i < size; i++) {
			tobj = children.get( i );
			if (!tobj.off_screen()) {
				tobj.draw( gl );
			}
		}
	}

	public GameObject find( int index ) {
		GameObject tobj;
		GameObject desired;
		int size;

		desired = null;
		size = children.size();
		// The loop does not stop at a match, so the last child with that index is returned, or
		// null if none has it.
		for (int i = 0; i < size; i++) {
			tobj = children.get( i );
			if (tobj.index == index) {
				desired = tobj;
			}
		}
		return( desired );
	}

	//
	// draws the shadow of every nested object that is on screen
	//
	public void draw_shadow( GL10 gl ) {
		GameObject tobj;
		int size;

		size = children.size();
		for (int i = 0; i < size; i++) {
			tobj = children.get( i );
			if (!tobj.off_screen()) {
				tobj.draw_shadow( gl );
			}
		}
	}

	//
	// draws the highlight of every nested object that is on screen
	//
	public void draw_highlight( GL10 gl ) {
		GameObject tobj;
		int size;

		size = children.size();
		for (int i = 0; i < size; i++) {
			tobj = children.get( i );
			if (!tobj.off_screen()) {
				tobj.draw_highlight( gl );
			}
		}
	}

	//
	// for each object it calls the nested object with the
	// collide method.  If at that time, the nested object
	// detects a collision, it returns a time less than the
	// value passed.
	//
	public float collide( SphereObject other, float maxtime ) {
		float time;
		float mintime;
		GameObject tobj;

		mintime = maxtime;
		if (size() > 0) {
			for (int i = 0; i < size(); i++) {
				tobj = get( i );
				if ((!tobj.done) && (tobj != other)) {
					// mintime is passed down so each child only reports a hit earlier than the
					// best so far. set_other then points other at the child that produced it.
					// other itself and done children are skipped.
					time = tobj.collide( other, mintime );
					if (time < mintime) {
						mintime = time;
						other.set_other( tobj );
					}
				}
			}
		}
		return( mintime );
	}

	public float collide( SphereObject other, float maxtime, int index ) {
		float time;
		float mintime;
		GameObject tobj;

		mintime = maxtime;
		if (size() > 0) {
			// Only children after index are tested. When each child checks this list with its own
			// position as index, every pair is tested once.
			for (int i = index + 1; i < size(); i++) {
				tobj = get( i );
				if ((!tobj.done) && (tobj != other)) {
					time = tobj.collide( other, mintime );
					if (time < mintime) {
						mintime = time;
						other.set_other( tobj );
					}
				}
			}
		}
		return( mintime );
	}

	//
	// each nested object that is not done and would collide with the
	// passed object within maxtime is told about it via its pass method.
	//
	public void pass_through( SphereObject other, float maxtime ) {
		float time;
		GameObject tobj;
		int i;

		if (size() > 0) {
			i = 0;
			while (i < size()) {
				tobj = get( i );
				if (!tobj.done) {
					if (tobj != other) {
						// maxtime is not narrowed here, so every child hit within maxtime is
						// passed, not only the earliest.
						time = tobj.collide( other, maxtime );
						if (time < maxtime) {
							tobj.pass( other );
						}
					}
				}
				i++;
			}
		}
	}

	//
	// method to indicate whether two spherical objects in this list
	// are on a collision course.
	//
	public float selfcheck( float maxtime ) {
		float time;
		float mintime;
		GameObject tobj;
		SphereObject other;

		mintime = maxtime;
		if (size() > 1) {
			for (int i = 0; i < size() - 1; i++) {
				tobj = get( i );
				for (int j = i + 1; j < size(); j++) {
					// Every child after the first is cast to SphereObject, and any other type
					// there throws ClassCastException.
					other = (SphereObject) get( j );
					time = tobj.collide( other, mintime );
					if (time < mintime) {
						mintime = time;
						other.set_other( tobj );
					}
				}
			}
		}
		return( mintime );
	}

	//
	// distance from the passed object to the nearest nested object,
	// at most 99
	//
	public float nearest( GameObject other ) {
		GameObject tobj;
		float dist;
		float far;

		// 99 is returned when the list is empty or every child is farther away. If other is itself
		// a child, its distance of 0 is counted.
		far = 99.0f;
		for (int i = 0; i < children.size(); i++) {
			tobj = children.get( i );
			Vector3.subtract( temp, other.position, tobj.position );
			dist = Vector3.length( temp );
			if (dist < far) {
				far = dist;
			}
		}
		return( far );
	}

	public void add( int location, GameObject object ) {
		children.add( location, object );
	}

	public boolean add( GameObject object ) {
		return( children.add( object ) );
	}

	public void clear() {
		GameObject obj;

		for (int i = 0; i < children.size(); i++) {
			obj = get( i );
			// Children are reclaimed before the list is emptied. ensureCapacity never shrinks the
			// storage.
			obj.reclaim();
		}
		children.clear();
		children.ensureCapacity( MIN_CAPACITY );
	}

	public GameObject get( int location ) {
		return( children.get( location ) );
	}

	public GameObject remove( int location ) {
		return( children.remove( location ) );
	}

	public boolean remove( Object object ) {
		return( children.remove( object ) );
	}

	public int size() {
		return( children.size() );
	}
}

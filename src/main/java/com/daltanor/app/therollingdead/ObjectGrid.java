/*
 * Sorts the group's children into square cells so that a moving sphere is only tested against
 * objects in the cells it sweeps over. distribute must run first, because it sizes the grid,
 * builds `grid` and `splat_count`, and sets the bounds that the other methods use. Each collide
 * call turns the sphere's path into a range of cells and asks each cell's group for the earliest
 * hit. A child that overlaps several cells sits in each of those cell groups, so one call can test
 * it more than once.
 */
package com.daltanor.app.therollingdead;

//
// a group that also sorts its children into a grid of cells so that
// collision checks only look at the cells the moving object sweeps over.
//
public class ObjectGrid extends ObjectGroup {
	ObjectGroup grid[][];
	/**
	 * Side of each cell, in the same units as the children's bounds; collide and the splat methods
	 * divide by it too, so it must not change between distribute and those calls.
	 */
	float grid_size = 0.5f;
	public int xelements;
	public int yelements;
	/**
	 * Per-cell counters, set to zero each time distribute rebuilds the grid.
	 */
	int splat_count[][];
	/**
	 * Largest number of cell entries a single collide call has gone through; an object in several
	 * swept cells counts once per cell.
	 */
	public int max_loops = 0;
	Vector3 temp = new Vector3();

	public float collide( SphereObject other, float maxtime ) {
		float time;
		int loops = 0;
		float mintime = maxtime;

		// End of the sweep is the position plus the direction scaled by the distance covered in
		// maxtime; the box below spans the start and end points, widened by the radius.
		Vector3.scale( temp, other.direction, other.velocity * maxtime );
		Vector3.add( temp, other.position, temp );
		float left = temp.x;
		if (other.position.x < left) {
			left = other.position.x;
		}
		left -= other.radius;
		float right = temp.x;
		if (other.position.x > right) {
			right = other.position.x;
		}
		right += other.radius;
		float bottom = temp.y;
		if (other.position.y < bottom) {
			bottom = other.position.y;
		}
		bottom -= other.radius;
		float top = temp.y;
		if (other.position.y > top) {
			top = other.position.y;
		}
		top += other.radius;

		// Example: minx 0, left 1.1 and right 1.7 give x 2 and mx 4, so cells 2 and 3 are checked;
		// mx and my are exclusive, and the clamps keep the range inside the array, leaving it
		// empty if the box lies wholly outside.
		int x = (int)((left - minx) / grid_size);
		int mx = (int)((right - minx) / grid_size) + 1;
		int y = (int)((bottom - miny) / grid_size);
		int my = (int)((top - miny) / grid_size) + 1;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (mx > xelements) {
			mx = xelements;
		}
		if (my > yelements) {
			my = yelements;
		}
		for (int i = x; i < mx; i++) {
			for (int j = y; j < my; j++) {
				loops += grid[ i ][ j ].size();
				// Passing the running minimum means each cell only reports earlier hits, so the
				// result is the earliest one over all cells.
				time = grid[ i ][ j ].collide( other, mintime );
				if (time < mintime) {
					mintime = time;
				}
			}
		}
		if (loops > max_loops) {
			max_loops = loops;
		}
		return( mintime );
	}

	public float collide( SphereObject other, float maxtime, int index ) {
		float time;
		int loops = 0;
		float mintime = maxtime;

		Vector3.scale( temp, other.direction, other.velocity * maxtime );
		Vector3.add( temp, other.position, temp );
		float left = temp.x;
		if (other.position.x < left) {
			left = other.position.x;
		}
		left -= other.radius;
		float right = temp.x;
		if (other.position.x > right) {
			right = other.position.x;
		}
		right += other.radius;
		float bottom = temp.y;
		if (other.position.y < bottom) {
			bottom = other.position.y;
		}
		bottom -= other.radius;
		float top = temp.y;
		if (other.position.y > top) {
			top = other.position.y;
		}
		top += other.radius;

		int x = (int)((left - minx) / grid_size);
		int mx = (int)((right - minx) / grid_size) + 1;
		int y = (int)((bottom - miny) / grid_size);
		int my = (int)((top - miny) / grid_size) + 1;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (mx > xelements) {
			mx = xelements;
		}
		if (my > yelements) {
			my = yelements;
		}
		for (int i = x; i < mx; i++) {
			for (int j = y; j < my; j++) {
				loops += grid[ i ][ j ].size();
				time = grid[ i ][ j ].collide( other, mintime );
				if (time < mintime) {
					mintime = time;
				}
			}
		}
		if (loops > max_loops) {
			max_loops = loops;
		}
		return( mintime );
	}

	public int get_splats( float xin, float yin ) {
		// Points outside the grid are clamped onto the nearest border cell rather than rejected.
		int x = (int)((xin - minx) / grid_size);
		int y = (int)((yin - miny) / grid_size);
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (x >= xelements) {
			x = xelements - 1;
		}
		if (y >= yelements) {
			y = yelements - 1;
		}
		return( splat_count[ x ][ y ] );
	}

	public void increment_splats( float xin, float yin ) {
		int x = (int)((xin - minx) / grid_size);
		int y = (int)((yin - miny) / grid_size);
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (x >= xelements) {
			x = xelements - 1;
		}
		if (y >= yelements) {
			y = yelements - 1;
		}
		splat_count[ x ][ y ]++;
	}

	//
	// computes the bounds of all children, builds the cell grid and
	// places each child in every cell its bounds overlap.
	//
	public void distribute() {
		float leftx;
		float bottomy;
		boolean inx;
		boolean iny;

		// Sentinels that the first child's bounds replace.
		minx = 9000.0f;
		maxx = -9000.0f;
		miny = 9000.0f;
		maxy = -9000.0f;
		for (int i = 0; i < children.size(); i++) {
			GameObject tobj = children.get( i );
			if (tobj.minx < minx) {
				minx = tobj.minx;
			}
			if (tobj.maxx > maxx) {
				maxx = tobj.maxx;
			}
			if (tobj.miny < miny) {
				miny = tobj.miny;
			}
			if (tobj.maxy > maxy) {
				maxy = tobj.maxy;
			}
		}
		// Example: a width of 2.0 gives 5 cells covering 2.5 units, so the far edge falls inside
		// the last cell.
		xelements = (int)((maxx - minx) / grid_size) + 1;
		yelements = (int)((maxy - miny) / grid_size) + 1;
		grid = new ObjectGroup[ xelements ][ yelements ];
		splat_count = new int[ xelements ][ yelements ];
		leftx = minx;
		bottomy = miny;
		for (int x = 0; x < xelements; x++) {
			for (int y = 0; y < yelements; y++) {
				grid[ x ][ y ] = new ObjectGroup();
				splat_count[ x ][ y ] = 0;
				for (int i = 0; i < children.size(); i++) {
					GameObject tobj = children.get( i );
					inx = false;
					iny = false;
					// The comparisons are strict, so a child whose bounds only touch a cell edge
					// is not placed in that cell.
					if ((tobj.minx < leftx + grid_size) && (tobj.maxx > leftx)) {
						inx = true;
					}
					if ((tobj.miny < bottomy + grid_size) && (tobj.maxy > bottomy)) {
						iny = true;
					}
					if (inx && iny) {
						grid[ x ][ y ].add( tobj );
					}
				}
				bottomy += grid_size;
			}
			leftx += grid_size;
			// Each new column starts again from the bottom row.
			bottomy = miny;
		}
	}
}

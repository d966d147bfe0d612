/*
 * A solid level obstacle built from triangles: the constructor turns each group of three vertices
 * into a plane, wraps every plane in a Surface that also fills a shared Brush mesh, computes the
 * bounding box and adds itself to the given group. collide sweeps a moving sphere against each
 * hittable plane and records the hit normal, point and kind in fields. touch and get_shot then
 * read those fields, so they rely on collide having run first for the same contact.
 */
package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

public class Object_Brush extends GameObject
{
	Brush	brush = new Brush();

	Vector3	origin = new Vector3();
	float	radius = 0.0f;
	boolean passable = false;

    Planes	planes;
    /**
     * Shared by every brush; built once from mat by the first constructor call that finds it null.
     */
    public static Material 	material = null;
    static float	mat[] = { 0.6f, 0.6f, 0.6f, 1.0f,
    					  0.1f, 0.1f, 0.1f, 1.0f,
    					  0.0f, 0.0f, 0.0f, 1.0f,
    					  0.0f, 0.0f, 0.0f, 1.0f, };
    
    float	mybounds[] = new float[4];
    
    /**
     * Static counter, so each testInsertion call across all brushes gets a fresh id.
     */
    static int	test_id = 1;
    
    Tile		tile;
    
    Collision.Result	result = new Collision.Result();
    Vector3				collide_position = new Vector3();
    /**
     * Set by collide: false when the hit reason is 2, true otherwise; touch only slides the mover
     * along the face when it is true.
     */
    boolean				plane_collide = false;

    public Object_Brush()
    {
    	
    }
    
    public Object_Brush(float[] data, ObjectGroup g, boolean no_mesh, boolean single_surface)
    {
    	Planes	 temp_planes = new Planes();
    	planes = new Planes();
    	int num_surfaces;
    	Plane p;
    	Surface	s;
    
    	
    	if (material == null)
    	{
    		material = new Material();
    		material.load(mat);
    	}
    	
    	// each surface is given by three vertices (9 floats)
    	num_surfaces = data.length/9;
    	
    	Vector3 p1 = new Vector3();
    	Vector3 p2 = new Vector3();
    	Vector3 p3 = new Vector3();
    	Vector3 v1 = new Vector3();
    	Vector3 v2 = new Vector3();
    	Vector3 v3 = new Vector3();
    	
    	int	index = 0;
    	
    	// With position at zero, the subtractions below leave vertices in world coordinates.
    	this.position.x = 0.0f;
    	this.position.y = 0.0f;
    	this.position.z = 0.0f;
    	
    	for(int i = 0; i < num_surfaces; i++)
    	{
    		p1.x = data[index + 0] - this.position.x;
    		p1.y = data[index + 1] - this.position.y;
    		p1.z = data[index + 2] - this.position.z;
    		p2.x = data[index + 3] - this.position.x;
    		p2.y = data[index + 4] - this.position.y;
    		p2.z = data[index + 5] - this.position.z;
    		p3.x = data[index + 6] - this.position.x;
    		p3.y = data[index + 7] - this.position.y;
    		p3.z = data[index + 8] - this.position.z;
    		
    		// Normal = normalize((p2-p1) x (p3-p2)), so the vertex winding decides which side the
    		// plane faces.
    		Vector3.subtract(v1, p2,p1);
    		Vector3.normalize(v1, v1);
    		Vector3.subtract(v2, p3, p2);
    		Vector3.normalize(v2,v2);
    		Vector3.cross_product(v3, v1, v2);
    		Vector3.normalize(v3, v3);
    		
    		p = new Plane(p1, v3);
    		
    		temp_planes.add(p);
    		index += 9;
    	}
    	
    	// Each Surface receives the full list of planes, so all of them must exist before the
    	// first surface is made.
    	for(int i = 0; i < temp_planes.size(); i++)
    	{
    		p = temp_planes.get(i);
    			    		
    		s = new Surface(p, temp_planes, brush);
    				    	
    		planes.add(s);
    	}
    	
    	// Runs after every surface has been added to brush.
    	brush.make_drawable();
    	
    	// With no_mesh, draw does nothing, but the planes still take part in collision.
    	if (!no_mesh)
    		mesh = brush;
    	else
    		mesh = null;
    	
    	set_min_max();
    	if (mesh != null)
    		mesh.setMaterial(material);
    	
    	g.add(this);
	}
    
    
    /**
     * Appends this brush's plane references to the caller's list.
     */
    public void	addPlanes(Planes	other_planes)
    {
    	int	size = planes.size();
    	
    	for (int	i=0; i<size; i++)
    	{
    		Plane	p;
    		
    		p = planes.get(i);
    		
    		other_planes.add(p);
    	}
    }
    
    
    /**
     * Returns the shared mybounds array (minx, miny, maxx, maxy), overwritten on each call. It
     * reads entries 0, 1, 3 and 4 of each plane's bounds. With no planes the ±99999 start values
     * remain.
     */
    public float[]	get_bounds()
    {
    	float	minx, miny, maxx, maxy;
    	Plane	p;
    	
    	minx = miny = 99999.0f;
    	maxx = maxy = -99999.0f;
    	
    	for (int i=0; i<planes.size(); i++)
    	{
    		p = planes.get(i);
    		
    		float	temp[] = p.get_bounds();
    		
    		if (minx > temp[0])
    			minx = temp[0];
    		if (miny > temp[1])
    			miny = temp[1];
    		if (maxx < temp[3])
    			maxx = temp[3];
    		if (maxy < temp[4])
    			maxy = temp[4];
    	}
    	
    	mybounds[0] = this.position.x + minx;
    	mybounds[1] = this.position.y + miny;
    	mybounds[2] = this.position.x + maxx;
    	mybounds[3] = this.position.y + maxy;
   	
    	return(mybounds);
    }
    
    public void set_min_max()
    {
    	this.minx = this.miny = this.minz = 99999.0f;
    	this.maxx = this.maxy = this.maxz = -99999.0f;
    	
    	for (int i=0; i<planes.size(); i++)
    	{
    		Plane	p;
    		
    		p = planes.get(i);
    		
    		float	temp[] = p.get_bounds();
    		
    		if (this.minx > temp[0])
    			this.minx = temp[0];
    		if (this.miny > temp[1])
    			this.miny = temp[1];
    		if (this.minz > temp[2])
    			this.minz = temp[2];

    		if (this.maxx < temp[3])
    			this.maxx = temp[3];
    		if (this.maxy < temp[4])
    			this.maxy = temp[4];
    		if (this.maxz < temp[5])
    			this.maxz = temp[5];
    			
    	}
    	
    	// Example: x in 0..4 and y in 0..2 give origin (2,1) and rad = origin - (0,0) = (2,1);
    	// length √5 ≈ 2.236, so radius ≈ 4.70.
    	origin.x = minx + (maxx - minx)/2.0f;
    	origin.y = miny + (maxy - miny)/2.0f;
    	origin.z = 0.0f;
    	
    	// Each alloc from the Vector3 pool is paired with a free.
    	Vector3 rad = Vector3.alloc();
    	rad.Set(minx, miny, 0.0f);
    	Vector3.subtract(rad, origin, rad);
    	radius = Vector3.length(rad)*2.1f;
    	Vector3.free();
    }
    
	@Override
	public void	draw(GL10	gl)
	{
		if (mesh != null)
		{
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y,position.z);
			rotate(gl);
			mesh.draw(gl);
			gl.glPopMatrix();
		}
	}

	
	@Override
	public boolean	off_screen()
	{
		boolean	ret = false;
		
		// Off screen when the box lies wholly past any screen edge scaled by 1.3, measured
		// relative to the world scroll.
		if ((miny - MyRenderer.world_scroll.y)> MyRenderer.gtop*1.3f ||
			(maxy - MyRenderer.world_scroll.y) < MyRenderer.gbottom*1.3f ||
			(minx - MyRenderer.world_scroll.x) > MyRenderer.gright*1.3f ||
			(maxx - MyRenderer.world_scroll.x) < MyRenderer.gleft*1.3f)
		{
			ret = true;
		}
		
		return(ret);
	}

	@Override
	public float	collide(SphereObject	other, float	maxtime)
	{
		int i;
		float	mintime = maxtime;
		Plane	p;
		
		// Passable or ghost brushes leave the caller's time unchanged.
		if (passable || ghost)
			return(maxtime);
		
		Vector3.alloc();
		Vector3.alloc();
		Vector3.free();
		Vector3.free();
		
		Vector3 m1 = Vector3.alloc();
		Vector3.copy(m1, other.direction);
		// m1 is the sphere's displacement over the time still allowed.
		Vector3.scale(m1, m1, other.velocity*mintime);
		
		for (i=0; i<planes.size(); i++)
		{
			p = planes.get(i);
			
			if (!p.can_be_hit())
				continue;
			
			p.testInsertion(result, other.position, m1, other.radius, test_id++);
			if (result.intersection)
			{
				// dist scales the remaining time: maxtime 1.0 with dist 0.5 gives 0.5, and a later
				// hit at 0.5 gives 0.25. m1 is rebuilt so later planes test only the shortened
				// move. The stored normal and point come from the last plane hit.
				mintime *= result.dist;
				Vector3.copy(this.collide_normal, result.normal);
				Vector3.copy(this.collide_position, result.point);
				if (result.reason == 2)
					plane_collide = false;
				else
					plane_collide  = true;
				Vector3.copy(m1, other.direction);
				Vector3.scale(m1, m1, other.velocity*mintime);
			}
		}
		Vector3.free();
		
		return(mintime);
	}
	


	@Override
	public void touch(Object_Zombie other) 
	{
		float pen;
		
    	// Reflects the mover off the recorded normal, flattens it to the XY plane and cuts speed
    	// by 20%. If the new direction leaves the face only slightly (0 < pen < 0.1), its normal
    	// part is removed, so the mover slides along the face.
    	Vector3.reflect(other.direction, other.direction, this.collide_normal, 1.0f);
		other.direction.z = 0.0f;
    	other.velocity *= 0.8f;
    	
    	if (plane_collide)
    	{
    		pen = Vector3.dot_product(other.direction, this.collide_normal);
    		if (pen < 0.1f && pen > 0.0f)
    		{
    			Vector3.scale(this.collide_normal, this.collide_normal, pen);
    			Vector3.subtract(other.direction, other.direction, this.collide_normal);
    			Vector3.normalize(other.direction, other.direction);
    		}
    	}

	}


	@Override
	public void touch(Object_Hero other) 
	{
		float pen;
		
    	// Same response as for zombies.
    	Vector3.reflect(other.direction, other.direction, this.collide_normal, 1.0f);
		other.direction.z = 0.0f;
    	other.velocity *= 0.8f;
    	
    	if (plane_collide)
    	{

    		pen = Vector3.dot_product(other.direction, this.collide_normal);
    		if (pen < 0.1f && pen > 0.0f)
    		{
    			Vector3.scale(this.collide_normal, this.collide_normal, pen);
    			Vector3.subtract(other.direction, other.direction, this.collide_normal);
    			Vector3.normalize(other.direction, other.direction);
    		}
    	}
		
	}


	@Override
	public void	get_shot() 
	{
		Vector3.angle(this.collide_normal);
		// The pooled ricochet effect is placed at the last recorded contact point and handed to
		// the renderer's effect list.
		Effect_Richochet	rich = ObjectPool.alloc_richochet();
    	
    	rich.initialize(0.14f, 0.0f);
    	Vector3.copy(rich.position, collide_position);
     	MyRenderer.effects.add(rich);
	}
	
	
}

/*
 * Builds a sphere mesh by starting from the 20 faces of an icosahedron, smoothing them to the
 * given radius and splitting each face into four one or more times. The faces are then flattened
 * into vertex, texture-coordinate, normal and index arrays that are passed to the Mesh base. Each
 * constructor also fills 32 extra Mesh frames. Before each frame, every triangle's blow() runs
 * under the static Triangle.slew, and setup() refills the same arrays before that frame's setters
 * are called. setMaterial sends one material to the base mesh and to all 32 frames.
 */
package com.daltanor.app.therollingdead;

public class Mesh_Ball extends Mesh {
	/**
	 * Passed to Triangle.smooth and adjust_sphere_tvertices on every smoothing pass.
	 */
	private float radius;
	/**
	 * Current face list; each subdivide() replaces it with an array four times as long.
	 */
	Triangle triangles[];
	/**
	 * Holds 9 floats per triangle (three xyz corners); normals uses the same layout and tvertices
	 * uses 6 floats (three uv pairs).
	 */
	float vertices[];
	float tvertices[];
	float normals[];
	/**
	 * Holds 3 entries per triangle, counting 0..3n-1, so no corner is shared between triangles.
	 */
	short indices[];
	/**
	 * Holds the texture coordinates padded to xyz with z = 0, 9 floats per triangle.
	 */
	float bvertices[];
	/**
	 * The loops in both constructors and in setMaterial assume exactly 32 entries.
	 */
	Mesh frames[] = new Mesh[32];
	// icosahedron vertex coordinates
	private static final float X = 0.525731112119133606f;
	/**
	 * X² + Z² = 0.2764 + 0.7236 = 1, so every corner such as (X, 0, Z) lies on the unit sphere.
	 */
	private static final float Z = 0.850650808352039932f;
	
	/**
	 * Two fixed subdivisions turn 20 faces into 80 and then 320, giving 960 indices and 2880
	 * vertex floats.
	 */
	public Mesh_Ball(float rad, int tex_index) { 
		radius = rad;
		
		triangles = new Triangle[20];
		short prim = 0;
		triangles[0]  = new Triangle(	X, 0, Z,	0, Z, X,	-X, 0, Z, prim);
		triangles[1]  = new Triangle(	0, Z, X,	-Z, X, 0,	-X, 0, Z, prim);
		triangles[2]  = new Triangle(	0, Z, X,	0, Z, -X,	-Z, X, 0, prim);
		triangles[3]  = new Triangle(	Z, X, 0,	0, Z, -X,	0, Z, X, prim);
		triangles[4]  = new Triangle(	X, 0, Z,	Z, X, 0,	0, Z, X, prim);
		triangles[5]  = new Triangle(	X, 0, Z,	Z, -X, 0,	Z, X, 0, prim);				
		triangles[6]  = new Triangle(	Z, -X, 0,	X, 0, -Z,	Z, X, 0, prim);
		triangles[7]  = new Triangle(	Z, X, 0,	X, 0, -Z,	0, Z, -X, prim);
		triangles[8]  = new Triangle(	X, 0, -Z,	-X, 0, -Z,	0, Z, -X, prim);
		triangles[9]  = new Triangle(	X, 0, -Z,	0, -Z, -X,	-X, 0, -Z, prim);
		triangles[10] = new Triangle(	X, 0, -Z,	Z, -X, 0,	0, -Z, -X, prim);
		triangles[11] = new Triangle(	Z, -X, 0,	0, -Z, X,	0, -Z, -X, prim);
		triangles[12] = new Triangle(	0, -Z, X,	-Z, -X, 0,  0, -Z, -X, prim);
		triangles[13] = new Triangle(	0, -Z, X, 	-X, 0, Z,	-Z, -X, 0, prim);
		triangles[14] = new Triangle(	0, -Z, X,	X, 0, Z,	-X, 0, Z, prim);
		triangles[15] = new Triangle(	Z, -X, 0,	X, 0, Z,	0, -Z, X, prim);
		triangles[16] = new Triangle(	-Z, -X, 0,	-X, 0, Z,	-Z, X, 0, prim);
		triangles[17] = new Triangle(	-X, 0, -Z,	-Z, -X, 0,	-Z, X, 0, prim);
		triangles[18] = new Triangle(	0, Z, -X,	-X, 0, -Z,	-Z, X, 0, prim);
		triangles[19] = new Triangle(	-Z, -X, 0,	-X, 0, -Z,	0, -Z, -X, prim);
		
		// Applies the radius to the base faces; each later subdivide() smooths again.
		smooth();
		subdivide();
		subdivide();
		
		// The arrays stay null until allocate() runs, so it must come before the setters and
		// before setup().
		allocate();
		setVertices(vertices);
		setTextureVertices(tvertices);
		setNormals(normals);
		setIndices(indices);
		setTextureIndex(tex_index);

		// slew is static on Triangle, so all faces share it. Frame i blows with 0.1 - 0.005*i, for
		// example 0.1 for frame 0 and -0.055 for frame 31. Triangles are not reset between frames,
		// so each frame starts from whatever earlier blow() calls left.
		Triangle.slew = 0.1f;
		for(int i=0; i<32; i++) {
			frames[i] = new Mesh();
			for(int j=0; j<triangles.length; j++)
				triangles[j].blow();
			
			// Reuses the arrays from allocate(), which only works because the triangle count has
			// not changed since then.
			setup();
			
			frames[i].setVertices(vertices);
			frames[i].setTextureVertices(tvertices);
			frames[i].setNormals(normals);
			frames[i].setIndices(indices);		
			frames[i].setTextureIndex(tex_index);
			
			Triangle.slew -= 0.005f;
		}			
	}
	
	/**
	 * Gives 20 * 4^smooth_levels triangles. Indices are shorts, so 3 × count must stay at or below
	 * 32767: four levels give 5120 triangles and 15360, but five give 61440, which wraps.
	 */
	public Mesh_Ball(float rad, int tex_index, int smooth_levels) {
		radius = rad;
		
		triangles = new Triangle[20];
		short prim = 0;
		triangles[0]  = new Triangle(	X, 0, Z,	0, Z, X,	-X, 0, Z, prim);
		triangles[1]  = new Triangle(	0, Z, X,	-Z, X, 0,	-X, 0, Z, prim);
		triangles[2]  = new Triangle(	0, Z, X,	0, Z, -X,	-Z, X, 0, prim);
		triangles[3]  = new Triangle(	Z, X, 0,	0, Z, -X,	0, Z, X, prim);
		triangles[4]  = new Triangle(	X, 0, Z,	Z, X, 0,	0, Z, X, prim);
		triangles[5]  = new Triangle(	X, 0, Z,	Z, -X, 0,	Z, X, 0, prim);				
		triangles[6]  = new Triangle(	Z, -X, 0,	X, 0, -Z,	Z, X, 0, prim);
		triangles[7]  = new Triangle(	Z, X, 0,	X, 0, -Z,	0, Z, -X, prim);
		triangles[8]  = new Triangle(	X, 0, -Z,	-X, 0, -Z,	0, Z, -X, prim);
		triangles[9]  = new Triangle(	X, 0, -Z,	0, -Z, -X,	-X, 0, -Z, prim);
		triangles[10] = new Triangle(	X, 0, -Z,	Z, -X, 0,	0, -Z, -X, prim);
		triangles[11] = new Triangle(	Z, -X, 0,	0, -Z, X,	0, -Z, -X, prim);
		triangles[12] = new Triangle(	0, -Z, X,	-Z, -X, 0,  0, -Z, -X, prim);
		triangles[13] = new Triangle(	0, -Z, X, 	-X, 0, Z,	-Z, -X, 0, prim);
		triangles[14] = new Triangle(	0, -Z, X,	X, 0, Z,	-X, 0, Z, prim);
		triangles[15] = new Triangle(	Z, -X, 0,	X, 0, Z,	0, -Z, X, prim);
		triangles[16] = new Triangle(	-Z, -X, 0,	-X, 0, Z,	-Z, X, 0, prim);
		triangles[17] = new Triangle(	-X, 0, -Z,	-Z, -X, 0,	-Z, X, 0, prim);
		triangles[18] = new Triangle(	0, Z, -X,	-X, 0, -Z,	-Z, X, 0, prim);
		triangles[19] = new Triangle(	-Z, -X, 0,	-X, 0, -Z,	0, -Z, -X, prim);
		
		smooth();
		// Zero or a negative value skips subdivision and leaves the 20 smoothed faces.
		for(int i=0; i<smooth_levels; i++)
			subdivide();
		
		allocate();
		setVertices(vertices);
		setTextureVertices(tvertices);
		setNormals(normals);
		setIndices(indices);
		setTextureIndex(tex_index);

		Triangle.slew = 0.1f;
		for(int i=0; i<32; i++) {
			frames[i] = new Mesh();
			for(int j=0; j<triangles.length; j++)
				triangles[j].blow();
			
			setup();
			
			frames[i].setVertices(vertices);
			frames[i].setTextureVertices(tvertices);
			frames[i].setNormals(normals);
			frames[i].setIndices(indices);		
			frames[i].setTextureIndex(tex_index);
			
			Triangle.slew -= 0.005f;
		}			
	}
	
	/**
	 * Runs over every face, including faces already smoothed by an earlier pass.
	 */
	public void smooth() {
		for(int i=0; i<triangles.length; i++) {
			triangles[i].smooth(radius);
			triangles[i].adjust_sphere_tvertices(radius);
		}
	}
	
	/**
	 * Keeps face order: the four children of face i land at indices 4i through 4i+3. Only the
	 * first four triangles that Triangle.subdivide returns are used.
	 */
	public void subdivide() {
		Triangle temp_triangles[];
		Triangle new_triangles[] = new Triangle[triangles.length*4];
		int tindex=0;
		
		for(int i=0; i<triangles.length; i++) {
			temp_triangles = triangles[i].subdivide();
			new_triangles[tindex++] = temp_triangles[0];
			new_triangles[tindex++] = temp_triangles[1];
			new_triangles[tindex++] = temp_triangles[2];
			new_triangles[tindex++] = temp_triangles[3];
		}
		triangles = new_triangles;
		// Pushes the new children onto the sphere of the stored radius.
		smooth();
	}
	
	/**
	 * The sizes come from the current triangle count, for example 320 triangles give 960 shorts,
	 * 2880 vertex and normal floats, and 1920 texture floats.
	 */
	public void allocate() {		
		final int NUM_TRIANGLES=triangles.length;
		
		indices = new short[NUM_TRIANGLES*3];
		vertices = new float[NUM_TRIANGLES*9];
		tvertices = new float[NUM_TRIANGLES*6];
		normals = new float[NUM_TRIANGLES*9];
		bvertices = new float[NUM_TRIANGLES*9];
		
		for(int i=0; i<NUM_TRIANGLES; i++) { //setup
			// Triangle i refers to its own corners 3i, 3i+1 and 3i+2, so triangle 2 uses 6, 7 and
			// 8.
			indices[i*3]   = (short) ((i+0) * 3);
			indices[i*3+1] = (short) ((i+0) * 3 + 1);
			indices[i*3+2] = (short) ((i+0) * 3 + 2);
			
			vertices[i*9  ] = triangles[i].vertices[0];
			vertices[i*9+1] = triangles[i].vertices[1];
			vertices[i*9+2] = triangles[i].vertices[2];
			vertices[i*9+3] = triangles[i].vertices[3];
			vertices[i*9+4] = triangles[i].vertices[4];
			vertices[i*9+5] = triangles[i].vertices[5];
			vertices[i*9+6] = triangles[i].vertices[6];
			vertices[i*9+7] = triangles[i].vertices[7];
			vertices[i*9+8] = triangles[i].vertices[8];
			
			normals[i*9  ] = triangles[i].normals[0];
			normals[i*9+1] = triangles[i].normals[1];
			normals[i*9+2] = triangles[i].normals[2];
			normals[i*9+3] = triangles[i].normals[3];
			normals[i*9+4] = triangles[i].normals[4];
			normals[i*9+5] = triangles[i].normals[5];
			normals[i*9+6] = triangles[i].normals[6];
			normals[i*9+7] = triangles[i].normals[7];
			normals[i*9+8] = triangles[i].normals[8];
			
			tvertices[i*6+0] = triangles[i].tvertices[0];
			tvertices[i*6+1] = triangles[i].tvertices[1];
			tvertices[i*6+2] = triangles[i].tvertices[2];
			tvertices[i*6+3] = triangles[i].tvertices[3];
			tvertices[i*6+4] = triangles[i].tvertices[4];
			tvertices[i*6+5] = triangles[i].tvertices[5];
			
			// Copies uv pairs into slots 0-1, 3-4 and 6-7 of each 9-float group, with the third
			// slot set to 0.
			bvertices[i*9  ] = triangles[i].tvertices[0];
			bvertices[i*9+1] = triangles[i].tvertices[1];
			bvertices[i*9+2] = 0;
			bvertices[i*9+3] = triangles[i].tvertices[2];
			bvertices[i*9+4] = triangles[i].tvertices[3];
			bvertices[i*9+5] = 0;
			bvertices[i*9+6] = triangles[i].tvertices[4];
			bvertices[i*9+7] = triangles[i].tvertices[5];
			bvertices[i*9+8] = 0;
		}
	}
	
	@Override
	public void setMaterial(Material material_in) {
		super.setMaterial(material_in);
		
		for(int i=0; i<32; i++) //32 frames
			frames[i].setMaterial(material_in);
	}
	
	/**
	 * Does the same copy as allocate() without creating new arrays. It needs allocate() to have
	 * run with the same triangle count, or the writes fall outside the arrays.
	 */
	public void setup() {
		final int NUM_TRIANGLES=triangles.length;
		
		for(int i=0; i<NUM_TRIANGLES; i++) { //setup
			indices[i*3]   = (short) ((i+0) * 3);
			indices[i*3+1] = (short) ((i+0) * 3 + 1);
			indices[i*3+2] = (short) ((i+0) * 3 + 2);
			
			vertices[i*9  ] = triangles[i].vertices[0];
			vertices[i*9+1] = triangles[i].vertices[1];
			vertices[i*9+2] = triangles[i].vertices[2];
			vertices[i*9+3] = triangles[i].vertices[3];
			vertices[i*9+4] = triangles[i].vertices[4];
			vertices[i*9+5] = triangles[i].vertices[5];
			vertices[i*9+6] = triangles[i].vertices[6];
			vertices[i*9+7] = triangles[i].vertices[7];
			vertices[i*9+8] = triangles[i].vertices[8];
			
			normals[i*9  ] = triangles[i].normals[0];
			normals[i*9+1] = triangles[i].normals[1];
			normals[i*9+2] = triangles[i].normals[2];
			normals[i*9+3] = triangles[i].normals[3];
			normals[i*9+4] = triangles[i].normals[4];
			normals[i*9+5] = triangles[i].normals[5];
			normals[i*9+6] = triangles[i].normals[6];
			normals[i*9+7] = triangles[i].normals[7];
			normals[i*9+8] = triangles[i].normals[8];
			
			tvertices[i*6+0] = triangles[i].tvertices[0];
			tvertices[i*6+1] = triangles[i].tvertices[1];
			tvertices[i*6+2] = triangles[i].tvertices[2];
			tvertices[i*6+3] = triangles[i].tvertices[3];
			tvertices[i*6+4] = triangles[i].tvertices[4];
			tvertices[i*6+5] = triangles[i].tvertices[5];
			
			bvertices[i*9  ] = triangles[i].tvertices[0];
			bvertices[i*9+1] = triangles[i].tvertices[1];
			bvertices[i*9+2] = 0;
			bvertices[i*9+3] = triangles[i].tvertices[2];
			bvertices[i*9+4] = triangles[i].tvertices[3];
			bvertices[i*9+5] = 0;
			bvertices[i*9+6] = triangles[i].tvertices[4];
			bvertices[i*9+7] = triangles[i].tvertices[5];
			bvertices[i*9+8] = 0;
		}
	}
}

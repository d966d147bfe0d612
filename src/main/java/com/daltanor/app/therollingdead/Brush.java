/*
 * Builds a brush mesh one face at a time: add_side fans a face's points into triangles around
 * their centroid and appends vertex, normal, texture and index data to growing arrays, and
 * make_drawable hands those arrays to the Mesh setters with the background texture. Every add_side
 * call must come before make_drawable, since later faces are not passed on.
 */
package com.daltanor.app.therollingdead;

public class Brush extends Mesh{
	float []vertices;
	float []tvertices;
	float []normals;
	float []colors;
	short []indices;
	float num_planes=0;
	/**
	 * in_points needs at least one point, as the first is read unconditionally; n points add n
	 * triangles, so 9n vertex and normal floats, 6n texture floats and 3n indices.
	 */
	public void add_side(Vectors in_points,Vector3 side_normal){
		int i;
		float scale=.5f;
		Vectors points=new Vectors();
		int num_new_triangles=in_points.size();
		float []new_vertices=null;
		short []new_indices=null;
		float []new_normals=null;
		float []new_texture=null;
		int v_offset=0;
		int t_offset=0;
		int i_offset=0;
		// Existing data is copied and new triangles are written after it, at the old array
		// lengths.
		if(vertices!=null){
			new_vertices=new float[vertices.length+9*num_new_triangles];
			for(i=0;i<vertices.length;i++){
				new_vertices[i]=vertices[i];
			}
			new_normals=new float[normals.length+9*num_new_triangles];
			for(i=0;i<normals.length;i++){
				new_normals[i]=normals[i];
			}
			new_texture=new float[tvertices.length+6*num_new_triangles];
			for(i=0;i<tvertices.length;i++){
				new_texture[i]=tvertices[i];
			}
			new_indices=new short[indices.length+3*num_new_triangles];
			for(i=0;i<indices.length;i++){
				new_indices[i]=indices[i];
			}
			v_offset=vertices.length;
			t_offset=tvertices.length;
			i_offset=indices.length;
		}else{
			new_vertices=new float[9*num_new_triangles];
			new_normals=new float[9*num_new_triangles];
			new_texture=new float[6*num_new_triangles];
			new_indices=new short[3*num_new_triangles];
		}
		Vector3 i_center=new Vector3();
		for(i=0;i<num_new_triangles;i++){
			Vector3 i_point=in_points.get(i);
			Vector3.add(i_center, i_center, i_point);
		}
		// The centroid is the shared third vertex of every triangle in the fan.
		i_center.x=i_center.x/num_new_triangles;
		i_center.y=i_center.y/num_new_triangles;
		i_center.z=i_center.z/num_new_triangles;
		Vector3 up=new Vector3();
		Vector3 temp=new Vector3();
		Vector3 zvector=new Vector3();
		zvector.x=0;
		zvector.y=0;
		zvector.z=-1;
		// A normal along z would give a zero cross product with the z vector, so x is used as the
		// first texture axis; temp, the second axis, is perpendicular to up and the normal.
		if(side_normal.x==0 && side_normal.y==0 && Math.abs(side_normal.z)==1){
			up.x=1f;
			up.y=0;
			up.z=0;
		}else{
			Vector3.cross_product(up, side_normal, zvector);
			Vector3.normalize(up, up);
		}
		Vector3.cross_product(temp,up,side_normal);
		Vector3.normalize(temp, temp);
		float dist1,dist2;
		Vector3 temp2;
		// Find the lowest point in the plane's texture axes to start the fan from.
		int index=0;
		int j;
		temp2=in_points.get(0);
		dist1=Vector3.dot_product(temp2, up);
		dist2=Vector3.dot_product(temp2, temp);
		float lowx=dist1;
		float lowy=dist2;
		// Picks the point with the smallest projection on up, ties broken by the smaller
		// projection on temp, and rotates the list so it comes first, giving each face a fixed
		// starting point.
		for(i=1;i<num_new_triangles;i++){
			temp2=in_points.get(i);
			dist1=Vector3.dot_product(temp2, up);
			dist2=Vector3.dot_product(temp2, temp);
			boolean new_low=false;
			if(dist1==lowx){
				if(dist2<lowy){
					new_low=true;
				}
			}else if(dist1<lowx){
				new_low=true;
			}
			if(new_low){
				lowx=dist1;
				lowy=dist2;
				index=i;
			}
		}
		for(j=index;j<num_new_triangles;j++){
			points.add(in_points.get(j));
		}
		for(j=0;j<index;j++){
			points.add(in_points.get(j));
		}
		
		// Starting from the last point makes the first triangle cover the edge from last to first
		// point.
		Vector3 prev_point=points.get(points.size()-1);
		Vector3 tex_center=prev_point;
		Vector3 i_point;
		for(j=0;j<num_new_triangles;j++){
			i_point=points.get(j);
			new_vertices[v_offset+0]=prev_point.x;
			new_vertices[v_offset+1]=prev_point.y;
			new_vertices[v_offset+2]=prev_point.z;
			new_vertices[v_offset+3]=i_point.x;
			new_vertices[v_offset+4]=i_point.y;
			new_vertices[v_offset+5]=i_point.z;
			new_vertices[v_offset+6]=i_center.x;
			new_vertices[v_offset+7]=i_center.y;
			new_vertices[v_offset+8]=i_center.z;
			new_texture[t_offset+0]=tex_center.x+Vector3.dot_product(prev_point, up)*scale;
			new_texture[t_offset+1]=tex_center.y+Vector3.dot_product(prev_point, temp)*scale;
			new_texture[t_offset+2]=tex_center.x+Vector3.dot_product(i_point, up)*scale;
			new_texture[t_offset+3]=tex_center.y+Vector3.dot_product(i_point, temp)*scale;
			new_texture[t_offset+4]=tex_center.x+Vector3.dot_product(i_center, up)*scale;
			new_texture[t_offset+5]=tex_center.y+Vector3.dot_product(i_center, temp)*scale;
			lowx=Math.abs(new_texture[t_offset+0]);
			float adj_x=(float)Math.floor(new_texture[t_offset+0]);
			if(Math.abs(new_texture[t_offset+2])<lowx){
				lowx=Math.abs(new_texture[t_offset+2]);
				adj_x=(float)Math.floor(new_texture[t_offset+2]);
			}
			if(Math.abs(new_texture[t_offset+4])<lowx){
				lowx=Math.abs(new_texture[t_offset+4]);
				adj_x=(float)Math.floor(new_texture[t_offset+4]);
			}
			// Shifts all three coordinates by the floor of the one nearest zero when its size is
			// at least one, keeping fractions: 3.2, 3.7, 4.1 become 0.2, 0.7, 1.1, and -2.5, -3,
			// -2.1 shift by -3 to 0.5, 0, 0.9.
			if(lowx>=1){
				new_texture[t_offset+0]-=adj_x;
				new_texture[t_offset+2]-=adj_x;
				new_texture[t_offset+4]-=adj_x;
			}
			lowy=Math.abs(new_texture[t_offset+1]);
			float adj_y=(float)Math.floor(new_texture[t_offset+1]);
			if(Math.abs(new_texture[t_offset+3])<lowy){
				lowy=Math.abs(new_texture[t_offset+3]);
				adj_y=(float)Math.floor(new_texture[t_offset+3]);
			}
			if(Math.abs(new_texture[t_offset+5])<lowy){
				lowy=Math.abs(new_texture[t_offset+5]);
				adj_y=(float)Math.floor(new_texture[t_offset+5]);
			}
			if(lowy>=1){
				new_texture[t_offset+1]-=adj_y;
				new_texture[t_offset+3]-=adj_y;
				new_texture[t_offset+5]-=adj_y;
			}
			new_normals[v_offset+0]=side_normal.x;
			new_normals[v_offset+1]=side_normal.y;
			new_normals[v_offset+2]=side_normal.z;
			new_normals[v_offset+3]=side_normal.x;
			new_normals[v_offset+4]=side_normal.y;
			new_normals[v_offset+5]=side_normal.z;
			new_normals[v_offset+6]=side_normal.x;
			new_normals[v_offset+7]=side_normal.y;
			new_normals[v_offset+8]=side_normal.z;
			// Each triangle owns three vertices, so the index count so far equals the vertex
			// count; the order 0, 2, 1 draws previous point, centroid, current point. Being
			// shorts, indices wrap beyond 32767 vertices.
			new_indices[i_offset]=(short)(i_offset);
			new_indices[i_offset+1]=(short)(i_offset+2);
			new_indices[i_offset+2]=(short)(i_offset+1);
			v_offset+=9;
			t_offset+=6;
			i_offset+=3;
			prev_point=i_point;
		}
		
		vertices=new_vertices;
		tvertices=new_texture;
		normals=new_normals;
		indices=new_indices;
	}
	public void make_drawable(){
		setVertices(vertices);
		setTextureVertices(tvertices);
		setNormals(normals);
		setIndices(indices);
		tindex=MyRenderer.textures[MyRenderer.TEX_LVL_BG];
	}
}

package com.daltanor.app.therollingdead;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class BlobModelMesh extends ModelMesh {
	int ident;				/* magic number */

	int skinwidth;				/* texture width */
	int skinheight;				/* texture height */

	int framesize;				/* size in bytes of a frame */

	int num_skins;				/* number of skins */
	int num_xyz;				/* number of vertices */
	int num_st;				/* number of texture coordinates */
	int num_glcmds;				/* number of opengl commands */
	int num_frames;				/* number of frames */

	int ofs_skins;			/* offset to skin names */
	int ofs_st;				/* offset to s-t texture coordinates */
	int ofs_tris;				/* offset to triangles */
	int ofs_frames;			/* offset to frame data */
	int ofs_glcmds;			/* offset to opengl commands */
	int ofs_end;				/* offset to the end of the file */

	int version;
	ModelMesh reference_mdl;
	FrameMesh []frames;
	/**
	 * reference_mdl must be set before this call. Sixty frames are always created, whatever the
	 * stream holds.
	 */
	public void load_from_stream(InputStream input) throws IOException{
		reference_mdl.load_from_stream(input);
		frames=new FrameMesh[60];
		for(int i=0;i<60;i++){
			frames[i]=new FrameMesh(this);
		}
	}
	/**
	 * frame must be 0..59. The mesh's tindex is copied onto the frame on each draw, so a changed
	 * tindex takes effect.
	 */
	public void draw(GL10 gl,int frame){
		frames[frame].tindex=this.tindex;
		frames[frame].draw(gl);
	}
	/**
	 * Call only after load_from_stream, since frames is null before then.
	 */
	public void setMaterial(Material material_in){
		super.setMaterial(material_in);
		for(int i=0;i<frames.length;i++){
			frames[i].setMaterial(material_in);
		}
	}
}

package com.daltanor.app.therollingdead;

import com.google.common.io.LittleEndianDataInputStream;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Mesh read from an MD2 file. After the header the loader reads skins, texture coords, triangles,
 * then frames, back to back. It never seeks to the ofs_ values, so a file must store these
 * sections in that order with no gaps.
 */
public class ModelMesh extends Mesh
{
    int ident;				//5 0x32504449, "IDP2"
    int version;			//6 must be equal to 8
    int skinwidth;			//7 texture width
    int skinheight;			//8 texture height
    int framesize;			//9 size of one frame in bytes
    int num_skins;			//10 number of textures
    int num_xyz;				//11 number of vertices
    int num_st;				//12 ... texture coords
    int num_tris;			//13 ... triangles
    int num_glcmds;			//14 ... opengl commands
    int num_frames;			//15 ... frames

    int ofs_skins;			//16 offset to skin names (64 bytes each)
    int ofs_st; 			//17 offset to s-t texture coords
    int ofs_tris;			//18 offset to triangles
    int ofs_frames;		//19 offset to frame data
    int ofs_glcmds;		//20 offset to opengl commands
    int ofs_end;			//21 offset to the end of file

    FrameMesh[] frames;

    public void load_from_stream( InputStream stream ) throws IOException
    {
        // MD2 stores its values little-endian, while plain DataInputStream reads big-endian.
        LittleEndianDataInputStream in = new LittleEndianDataInputStream( stream );

        // A read error, a file cut short included, goes to the caller.
        {

            ident = in.readInt();                         //5 0x32504449, "IDP2"
            version = in.readInt();                         //6 must be equal to 8
            skinwidth = in.readInt();                       //7 texture width
            skinheight = in.readInt();                      //8 texture height
            framesize = in.readInt();                       //9 size of one frame in bytes
            num_skins = in.readInt();                       //10 number of textures
            num_xyz = in.readInt();                         //11 number of vertices
            num_st = in.readInt();                          //12 ... texture coords
            num_tris = in.readInt();                        //13 ... triangles
            num_glcmds = in.readInt();                      //14 ... opengl commands
            num_frames = in.readInt();                      //15 ... frames

            ofs_skins = in.readInt();                       //16 offset to skin names (64 bytes each)
            ofs_st = in.readInt();                          //17 offset to s-t texture coords
            ofs_tris = in.readInt();                        //18 offset to triangles
            ofs_frames = in.readInt();                      //19 offset to frame data
            ofs_glcmds = in.readInt();                      //20 offset to opengl commands
            ofs_end = in.readInt();                         //21 offset to the end of file

            // skin names are skipped
            for( int i = 0; i < num_skins; i++) {
                in.readFully(new byte[64]);
            }

            // get texture vertices
            // these won't be directly usable
            float[] temp_tvertices = new float[2*num_st];
            // Texture coords are scaled to 0..1 by the skin size; s=64 with skinwidth 256 gives
            // 0.25. A zero skin size gives Infinity or NaN, not an exception.
            int tindex = 0;
            for( int i = 0; i < num_st; i++ )
            {
                short s = in.readShort();
                short t = in.readShort();
                temp_tvertices[tindex++] = (float)s/(float)skinwidth;
                temp_tvertices[tindex++] = (float)t/(float)skinheight;
            }

            // placeholder for texture indices
            short[] indices = new short[3*num_tris];

            //
            // we will need to convert to duplicate the points
            // when the same point has different texture values
            // when used in different triangles
            //

            // final texture vertices
            float[] tvertices = new float[2*num_xyz];

                // this is the list of points that will need to be
                // duplicated due to texture wrapping
            short[] alias_list = new short[3*num_tris];
            // this is the list of points in the copy list in the
            // order they are encountered.  When they need to be
            // used, a new list should be constructed in the original
            // order but with the extra duplicate points
            short[] copy_list = new short[3*num_tris];
            // copy list for texture coords
            float[] extra_tvertices = new float[3*2*num_tris];
                // number of points to be duplicated
            short num_alias = 0;
            // flag indicating which points have texture vertices set
            boolean[] uv_set = new boolean[num_xyz];

            // set all indices to -1
            for( int i = 0; i < alias_list.length; i++ )
                alias_list[i] = -1;

            // look through each triangle
            // if UV non-match, add to copy list

            // index of UV duplication array
            int extra_index = 0;
            // Each vertex keeps the first UV it is met with. A later corner with a different UV
            // gets the new index num_xyz+num_alias. copy_list records the source vertex, and the
            // UV is appended to extra_tvertices.
            int iindex = 0;

            // Example: with num_xyz 100, vertex 5 is first seen at (0.9,0.5) and later at
            // (0.1,0.5). The later corner becomes index 100, copy_list[0] is 5, and
            // extra_tvertices starts with 0.1, 0.5. Aliases are not shared, so the same mismatch
            // met twice makes two aliases. Each of the 3*num_tris corners aliases at most once,
            // which is what sizes these arrays.
            for( int i = 0; i < num_tris; i++ )
            {
                short a = in.readShort();
                short b = in.readShort();
                short c = in.readShort();

                int temp_index = in.readShort();
                if( uv_set[a] )
                {
                    // already have UV for this point
                    // see if the same or different
                    if( (tvertices[2*a] != temp_tvertices[2*temp_index]) ||
                        (tvertices[1+2*a] != temp_tvertices[1+2*temp_index]) )
                    {
                        // Indices are signed shorts, so num_xyz+num_alias must stay below 32768 or
                        // the alias index wraps negative.
                        copy_list[num_alias] = a;
                        // adjusted index to alias
                        a = (short)(num_xyz+num_alias);
                        // alias 'a' has temp_index
                        // so store the texture vertex in
                        // the alias array
                        extra_tvertices[extra_index++] = temp_tvertices[2*temp_index];
                        extra_tvertices[extra_index++] = temp_tvertices[1+2*temp_index];
                        num_alias++;
                    }
                    // if same then do nothing
                }
                else
                {
                    uv_set[a] = true;
                    tvertices[2*a] = temp_tvertices[2*temp_index];
                    tvertices[2*a+1] = temp_tvertices[2*temp_index+1];
                }

                temp_index = in.readShort();
                if( uv_set[b] )
                {
                    // already have UV for this point
                    // see if the same or different
                    if( (tvertices[2*b] != temp_tvertices[2*temp_index]) ||
                        (tvertices[2*b+1] != temp_tvertices[2*temp_index+1]) )
                    {
                        copy_list[num_alias] = b;
                        // adjusted index to alias
                        b = (short)(num_xyz+num_alias);
                        // alias 'b' has temp_index
                        // so store the texture vertex in
                        // the alias array
                        extra_tvertices[extra_index++] = temp_tvertices[2*temp_index];
                        extra_tvertices[extra_index++] = temp_tvertices[2*temp_index+1];
                        num_alias++;
                    }
                    // if same then do nothing
                }
                else
                {
                    uv_set[b] = true;
                    tvertices[2*b] = temp_tvertices[2*temp_index];
                    tvertices[2*b+1] = temp_tvertices[2*temp_index+1];
                }

                temp_index = in.readShort();
                if( uv_set[c] )
                {
                    // already have UV for this point
                    // see if the same or different
                    if( (tvertices[2*c] != temp_tvertices[2*temp_index]) ||
                        (tvertices[2*c+1] != temp_tvertices[2*temp_index+1]) )
                    {
                        copy_list[num_alias] = c;
                        // adjusted index to alias
                        c = (short)(num_xyz+num_alias);
                        // alias 'c' has temp_index
                        // so store the texture vertex in
                        // the alias array
                        extra_tvertices[extra_index++] = temp_tvertices[2*temp_index];
                        extra_tvertices[extra_index++] = temp_tvertices[2*temp_index+1];
                        num_alias++;
                    }
                    // if same then do nothing
                }
                else
                {
                    uv_set[c] = true;
                    tvertices[2*c] = temp_tvertices[2*temp_index];
                    tvertices[2*c+1] = temp_tvertices[2*temp_index+1];
                }

                // save in index
                indices[iindex++] = a;
                indices[iindex++] = b;
                indices[iindex++] = c;
            }

            // we now have the original unique tvertices
            // and the extra tvertices that are needed
            // for possible UV wrap-around

            float[] final_tvertices = new float[2*(num_xyz+num_alias)];
            // Vertices that no triangle uses keep UV (0,0). Aliased UVs follow the originals in
            // the order the aliases were made.
            for( int i = 0; i < tvertices.length; i++ )
                final_tvertices[i] = tvertices[i];
            // append the extra texture coords for the duplicated vertices
            for( int i = 0; i < 2*num_alias; i++ )
                final_tvertices[tvertices.length+i] = extra_tvertices[i];

            // this sets the mesh texture vertices for all the submeshes
            // as they reference this mesh object
            setTextureVertices( final_tvertices );
            setIndices( indices );

            // Read frames
            frames = new FrameMesh[num_frames];

            // Frames are read after the triangles. Each frame gets copy_list and num_alias in the
            // same order as the appended UVs, along with indices that already point at the
            // aliases.
            for( int i = 0; i < num_frames; i++ )
            {
                frames[i] = new FrameMesh( this );
                frames[i].load_frame_from_stream( in, num_xyz, num_alias, copy_list, indices );
            }

        }
    }

    /**
     * frame must be in 0..num_frames-1.
     */
    public void draw( GL10 gl, int frame ) {
        // ensure frame is current for mesh
        frames[frame].tindex = tindex;
        // draw it
        frames[frame].draw( gl );
    }

    // set material for all child meshes
    @Override
    public void setMaterial( Material material_in ) {
        super.setMaterial( material_in );
        // frames must be non-null here, so this call is valid only after a load that reached the
        // frame section.
        for( int i = 0; i < frames.length; i++ ) {
            frames[i].setMaterial( material_in );
        }
    }
}

/*
 * Holds one animation frame of a model, reusing the parent ModelMesh's index and
 * texture-coordinate buffers and keeping only its own vertices and normals. load_frame_from_stream
 * reads a little-endian frame: six floats of scale and translate, a skipped 16-byte name, then
 * num_xyz four-byte vertex records. It then appends num_alias copies of earlier vertices listed in
 * copy_list and hands both arrays to Mesh.
 */
package com.daltanor.app.therollingdead;

import com.google.common.io.LittleEndianDataInputStream;

import java.io.IOException;

public class FrameMesh extends Mesh {
    //share indices and texture cords with the parent model
    public FrameMesh(ModelMesh parent) {
        // These are shared references, so the parent must have loaded its indices and texture
        // coordinates before frames are built.
        indicesBuffer = parent.indicesBuffer;
        numOfIndices = parent.numOfIndices;
        tverticesBuffer = parent.tverticesBuffer;
    }

    //load in vertices and normals from stream
    public void load_frame_from_stream(LittleEndianDataInputStream in,
                                       int num_xyz,
                                       int num_alias,
                                       short[] copy_list,
                                       short[] indices) throws IOException {
        float scale[] = new float[3];
        float translate[] = new float[3];
        float[] vertices;
        float[] normals;
        int vindex = 0;
        int nindex = 0;
        int lookup_index; //normals index

        {
            scale[0] = in.readFloat();
            scale[1] = in.readFloat();
            scale[2] = in.readFloat();
            translate[0] = in.readFloat();
            translate[1] = in.readFloat();
            translate[2] = in.readFloat();

            in.readFully(new byte[16]); //skip name

            vertices = new float[(num_xyz + num_alias) * 3];
            normals = new float[(num_xyz + num_alias) * 3];

            for (int i = 0; i < num_xyz; i++) {
                // Each byte is scaled and offset per axis, so 128 with scale 0.5 and translate -10
                // gives 54. The first two bytes are stored swapped: the first goes into the y slot
                // and the second into the x slot.
                vertices[vindex + 1] = in.readUnsignedByte() * scale[0] + translate[0];
                vertices[vindex] = in.readUnsignedByte() * scale[1] + translate[1];
                vindex += 2;
                vertices[vindex++] = in.readUnsignedByte() * scale[2] + translate[2];
                lookup_index = in.readUnsignedByte();
                if ((lookup_index * 3) < Normals.normals.length) {
                    // The normal is swapped like the vertex: table 0 goes to y, 1 to x and 2
                    // to z.
                    normals[nindex + 1] = Normals.normals[(lookup_index * 3) + 0];
                    normals[nindex] = Normals.normals[(lookup_index * 3) + 1];
                    nindex += 2;
                    normals[nindex++] = Normals.normals[(lookup_index * 3) + 2];
                }
            }
            //copy in alias vertices
            for (int i = 0; i < num_alias; i++) {
                // copy_list[i] is a vertex number, so a value of 5 copies floats 15 to 17; it must
                // name a vertex that has already been filled.
                vertices[vindex++] = vertices[copy_list[i] * 3];
                vertices[vindex++] = vertices[copy_list[i] * 3 + 1];
                vertices[vindex++] = vertices[copy_list[i] * 3 + 2];
                normals[nindex++] = normals[copy_list[i] * 3];
                normals[nindex++] = normals[copy_list[i] * 3 + 1];
                normals[nindex++] = normals[copy_list[i] * 3 + 2];
            }
            //set new data
            super.setVertices(vertices); //these only need to be copied over if vertices change..
            super.setNormals(normals);

        }
    }
}

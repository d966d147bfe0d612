/*
 * Creates shared Material objects from fixed 16-float arrays and loads every .md2 model from the
 * Android assets into public static fields, each mesh tagged with one material, so game objects
 * share one copy. init() builds any material still null, then reloads all meshes; load_act(int)
 * then swaps only the map wall meshes for an act. Every load goes through load_model, which reads
 * assets via MyRenderer.context, so that must be set first, and init must run before load_act so
 * the materials exist. A failed read prints a message and still yields a mesh object.
 */
package com.daltanor.app.therollingdead;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

// Load models and materials that need to be used by multiple objects
//    so they are only loaded once
public class ModelCache
{
    /**
     * Used by the guns, rocket body, launcher, spikes, bars, blades, dart blade, shooter base and
     * lamp base.
     */
    public static Material object_material = null;
    /**
     * Sixteen floats laid out as four groups of four, each group ending in 1.0; here the first
     * group is 0.3 grey, the second 0.6, and the last two are zero.
     */
    static float[] object_mat =
    { 0.3f, 0.3f, 0.3f, 1.0f,
        0.6f, 0.6f, 0.6f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f };
    /**
     * Used by the wall, corner, box, spawn, round, grinder, gate and exit meshes, including every
     * mesh that load_act replaces.
     */
    public static Material map_material = null;
    /**
     * Same layout as object_mat but much darker: 0.04 in the first group and 0.1 in the second.
     */
    static float[] map_mat =
    { 0.04f, 0.04f, 0.04f, 1.0f,
        0.1f, 0.1f, 0.1f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f };
    public static Material dark_map_material = null;
    /**
     * Identical to map_mat except that the first group is 0.03 rather than 0.04.
     */
    static float[] dark_map_mat =
    { 0.03f, 0.03f, 0.03f, 1.0f,
        0.1f, 0.1f, 0.1f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f };
    /**
     * Used for shots, ricochets, explosions, the shotgun blast, rocket fire, the bomb, and the
     * lamp bulbs and glows.
     */
    public static Material fullbright_material = null;
    /**
     * The only array whose first three groups are all 1.0; its fourth group is zero.
     */
    static float[] fullbright_mat =
    {        1.0f, 1.0f, 1.0f, 1.0f,
        1.0f, 1.0f, 1.0f, 1.0f,
        1.0f, 1.0f, 1.0f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f };
    /**
     * Used by the hero, every zombie type, all gib meshes, the zombie4 damage stages and the
     * flower.
     */
    public static Material entity_material = null;
    static float[] entity_mat =
    { 0.02f, 0.02f, 0.02f, 1.0f,
        0.12f, 0.12f, 0.12f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f };
    public static Material dark_entity_material = null;
    /**
     * Exactly half of entity_mat in the first two groups: 0.01 against 0.02, and 0.06 against
     * 0.12.
     */
    static float[] dark_entity_mat =
    {        0.01f, 0.01f, 0.01f, 1.0f,
        0.06f, 0.06f, 0.06f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f };
    /**
     * Only switch_mesh is loaded with this material.
     */
    public static Material light_material = null;
    /**
     * The only array with a non-zero fourth group, all 1.0; its third group is 0.6 and its first
     * two are 0.02.
     */
    static float[] light_mat =
    { 0.02f, 0.02f, 0.02f, 1.0f,
        0.02f, 0.02f, 0.02f, 1.0f,
        0.6f, 0.6f, 0.6f, 1.0f,
        1.0f, 1.0f, 1.0f, 1.0f };

    /**
     * Every mesh field below is assigned by init(); svw_mesh through sround_mesh, except
     * top2_mesh, are also reassigned by load_act.
     */
    public static ModelMesh svw_mesh = null;
    public static ModelMesh shw_mesh = null;
    public static ModelMesh mvw_mesh = null;
    public static ModelMesh mhw_mesh = null;
    public static ModelMesh corner_mesh = null;
    public static ModelMesh box_mesh = null;
    /**
     * Loaded from spawn.md2, and top2_mesh from spawn2.md2, not from a file named after the field.
     */
    public static ModelMesh top_mesh = null;
    public static ModelMesh top2_mesh = null;
    public static ModelMesh round_mesh = null;
    public static ModelMesh sround_mesh = null;
    public static ModelMesh vgrinder_mesh = null;
    public static ModelMesh hgrinder_mesh = null;
    public static ModelMesh dart_blade_mesh = null;
    public static ModelMesh hero_gib1_mesh = null;
    public static ModelMesh hero_gib2_mesh = null;
    public static ModelMesh hero_gib3_mesh = null;
    public static ModelMesh hero_gib4_mesh = null;
    public static ModelMesh zombie_gib1_mesh = null;
    public static ModelMesh zombie_gib2_mesh = null;
    public static ModelMesh zombie_gib3_mesh = null;
    public static ModelMesh zombie_gib4_mesh = null;
    public static ModelMesh zombie2_gib1_mesh = null;
    public static ModelMesh zombie2_gib2_mesh = null;
    public static ModelMesh zombie2_gib3_mesh = null;
    public static ModelMesh zombie3_gib1_mesh = null;
    public static ModelMesh zombie3_gib2_mesh = null;
    public static ModelMesh zombie3_gib3_mesh = null;
    public static ModelMesh zombie3_gib4_mesh = null;
    public static ModelMesh zombie4_gib1_mesh = null;
    public static ModelMesh zombie4_gib2_mesh = null;
    public static ModelMesh zombie4_gib3_mesh = null;
    public static ModelMesh spawn_gib1_mesh = null;
    public static ModelMesh spawn_gib2_mesh = null;
    public static ModelMesh spawn_gib3_mesh = null;
    public static ModelMesh spikes_mesh = null;
    public static ModelMesh hbars_mesh = null;
    public static ModelMesh vbars_mesh = null;
    public static ModelMesh blade_mesh = null;
    public static ModelMesh blade_post_mesh = null;
    public static ModelMesh shooter_mesh = null;
    public static ModelMesh zombie_mesh = null;
    public static ModelMesh zombie2_mesh = null;
    public static ModelMesh zombie3_mesh = null;
    public static ModelMesh zombie4_mesh = null;
    /**
     * Thirteen meshes allocated in init; index i holds zombie4_(i+1).md2, so index 0 is
     * zombie4_1.md2 and index 12 is zombie4_13.md2.
     */
    public static ModelMesh[] zombie4_damage_mesh = null;
    public static ModelMesh hero_mesh = null;
    public static ModelMesh flower_mesh = null;
    public static ModelMesh exit_mesh = null;
    /**
     * Loaded from mgun.md2; shotgun_mesh likewise comes from sgun.md2.
     */
    public static ModelMesh machinegun_mesh = null;
    public static ModelMesh shotgun_mesh = null;
    public static ModelMesh rocket_mesh = null;
    public static ModelMesh rocket_fire_mesh = null;
    public static ModelMesh gate_mesh = null;
    public static ModelMesh vgate_mesh = null;
    public static ModelMesh switch_mesh = null;
    public static ModelMesh launcher_mesh = null;
    public static ModelMesh bomb_mesh = null;
    public static ModelMesh richochet_mesh = null;

    public static ModelMesh shot_mesh = null;
    public static ModelMesh boom_mesh = null;
    public static ModelMesh sgblast_mesh = null;
    public static ModelMesh lamp_mesh = null;
    /**
     * Loaded from lampbulbgreen.md2; lampballred_mesh likewise comes from lampbulbred.md2.
     */
    public static ModelMesh lampballgreen_mesh = null;
    public static ModelMesh lampglowgreen_mesh = null;
    public static ModelMesh lampballred_mesh = null;
    public static ModelMesh lampglowred_mesh = null;

    /**
     * Materials are built only while their field is null, so a repeat call keeps the same Material
     * instances, but every mesh is loaded afresh and replaces the previous object; anything still
     * holding an old mesh keeps the old one. Materials come first so each load_model call below is
     * handed a non-null Material.
     */
    public static void init()
    {
        // set up materials
        if( object_material == null )
        {
            object_material = new Material();
            object_material.load( object_mat );
        }
        if( map_material == null )
        {
            map_material = new Material();
            map_material.load( map_mat );
        }
        if( dark_map_material == null )
        {
            dark_map_material = new Material();
            dark_map_material.load( dark_map_mat );
        }
        if( fullbright_material == null )
        {
            fullbright_material = new Material();
            fullbright_material.load( fullbright_mat );
        }
        if( entity_material == null )
        {
            entity_material = new Material();
            entity_material.load( entity_mat );
        }
        if( dark_entity_material == null )
        {
            dark_entity_material = new Material();
            dark_entity_material.load( dark_entity_mat );
        }
        if( light_material == null )
        {
            light_material = new Material();
            light_material.load( light_mat );
        }

        // create models
        svw_mesh = load_model( "svw.md2", map_material );
        shw_mesh = load_model( "shw.md2", map_material );
        mvw_mesh = load_model( "mvw.md2", map_material );
        mhw_mesh = load_model( "mhw.md2", map_material );
        corner_mesh = load_model( "corner.md2", map_material );
        box_mesh = load_model( "box.md2", map_material );
        // top_mesh and top2_mesh come from spawn.md2 and spawn2.md2; load_act reloads top_mesh
        // from spawn.md2 in every act but never touches top2_mesh.
        top_mesh = load_model( "spawn.md2", map_material );
        top2_mesh = load_model( "spawn2.md2", map_material );
        round_mesh = load_model( "round.md2", map_material );
        sround_mesh = load_model( "sround.md2", map_material );
        vgrinder_mesh = load_model( "vgrinder.md2", map_material );
        hgrinder_mesh = load_model( "hgrinder.md2", map_material );
        gate_mesh = load_model( "gate.md2", map_material );
        vgate_mesh = load_model( "vgate.md2", map_material );
        // The switch is the one mesh given light_material.
        switch_mesh = load_model( "switch.md2", light_material );
        dart_blade_mesh = load_model( "sblade.md2", object_material );
        hero_gib1_mesh = load_model( "hero_gib1.md2", entity_material );
        hero_gib2_mesh = load_model( "hero_gib2.md2", entity_material );
        hero_gib3_mesh = load_model( "hero_gib3.md2", entity_material );
        hero_gib4_mesh = load_model( "hero_gib4.md2", entity_material );
        flower_mesh = load_model( "flower.md2", entity_material );
        richochet_mesh = load_model( "richochet.md2", fullbright_material );
        shot_mesh = load_model( "shot2.md2", fullbright_material );
        boom_mesh = load_model( "boom.md2", fullbright_material );
        sgblast_mesh = load_model( "sgblast.md2", fullbright_material );
        zombie_gib1_mesh = load_model( "zombie_gib1.md2", entity_material );
        zombie_gib2_mesh = load_model( "zombie_gib2.md2", entity_material );
        zombie_gib3_mesh = load_model( "zombie_gib3.md2", entity_material );
        zombie_gib4_mesh = load_model( "zombie_gib4.md2", entity_material );
        zombie2_gib1_mesh = load_model( "zombie2_gib1.md2", entity_material );
        zombie2_gib2_mesh = load_model( "zombie2_gib2.md2", entity_material );
        zombie2_gib3_mesh = load_model( "zombie2_gib3.md2", entity_material );
        zombie3_gib1_mesh = load_model( "zombie3_gib1.md2", entity_material );
        zombie3_gib2_mesh = load_model( "zombie3_gib2.md2", entity_material );
        zombie3_gib3_mesh = load_model( "zombie3_gib3.md2", entity_material );
        zombie3_gib4_mesh = load_model( "zombie3_gib4.md2", entity_material );
        zombie4_gib1_mesh = load_model( "zombie4_gib1.md2", entity_material );
        zombie4_gib2_mesh = load_model( "zombie4_gib2.md2", entity_material );
        zombie4_gib3_mesh = load_model( "zombie4_gib3.md2", entity_material );
        zombie_mesh = load_model( "zombie.md2", entity_material );
        zombie2_mesh = load_model( "zombie2.md2", entity_material );
        zombie3_mesh = load_model( "zombie3.md2", entity_material );
        zombie4_mesh = load_model( "zombie4.md2", entity_material );
        spawn_gib1_mesh = load_model( "spawn_gib1.md2", entity_material );
        spawn_gib2_mesh = load_model( "spawn_gib2.md2", entity_material );
        spawn_gib3_mesh = load_model( "spawn_gib3.md2", entity_material );
        // A new array is allocated on every init call, sized for the thirteen loads that follow.
        zombie4_damage_mesh = new ModelMesh[13];
        zombie4_damage_mesh[0] = load_model( "zombie4_1.md2", entity_material );
        zombie4_damage_mesh[1] = load_model( "zombie4_2.md2", entity_material );
        zombie4_damage_mesh[2] = load_model( "zombie4_3.md2", entity_material );
        zombie4_damage_mesh[3] = load_model( "zombie4_4.md2", entity_material );
        zombie4_damage_mesh[4] = load_model( "zombie4_5.md2", entity_material );
        zombie4_damage_mesh[5] = load_model( "zombie4_6.md2", entity_material );
        zombie4_damage_mesh[6] = load_model( "zombie4_7.md2", entity_material );
        zombie4_damage_mesh[7] = load_model( "zombie4_8.md2", entity_material );
        zombie4_damage_mesh[8] = load_model( "zombie4_9.md2", entity_material );
        zombie4_damage_mesh[9] = load_model( "zombie4_10.md2", entity_material );
        zombie4_damage_mesh[10] = load_model( "zombie4_11.md2", entity_material );
        zombie4_damage_mesh[11] = load_model( "zombie4_12.md2", entity_material );
        zombie4_damage_mesh[12] = load_model( "zombie4_13.md2", entity_material );
        hero_mesh = load_model( "hero.md2", entity_material );
        exit_mesh = load_model( "exit.md2", map_material );
        machinegun_mesh = load_model( "mgun.md2", object_material );
        shotgun_mesh = load_model( "sgun.md2", object_material );
        rocket_mesh = load_model( "rocket.md2", object_material );
        rocket_fire_mesh = load_model( "rocketfire.md2", fullbright_material );
        launcher_mesh = load_model( "launcher.md2", object_material );
        bomb_mesh = load_model( "bomb.md2", fullbright_material );
        spikes_mesh = load_model( "spikes.md2", object_material );
        hbars_mesh = load_model( "hbars.md2", object_material );
        vbars_mesh = load_model( "vbars.md2", object_material );
        blade_mesh = load_model( "blade2.md2", object_material );
        blade_post_mesh = load_model( "blade_post.md2", object_material );
        shooter_mesh = load_model( "shooterbase.md2", object_material );
        lamp_mesh = load_model( "lampbase.md2", object_material );
        lampballgreen_mesh = load_model( "lampbulbgreen.md2", fullbright_material );
        lampglowgreen_mesh = load_model( "lampglowgreen.md2", fullbright_material );
        lampballred_mesh = load_model( "lampbulbred.md2", fullbright_material );
        lampglowred_mesh = load_model( "lampglowred.md2", fullbright_material );
    }

    /**
     * Reloads the map pieces for act 1, 2 or 3; any other value changes nothing. Act 1 reloads the
     * same unprefixed files init uses, while acts 2 and 3 use a2_ and a3_ versions of the walls,
     * corner, round and sround pieces. box_mesh and top_mesh always reload box.md2 and spawn.md2,
     * and the grinders, gates, top2_mesh and exit_mesh stay as init set them. It reads
     * map_material, so init must have run first.
     */
    static public void load_act( int act )
    {
        // Going from act 3 back to act 1, for example, restores svw.md2 and the other unprefixed
        // pieces.
        if( act == 1 )
        {
            // create models
            svw_mesh = load_model( "svw.md2", map_material );
            shw_mesh = load_model( "shw.md2", map_material );
            mvw_mesh = load_model( "mvw.md2", map_material );
            mhw_mesh = load_model( "mhw.md2", map_material );
            corner_mesh = load_model( "corner.md2", map_material );
            box_mesh = load_model( "box.md2", map_material );
            top_mesh = load_model( "spawn.md2", map_material );
            round_mesh = load_model( "round.md2", map_material );
            sround_mesh = load_model( "sround.md2", map_material );
        }
        else if( act == 2 )
        {
            // create models
            svw_mesh = load_model( "a2_svw.md2", map_material );
            shw_mesh = load_model( "a2_shw.md2", map_material );
            mvw_mesh = load_model( "a2_mvw.md2", map_material );
            mhw_mesh = load_model( "a2_mhw.md2", map_material );
            corner_mesh = load_model( "a2_corner.md2", map_material );
            // box.md2 and spawn.md2 are the same in every act but are still reloaded, giving new
            // mesh objects.
            box_mesh = load_model( "box.md2", map_material );
            top_mesh = load_model( "spawn.md2", map_material );
            round_mesh = load_model( "a2_round.md2", map_material );
            sround_mesh = load_model( "a2_sround.md2", map_material );
        }
        else if( act == 3 )
        {
            // create models
            svw_mesh = load_model( "a3_svw.md2", map_material );
            shw_mesh = load_model( "a3_shw.md2", map_material );
            mvw_mesh = load_model( "a3_mvw.md2", map_material );
            mhw_mesh = load_model( "a3_mhw.md2", map_material );
            corner_mesh = load_model( "a3_corner.md2", map_material );
            box_mesh = load_model( "box.md2", map_material );
            top_mesh = load_model( "spawn.md2", map_material );
            round_mesh = load_model( "a3_round.md2", map_material );
            sround_mesh = load_model( "a3_sround.md2", map_material );
        }
    }

    /**
     * Returns a new ModelMesh for the named asset, parsed by load_from_stream and then given the
     * material. If opening or parsing throws IOException, as for a missing asset or data cut
     * short, the error is printed, setMaterial is skipped, and the partly filled mesh is still
     * returned.
     */
    static public ModelMesh load_model( String file, Material material )
    {
        ModelMesh mdl = new ModelMesh();

        // MyRenderer.context must already be set; a null context here throws outside the try
        // block.
        AssetManager am = MyRenderer.context.getAssets();

        InputStream ins;
        try {
            // file is a path under the assets folder, for example "zombie4_13.md2".
            ins = am.open(file);
            mdl.load_from_stream( ins );
            ins.close();
            // Must follow load_from_stream, because ModelMesh.setMaterial loops over frames, which
            // exists only once the model has been read.
            mdl.setMaterial( material );
        }
        catch( IOException iox )
        {
            System.out.println("Problem reading file - " + iox );
        }

        // Returned even after a failure, so callers get a mesh object rather than null.
        return mdl;
    }
}

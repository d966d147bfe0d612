/*
 * Checks swept collision of a moving ball against a box brush, a dart rebounding off a level wall,
 * and loading an MD2 model file. roll adds the box to the grid, puts the ball at x 0 heading +x at
 * speed 1, and asks collide how far the ball can travel within 3 units. The expected distances
 * follow from the box spanning x 1.5 to 2.5 and y -0.5 to 0.5, and from the ball's radius of 0.13.
 */
package com.daltanor.app.therollingdead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
	ObjectGrid brushes = new ObjectGrid();
	MapBoxObject box = new MapBoxObject(2, 0, 0); // x 1.5..2.5, y -0.5..0.5
	Object_Hero ball = new Object_Hero(0.13f);

	float roll(float y) {
		// distribute runs after adding the box and before collide, which is the order the grid is
		// used in here.
		brushes.add(box);
		brushes.distribute();
		ball.position.Set(0, y, 0);
		ball.direction.Set(1, 0, 0);
		ball.velocity = 1;
		return brushes.collide(ball, 3);
	}

	@Test
	public void ballRollingIntoAWallFaceStopsAtContactAndBouncesBack() {
		// The ball's front reaches the face at x 1.5 when its centre is at 1.5 - 0.13 = 1.37.
		assertEquals(1.5f - 0.13f, roll(0), 1e-4);
		assertSame(box, ball.other);
		// a sweep that ends inside the wall's first cell
		ball.position.Set(1.3f, 0.1f, 0);
		// From x 1.3 the face is 0.2 away, so contact comes after 0.2 - 0.13 = 0.07 of the 0.1
		// sweep.
		assertEquals(0.07f, brushes.collide(ball, 0.1f, 0), 1e-4);
		// touch reverses the ball's x direction and drops its speed from 1 to 0.8.
		box.touch(ball);
		assertEquals(-1, ball.direction.x, 1e-4);
		assertEquals(0.8f, ball.velocity, 1e-4);
	}

	@Test
	public void ballPassingBesideTheWallsEndIsNotStoppedButOneClippingTheEdgeIs() {
		// At y 0.7 the ball's lowest point, 0.57, clears the box top at 0.5, so the whole 3 units
		// come back.
		assertEquals(3, roll(0.7f), 0);
		// 0.05 off the edge line: contact 0.12 short of the face, on the edge's normal
		ball.other = null;
		// At y 0.55 the centre is 0.05 above the edge line, and sqrt(0.13² - 0.05²) = 0.12, so the
		// ball meets the corner 0.12 short of the face. The normal's x is then -0.12/0.13.
		assertEquals(1.5f - 0.12f, roll(0.55f), 1e-4);
		assertSame(box, ball.other);
		assertEquals(false, box.plane_collide);
		assertEquals(-0.12f / 0.13f, box.collide_normal.x, 1e-3);
	}

	@Test
	public void dartReboundsOffAWallAndFliesOn() {
		Game game = new Game();
		// A loaded level gives the dart real walls to hit.
		game.app.renderer.start_level("map1-3.xml");
		// the arena's right wall faces the dart at x 4
		DartShrat dart = new DartShrat(1, 0, 2, 1, 0.05f);
		dart.position.Set(3.5f, 0.5f, 0);
		dart.act(0.5f);
		dart.act(0.1f);
		assertEquals(-1, dart.direction.x, 1e-4);
		assertEquals(3.95f - 0.55f - 0.2f, dart.position.x, 0.01f);
		assertEquals(false, dart.done);
	}

	@Test
	public void placeholderModelLoadsWithTheFramesAndTrianglesItsFileHolds() throws Exception {
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(Paths.get("src/main/assets/flower.md2")))
			.order(ByteOrder.LITTLE_ENDIAN);
		ModelMesh mesh = new ModelMesh();
		mesh.load_from_stream(new FileInputStream("src/main/assets/flower.md2"));
		// The little-endian header ints at offsets 40 and 32 are the MD2 frame and triangle
		// counts, and each triangle contributes three indices.
		assertEquals(header.getInt(40), mesh.frames.length);
		assertEquals(3 * header.getInt(32), mesh.numOfIndices);
		assertEquals(120, mesh.frames.length);

		// A file cut to 1000 bytes must throw EOFException rather than load partway.
		byte[] cut = Arrays.copyOf(Files.readAllBytes(Paths.get("src/main/assets/flower.md2")), 1000);
		assertThrows(EOFException.class, () -> new ModelMesh().load_from_stream(new ByteArrayInputStream(cut)));
	}
}

// Stand-in for the GL device: a GL10 that draws nothing. It hands out texture names from
// glGenTextures, keeps those not yet deleted, and accepts every other call; while recording it
// keeps each quad drawn with glDrawArrays (its first corner, texture coordinate and bound
// texture) for checks.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class GLStandIn implements InvocationHandler {
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	public boolean recording = false;
	/** x, y, u, v of the first corner, then the texture name, for each quad drawn. */
	public final List<float[]> quads = new ArrayList<float[]>();
	/** Texture names generated and not deleted. */
	public final Set<Integer> live = new HashSet<Integer>();

	private int next_texture = 1;
	private int bound = 0;
	private FloatBuffer vertices, tvertices;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
			case "glGenTextures":
				int[] names = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					names[(Integer) args[2] + i] = next_texture;
					live.add(next_texture++);
				}
				break;
			case "glDeleteTextures":
				for (int i = 0; i < (Integer) args[0]; i++) {
					live.remove(((int[]) args[1])[(Integer) args[2] + i]);
				}
				break;
			case "glBindTexture":
				bound = (Integer) args[1];
				break;
			case "glVertexPointer":
				vertices = args[3] instanceof FloatBuffer ? (FloatBuffer) args[3] : null;
				break;
			case "glTexCoordPointer":
				tvertices = args[3] instanceof FloatBuffer ? (FloatBuffer) args[3] : null;
				break;
			case "glDrawArrays":
				if (recording && vertices != null && tvertices != null) {
					quads.add(new float[] { vertices.get(0), vertices.get(1), tvertices.get(0), tvertices.get(1), bound });
				}
				break;
			default:
				break;
		}
		Class<?> r = method.getReturnType();
		if (r == boolean.class) return false;
		if (r == int.class) return 0;
		if (r == void.class || !r.isPrimitive()) return null;
		return 0;
	}
}

/*
 * Batches world-space lines and quads per layer into growable arrays, storing each vertex relative
 * to the camera passed at construction so that floats stay precise near the viewer. The drawing
 * methods all reduce to vertex, appending to the Buf picked by the layer's ordinal. flush then
 * walks the layers in enum order and writes each non-empty one through the pose matrix. Line
 * layers get their direction as the vertex normal, and fill layers get position and colour only.
 */
package net.quarovo.apexintegration.modules.claims;

import java.util.Arrays;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

/**
 * World-space line/quad batcher: geometry accumulates per layer into plain
 * arrays in camera-relative coordinates, then is written to the render-type
 * buffers in a single flush.
 */
public final class Painter {

	/**
	 * verts is the number of vertices per primitive: 2 sends a layer down the line path in flush,
	 * and 4 sends it down the plain per-vertex path.
	 */
	public enum Layer {
		FILL(ClaimRenderTypes.FILL, 4),
		LINE(ClaimRenderTypes.LINES, 2),
		LINE_XRAY(ClaimRenderTypes.LINES_XRAY, 2),
		TOP_FILL(ClaimRenderTypes.FILL_XRAY, 4),
		TOP_LINE(ClaimRenderTypes.LINES_XRAY, 2);

		final class_1921 type;
		final int verts;

		Layer(class_1921 type, int verts) {
			this.type = type;
			this.verts = verts;
		}
	}

	private static final class Buf {

		/**
		 * pos holds three floats per vertex, so vertex capacity is color.length. Both arrays
		 * double together when full, so the 1025th vertex grows them to room for 2048.
		 */
		float[] pos = new float[3 * 1024];
		int[] color = new int[1024];
		int count;

		void add(float x, float y, float z, int argb) {
			if (count == color.length) {
				pos = Arrays.copyOf(pos, pos.length * 2);
				color = Arrays.copyOf(color, color.length * 2);
			}
			pos[count * 3] = x;
			pos[count * 3 + 1] = y;
			pos[count * 3 + 2] = z;
			color[count++] = argb;
		}
	}

	private final Buf[] bufs;
	private final double camX;
	private final double camY;
	private final double camZ;

	public Painter(class_243 camera) {
		// One Buf per Layer, indexed by ordinal, which is how vertex and flush find a layer's
		// data.
		bufs = new Buf[Layer.values().length];
		camX = camera.field_1352;
		camY = camera.field_1351;
		camZ = camera.field_1350;
		for (int i = 0; i < bufs.length; i++) {
			bufs[i] = new Buf();
		}
	}

	public static int argb(int rgb, float alpha) {
		// Alpha is scaled to 0..255 and clamped before moving into the top byte, while rgb keeps
		// only its low 24 bits. For example, 0.5 gives 127 (0x7F), and 1.5 gives 382, which is
		// clamped to 255.
		return class_3532.method_15340((int) (alpha * 255.0f), 0, 255) << 24 | rgb & 0xFFFFFF;
	}

	private void vertex(Layer layer, double x, double y, double z, int argb) {
		// The camera offset is subtracted in double before narrowing, so large world coordinates
		// lose no precision.
		bufs[layer.ordinal()].add((float) (x - camX), (float) (y - camY), (float) (z - camZ), argb);
	}

	public void line(Layer layer, double x1, double y1, double z1, double x2, double y2, double z2, int argb) {
		vertex(layer, x1, y1, z1, argb);
		vertex(layer, x2, y2, z2, argb);
	}

	public void line(Layer layer, class_243 a, class_243 b, int argb) {
		line(layer, a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350, argb);
	}

	/** Quad with one color per corner, corners ordered around the perimeter. */
	public void quad(Layer layer, class_243 a, class_243 b, class_243 c, class_243 d, int ca, int cb, int cc, int cd) {
		// Fill layers emit the four corners as consecutive vertices, so the perimeter order here
		// decides the quad's shape.
		vertex(layer, a.field_1352, a.field_1351, a.field_1350, ca);
		vertex(layer, b.field_1352, b.field_1351, b.field_1350, cb);
		vertex(layer, c.field_1352, c.field_1351, c.field_1350, cc);
		vertex(layer, d.field_1352, d.field_1351, d.field_1350, cd);
	}

	public void quad(Layer layer, class_243 a, class_243 b, class_243 c, class_243 d, int argb) {
		quad(layer, a, b, c, d, argb, argb, argb, argb);
	}

	/**
	 * Wall spanning the segment (x1,z1)-(x2,z2), rising {@code height} above
	 * y1 and y2 at each end, faded from {@code alpha} at the bottom to
	 * transparent at the top.
	 */
	public void wall(double x1, double z1, double x2, double z2, double y1, double y2, double height,
						 int rgb, float alpha) {
		// The corners run bottom-start, bottom-end, top-end, top-start, so the opaque bottom
		// colour fades into the transparent top across the quad.
		int bottom = argb(rgb, alpha);
		int top = argb(rgb, 0.0f);
		quad(Layer.FILL,
				new class_243(x1, y1, z1), new class_243(x2, y2, z2),
				new class_243(x2, y2 + height, z2), new class_243(x1, y1 + height, z1),
				bottom, bottom, top, top);
	}

	public void boxLines(Layer layer, double x1, double y1, double z1, double x2, double y2, double z2, int argb) {
		// The first four edges ring the bottom at y1, the next four ring the top at y2, and the
		// last four join them vertically.
		line(layer, x1, y1, z1, x2, y1, z1, argb);
		line(layer, x2, y1, z1, x2, y1, z2, argb);
		line(layer, x2, y1, z2, x1, y1, z2, argb);
		line(layer, x1, y1, z2, x1, y1, z1, argb);
		line(layer, x1, y2, z1, x2, y2, z1, argb);
		line(layer, x2, y2, z1, x2, y2, z2, argb);
		line(layer, x2, y2, z2, x1, y2, z2, argb);
		line(layer, x1, y2, z2, x1, y2, z1, argb);
		line(layer, x1, y1, z1, x1, y2, z1, argb);
		line(layer, x2, y1, z1, x2, y2, z1, argb);
		line(layer, x2, y1, z2, x2, y2, z2, argb);
		line(layer, x1, y1, z2, x1, y2, z2, argb);
	}

	public void boxFill(Layer layer, double x1, double y1, double z1, double x2, double y2, double z2, int argb) {
		class_243 a = new class_243(x1, y1, z1), b = new class_243(x2, y1, z1), c = new class_243(x2, y1, z2), d = new class_243(x1, y1, z2);
		class_243 e = new class_243(x1, y2, z1), f = new class_243(x2, y2, z1), g = new class_243(x2, y2, z2), h = new class_243(x1, y2, z2);
		quad(layer, a, b, c, d, argb);
		// The top face lists its corners e, h, g, f, turning the opposite way from the bottom
		// face's a, b, c, d.
		quad(layer, e, h, g, f, argb);
		quad(layer, a, e, f, b, argb);
		quad(layer, d, c, g, h, argb);
		quad(layer, a, d, h, e, argb);
		quad(layer, b, f, g, c, argb);
	}

	public void flush(class_4587.class_4665 pose, class_4597 buffers) {
		Matrix4f matrix = pose.method_23761();
		for (Layer layer : Layer.values()) {
			Buf buf = bufs[layer.ordinal()];
			if (buf.count == 0) {
				continue;
			}
			class_4588 out = buffers.getBuffer(layer.type);
			float[] p = buf.pos;
			if (layer.verts == 2) {
				// Vertices are read as pairs (i, i+1), and the i + 1 < count test drops an
				// unpaired last vertex.
				for (int i = 0; i + 1 < buf.count; i += 2) {
					float dx = p[(i + 1) * 3] - p[i * 3];
					float dy = p[(i + 1) * 3 + 1] - p[i * 3 + 1];
					float dz = p[(i + 1) * 3 + 2] - p[i * 3 + 2];
					// The normal is the unit direction. For a segment from (0,0,0) to (3,4,0), the
					// length is 5 and the normal is (0.6, 0.8, 0).
					float length = class_3532.method_15355(dx * dx + dy * dy + dz * dz);
					// degenerate segments have no direction for the line normal
					if (length < 1.0e-4f) {
						continue;
					}
					for (int v = i; v <= i + 1; v++) {
						out.method_22918(matrix, p[v * 3], p[v * 3 + 1], p[v * 3 + 2])
								.method_39415(buf.color[v])
								.method_60831(pose, dx / length, dy / length, dz / length);
					}
				}
			} else {
				for (int v = 0; v < buf.count; v++) {
					out.method_22918(matrix, p[v * 3], p[v * 3 + 1], p[v * 3 + 2]).method_39415(buf.color[v]);
				}
			}
			// Drawing each layer as soon as it is written keeps the enum order as the draw order
			// when the buffer source is an immediate one.
			if (buffers instanceof class_4597.class_4598 source) {
				source.method_22994(layer.type);
			}
		}
	}
}

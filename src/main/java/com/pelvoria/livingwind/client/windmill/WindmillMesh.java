package com.pelvoria.livingwind.client.windmill;

/**
 * Windmill head geometry read by WindmillRenderer.draw: each quad is 32 floats, four vertices of
 * x, y, z in 1/16 block, then u, v and the face normal. Every part is a plain box; each box face
 * shows its whole texture. The rotor parts are centred on the hub pivot (4, 19.5, 8), about whose
 * X axis the renderer turns them; the head sits on the post top and its tail points to +X.
 */
final class WindmillMesh {
    /** Housing on the post top, and the tail vane behind it. */
    static final float[][] HEAD = join(box(5, 17, 6, 13, 22, 10), box(13, 18, 7.5F, 21, 23, 8.5F));
    static final float[][] ROTOR_HUB = box(2, 18, 6.5F, 6, 21, 9.5F);
    /** The wheel disc, 16 across, just behind the blades. */
    static final float[][] ROTOR_WHEEL = box(3.5F, 11.5F, 0, 4.5F, 27.5F, 16);
    /** Two crossed blades, 18 long, in front of the wheel. */
    static final float[][] ROTOR_BLADES = join(box(2.5F, 10.5F, 7.5F, 3.5F, 28.5F, 8.5F), box(2.5F, 19, -1, 3.5F, 20, 17));

    private WindmillMesh() {
    }

    /** The six outward faces of a box, each wound counter-clockwise seen from outside. */
    private static float[][] box(float x0, float y0, float z0, float x1, float y1, float z1) {
        return new float[][]{
                quad(x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0),
                quad(x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0),
                quad(x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0),
                quad(x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0),
                quad(x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1),
                quad(x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1)};
    }

    /** Corners a, b, c, d get UVs (0,1), (1,1), (1,0), (0,0). */
    private static float[] quad(float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz,
                                float dx, float dy, float dz, float nx, float ny, float nz) {
        return new float[]{
                ax, ay, az, 0, 1, nx, ny, nz,
                bx, by, bz, 1, 1, nx, ny, nz,
                cx, cy, cz, 1, 0, nx, ny, nz,
                dx, dy, dz, 0, 0, nx, ny, nz};
    }

    private static float[][] join(float[][] first, float[][] second) {
        float[][] all = new float[first.length + second.length][];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}

// Stands in for RenderScript's 3D LUT intrinsic (android.renderscript.ScriptIntrinsic3DLUT), whose native kernel
// does nothing under Robolectric: a Robolectric shadow doing its trilinear lookup of each input cell in the LUT.
package com.ixviren.hujicam.shadows;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScriptIntrinsic3DLUT.class)
public class ShadowScriptIntrinsic3DLUT {
    private Allocation lut;

    @Implementation
    protected void setLUT(Allocation lut) {
        // The table is stored without the real setLUT's checks that it is 3D with U8_4 cells.
        this.lut = lut;
    }

    @Implementation
    protected void forEach(Allocation ain, Allocation aout) {
        Type t = lut.getType();
        int nx = t.getX(), ny = t.getY(), nz = t.getZ();
        int[] table = new int[nx * ny * nz], cells = new int[ain.getType().getCount()];
        lut.copyTo(table);
        ain.copyTo(cells);
        for (int i = 0; i < cells.length; i++) {
            int c = cells[i];
            float fx = (c & 0xff) * (nx - 1) / 255f, fy = (c >> 8 & 0xff) * (ny - 1) / 255f, fz = (c >> 16 & 0xff) * (nz - 1) / 255f;
            int x = (int) fx, y = (int) fy, z = (int) fz;
            int out = c & 0xff000000;
            for (int shift = 0; shift < 24; shift += 8) {
                float v = 0;
                for (int k = 0; k < 8; k++) {
                    int ix = (k & 1) == 0 ? x : Math.min(x + 1, nx - 1);
                    int iy = (k & 2) == 0 ? y : Math.min(y + 1, ny - 1);
                    int iz = (k & 4) == 0 ? z : Math.min(z + 1, nz - 1);
                    float w = ((k & 1) == 0 ? 1 - fx + x : fx - x) * ((k & 2) == 0 ? 1 - fy + y : fy - y)
                            * ((k & 4) == 0 ? 1 - fz + z : fz - z);
                    v += w * (table[ix + nx * (iy + ny * iz)] >> shift & 0xff);
                }
                out |= Math.round(v) << shift;
            }
            cells[i] = out;
        }
        aout.copyFromUnchecked(cells);
    }
}

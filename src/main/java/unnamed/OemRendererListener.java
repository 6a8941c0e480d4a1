package unnamed;

import android.view.SurfaceHolder;

/**
 * Told by OemRenderer when its surface appears, changes or goes away (a null holder) and when its
 * size changes.
 */
public interface OemRendererListener {
    /**
     * Implementations must accept a null holder, which means the surface has gone away.
     */
    void onSurfaceHolderChanged(SurfaceHolder holder);

    void onSurfaceSizeChanged(int width, int height);
}

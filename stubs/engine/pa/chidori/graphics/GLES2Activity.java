/*
 * Stand-in for the game engine's GLES2Activity (the engine is native and not in this repo):
 * a plain Activity holding the SurfaceView that the game draws on. It renders nothing.
 */
package pa.chidori.graphics;

import android.app.Activity;
import android.view.SurfaceView;

public class GLES2Activity extends Activity {
  protected SurfaceView view3d;
}

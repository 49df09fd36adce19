// Stand-in for the game's EGL set-up of the native renderer: there is no GL here, so it keeps
// its settings and draws nothing; no texture compression is found.
package dfc.core.niocore.egl;

import android.view.SurfaceHolder;

public class GlRenderer {
	public enum TextureType { TextureNone, TexturePvrtc, TextureAtitc }

	private boolean multisampling;
	private SurfaceHolder surfaceHolder;

	public void setMultisampling(boolean multisampling) {
		this.multisampling = multisampling;
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public void init() {
	}

	public static TextureType getTextureType() {
		return TextureType.TextureNone;
	}
}

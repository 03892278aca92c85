/*
 * Compiles three fragment shaders against one shared vertex shader that passes colour and texture
 * coordinates straight through. Each fragment is prefixed with HEAD, which declares the varyings
 * and u_texture it reads. Because the fields are static initialisers, compiling happens when the
 * class is first used, and that needs a current GL context on that thread.
 */
package unnamed;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * The batch shaders CanvasRenderer switches to: brightness/contrast, hue rotation (radians) and a
 * black outline around the glyphs of the text drawn with it. One that does not compile stays null.
 */
class ShaderPrograms {
	/**
	 * The attribute and uniform names match the ones libGDX's SpriteBatch binds: a_position,
	 * a_color, a_texCoord0 and u_projTrans.
	 */
	private static final String VERTEX = "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\n"
			+ "uniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n"
			+ "void main() {\n v_color = a_color;\n v_texCoords = a_texCoord0;\n gl_Position = u_projTrans * a_position;\n}\n";
	/**
	 * A default float precision is declared only under GL_ES, where fragment shaders need one.
	 */
	private static final String HEAD = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
			+ "varying vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\n";

	/**
	 * Each channel is stretched around 0.5 by contrast and then shifted by brightness, and alpha
	 * passes through. For example, a channel of 0.7 with contrast 2 and brightness 0.1 gives 0.2 *
	 * 2 + 0.5 + 0.1 = 1.0.
	 */
	static ShaderProgram brightnessShader = compile("uniform float contrast;\nuniform float brightness;\n"
			+ "void main() {\n vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
			+ " gl_FragColor = vec4((c.rgb - 0.5) * contrast + 0.5 + brightness, c.a);\n}\n");
	/**
	 * Converts the colour to YIQ, rotates the I/Q chroma vector by hue radians while keeping its
	 * length, and converts back; a hue of 0 leaves the colour unchanged apart from rounding.
	 */
	static ShaderProgram hueShader = compile("uniform float hue;\n"
			+ "void main() {\n vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
			+ " vec3 yiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312) * c.rgb;\n"
			+ " float h = atan(yiq.z, yiq.y) + hue;\n float chroma = length(yiq.yz);\n"
			+ " yiq.yz = vec2(chroma * cos(h), chroma * sin(h));\n"
			+ " gl_FragColor = vec4(mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703) * yiq, c.a);\n}\n");
	/**
	 * Takes the largest alpha of the texel and its four neighbours 1/256 of the texture away,
	 * which is one texel only on a 256 texel texture. The output is black, with that alpha times
	 * the vertex alpha.
	 */
	static ShaderProgram outlineShader = compile("void main() {\n float d = 1.0 / 256.0;\n"
			+ " float a = texture2D(u_texture, v_texCoords).a;\n"
			+ " a = max(a, texture2D(u_texture, v_texCoords + vec2(d, 0.0)).a);\n"
			+ " a = max(a, texture2D(u_texture, v_texCoords - vec2(d, 0.0)).a);\n"
			+ " a = max(a, texture2D(u_texture, v_texCoords + vec2(0.0, d)).a);\n"
			+ " a = max(a, texture2D(u_texture, v_texCoords - vec2(0.0, d)).a);\n"
			+ " gl_FragColor = vec4(0.0, 0.0, 0.0, a * v_color.a);\n}\n");

	private static ShaderProgram compile(String fragment) {
		ShaderProgram shader = new ShaderProgram(VERTEX, HEAD + fragment);
		// A program that fails to compile comes back as null, so every user must check the field
		// before binding it.
		return shader.isCompiled() ? shader : null;
	}
}

// Stand-in for the device's OpenGL ES: a GL10 that hands out fresh texture names, as a device does,
// and draws nothing for every other call.
package opengl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class DeviceGL implements InvocationHandler {

	private int lasttexture;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new DeviceGL());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getName().equals("glGenTextures")) { // (int n, int[] textures, int offset)
			int[] textures = (int[]) args[1];
			for (int t = 0; t < (Integer) args[0]; t++) {
				textures[(Integer) args[2] + t] = ++lasttexture;
			}
		}
		return null;
	}
}

/*
 * Stand-in for the GPU: an OpenGL ES 1 context (GL10) that draws nothing. Robolectric gives no GL
 * surface, so the start and the tests hand this to the renderer callbacks. glGenTextures hands out
 * distinct texture names, glGetString answers "", glGetError 0; every other call does nothing.
 */
package glstub;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class NullGL10
{
	/**
	 * One counter for all proxies, never reset; real GL numbers textures per context.
	 */
	private static int nextTextureName = 1;

	public static GL10 create()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					switch (method.getName())
					{
					case "glGenTextures":
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++)
							names[(Integer) args[2] + i] = nextTextureName++;
						return null;
					case "glGetString":
						return "";
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "NullGL10";
					default:
						Class<?> type = method.getReturnType();
						if (type == int.class)
							return 0;
						if (type == boolean.class)
							return false;
						return null;
					}
				});
	}
}

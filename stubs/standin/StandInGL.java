package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU, which these machines lack: a GL10 that hands out texture names from
 * glGenTextures and takes every other call without drawing.
 */
public class StandInGL {

	public static GL10 create() {
		InvocationHandler handler = new InvocationHandler() {
			private int next = 1;

			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("glGenTextures")) {
					int[] names = (int[]) args[1];
					int offset = (Integer) args[2];
					for (int i = 0; i < (Integer) args[0]; i++) names[offset + i] = next++;
				}
				Class<?> type = method.getReturnType();
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				return null;
			}
		};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, handler);
	}
}

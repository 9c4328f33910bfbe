/*
 * Client proxy that forwards three calls, translateName, writeAssembly and isValid, to a remote
 * object through RemoteProxy.invokeMethod. Each call packs its arguments into an Object array with
 * a parallel array of type codes. A one-element holder array, tagged RETURN plus its type,
 * receives the result that the method then returns. Instances either wrap an existing ObjRef or
 * pass encoded names, path settings and empty attribute arrays to the superclass constructor.
 * String constants go through decode before use.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.remoting.ObjRef;

public class AssemblyWriter extends RemoteProxy {

    public static final String __janetClassName = "";
    public static final String __janetAssemblyName = "";

	/**
	 * Wraps a reference to an already existing remote object.
	 */
	public AssemblyWriter(ObjRef _ref) throws RemoteException {
		super(_ref);
	}
	/**
	 * Passes two decoded names and empty attribute, reference and marshalled-reference arrays to
	 * the superclass.
	 */
	public AssemblyWriter() throws RemoteException {
		super(decode(""), decode(""),
		new int[] {
		},
		new Object[] {},
		new String[] {
		}
		);
	}
	/**
	 * Same as the no-argument form, but also forwards the class path, the user class path and the
	 * addGacClasspath flag.
	 */
	public AssemblyWriter(String classPath, String userClsPath, boolean addGacClasspath) throws RemoteException {
		super(decode(""), decode(""), classPath, userClsPath, addGacClasspath,
		new int[] {
		},
		new Object[] {},
		new String[] {
		}
		);
	}
	public String translateName(String className) throws RemoteException {
		// One-element holder whose slot matches the RETURN | STRING code; its first element is
		// what this method returns.
		String[] __arg1 = new String[1];
		super.invokeMethod(decode(""),
		new int[] {
		STRING, RETURN | STRING },
		new Object[] {
		className, __arg1 },
		new String[] {
		decode(""), decode("")
		});
		return __arg1[0];
	}
	public boolean writeAssembly(String path, String className, boolean isValueType) throws RemoteException {
		boolean[] __arg1 = new boolean[1];
		// The flag is boxed to fit the Object array, and the type codes list path, className, flag
		// and result slot in the same order as the values.
		super.invokeMethod(decode(""),
		new int[] {
		STRING, STRING, BOOLEAN, RETURN | BOOLEAN },
		new Object[] {
		path, className, new Boolean(isValueType), __arg1 },
		new String[] {
		decode(""), decode(""),
decode(""), decode("")
		});
		return __arg1[0];
	}
	public boolean isValid(String className) throws RemoteException {
		boolean[] __arg1 = new boolean[1];
		super.invokeMethod(decode(""),
		new int[] {
		STRING, RETURN | BOOLEAN },
		new Object[] {
		className, __arg1 },
		new String[] {
		decode(""), decode("")
		});
		return __arg1[0];
	}
    /**
     * Pass-through constructor for subclasses that supply their own names and attribute arrays.
     */
    protected AssemblyWriter(String interfaceNames, String baseClassNames, int[] writableAttributes, Object[] refs, String[] marshalledRefs) throws RemoteException {
		super(interfaceNames, baseClassNames, writableAttributes, refs, marshalledRefs);
    } 

    /**
     * Pass-through constructor for subclasses that also supply class path settings.
     */
    protected AssemblyWriter(String clsName, String ifcName, String classPath, String userClsPath, boolean addGacClasspath, int[] writableAttributes, Object[] refs, String[] marshalledRefs) throws RemoteException {
		super(clsName, ifcName, classPath, userClsPath, addGacClasspath, writableAttributes, refs, marshalledRefs);
    }

    // Reverses the repeating five-value XOR applied to the string constants.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            // The key depends on position modulo 5, so positions 0, 5 and 10 share a key; because
            // XOR is its own inverse, applying decode twice returns the input.
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 45;
                    break;
            }
            // Works on the copy from toCharArray, and the result is built as a new String.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}

package com.dorrotor.janet.gennet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.dorrotor.util.tools.ErrorInfo;
import com.dorrotor.util.xml.XmlWriter;

public class ClassDescriptorWriter {

    /** error code */
    private static final int ERROR_CODE = 1009;

    private GenNetApp app = null;
    private ConfigHolder project = null;
    private SettingCollection sourceClasses = null;
    private SettingDirectory targetClasses = null;
    
    /** xml writer */
    private XmlWriter xmlWriter = null; 

	private Set visitedClasses = new HashSet();
	
	static Class ignoredInterfaceClass;
	static Class uncollectedInterfaceClass;
	static Class firstSkippedClass;
	static Class secondSkippedClass;
	

    /**
     * Constructor
     */
    public ClassDescriptorWriter(GenNetApp app) {
        this(app, app.project);
    }

    /**
     * Constructor for a project given apart from the app, which may then be <code>null</code>.
     */
    public ClassDescriptorWriter(GenNetApp app, ConfigHolder project) {
        this.app = app;
        this.project = project;
        this.sourceClasses = project.getSourceClasses();
        this.targetClasses = project.getTargetClasses();
    }

    /**
     * Returns the XML descriptor as a string.
     */
    public String generate() throws ErrorInfo {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeXml(out);
        return out.toString();
    }

    /**
     * Writes an XML descriptor to the output stream.
     * 
     * @param out output stream
     * @return <code>true</code> if successful, otherwise <code>false</code>
     * @throws ErrorInfo if a class cannot be loaded
     */
    public boolean writeXml(OutputStream out) throws ErrorInfo {
        boolean ok = true;
        DataOutputStream stream = new DataOutputStream(out);
        this.xmlWriter = new XmlWriter(new Hashtable()); 
        try {
            startElement(decode(""));
            writeElement(decode(""), this.project.getName());
            writeElement(decode(""), this.project.getDescription());
            writeElement(decode(""), GenNetApp.getVersion());
            writeClassEntries();
            endElement(decode(""));
            xmlWriter.complete();      // completes the writing process
            xmlWriter.writeTo(stream);
            stream.flush();
        } catch (IOException exc) {
            ok = false;
        }
        return ok;
    }
    
    private void writeClassEntries() throws ErrorInfo {
        TypeSetting typeSetting = null;
        boolean selectedOnly = true;
        String typeName = null;
        // collect all referenced types into a set
        collectClasses();
        Enumeration en = sourceClasses.getKeys();
        while (en.hasMoreElements()) {
            typeName = (String) en.nextElement();
            typeSetting = sourceClasses.getSetting(typeName);
            selectedOnly = typeSetting.isHidden();
            // export the source classes first
            if (selectedOnly) {
                // print a progress message
                if (app != null) {
                    app.showMessage(decode("") + typeName);
                }
                writeClass(typeSetting);
            }
        }
        en = targetClasses.getKeys();
        while (en.hasMoreElements()) {
            typeName = (String) en.nextElement();
            typeSetting = targetClasses.getSetting(typeName);
            selectedOnly = isExcludedEntry(typeSetting);
            // export the selected target classes next
            if (selectedOnly) {
                // print a progress message
                if (app != null) {
                    app.showMessage(decode("") + typeName);
                }
                writeClass(typeSetting);
            }
        }
    }
    
    /**
     * Determines if the setting is not excluded from export.
     * 
     * @param setting type setting
     * @return <code>true</code> if the type is not excluded, otherwise <code>false</code>
     */
    private boolean isExcludedEntry(TypeSetting setting) {
        boolean ok = true;
        Class cls = null;
        boolean selected = setting.isHidden();
        if (selected) {
            return ok;
        }
        ok = false;
        try {
            cls = ClassLoaderHolder.loadClass(setting.getName());
            // collected classes are exported as well
            ok = this.visitedClasses.contains(cls);
        } catch (ClassNotFoundException ex) {
        }
        return ok;
    }
    
    /**
     * Writes an XML entry for the specified class.
     * 
     * @param typeSetting type setting
     * @throws ErrorInfo if a class loading error occurs
     */
    private void writeClass(TypeSetting typeSetting) throws ErrorInfo {
        Class cls = null;
        String typeName = typeSetting.getName();
        String name = typeName;
        // skip inner classes
        if (ReflectionUtils.isInnerClassName(name)) {
            return;
        }
        try {
            cls = ClassLoaderHolder.loadClass(name);
            startElement(decode(""));
            writeElement(decode(""), 
                    ReflectionUtils.simpleName(cls.getName()));
            writeElement(decode(""), 
                    ReflectionUtils.accessModifierName(cls.getModifiers()));
            writeElement(decode(""), 
                    Modifier.isAbstract(cls.getModifiers()) ? decode("") : decode(""));
            writeElement(decode(""), 
                    ReflectionUtils.extendsRemoteObject(cls) ? decode("") : decode(""));
            writeElement(decode(""), 
                    cls.isInterface() ? decode("") : decode(""));
            writeElement(decode(""), 
                    typeSetting.isRequired() ? decode("") : decode(""));
            writeElement(decode(""), 
                    Modifier.isStatic(cls.getModifiers()) ? decode("") : decode(""));
            writeElement(decode(""), 
                    ReflectionUtils.isRemoteInterface(cls) ? decode("") : decode(""));
            if (name.lastIndexOf("") > 0) {
                name = name.substring(0, 
                		name.lastIndexOf(""));
            } else {
                name = "";
            }
            writeElement(decode(""), name);
            Class superClass = cls.getSuperclass();
            if (superClass != null) {
                writeElement(decode(""), superClass.getName());
            } else {
                writeElement(decode(""), "");
            }
            writeInterfaces(cls.getInterfaces(), typeSetting.isRequired());
            writeMemberSignatures(cls);
            writeFields(cls, cls.getDeclaredFields(), typeSetting.isRequired());
            writeConstructors(cls, cls.getDeclaredConstructors());
            writeMethods(cls, cls.getDeclaredMethods());
            endElement(decode(""));
        } catch (ClassNotFoundException ex) {
            throw new ErrorInfo(ERROR_CODE,
                    decode("")
                    + typeName + "", ex.getMessage());
        }
    }
    
    /**
     * Determines whether a method signature contains a reported type.
     * 
     * @param method method descriptor
     * @return <code>true</code> if the method contains a reported type in the signature
     */
    private boolean hasExcludedTypeInSignature(Method method) {
        boolean hasExcludedTypeInSignature = false;
        // check return type
        Class type = method.getReturnType();
        if (type != null) {
            hasExcludedTypeInSignature = isReportedType(type.getName());
            if (hasExcludedTypeInSignature) {
                return true;
            }
        }
        // check parameters
        Class[] parameters = method.getParameterTypes();
        for (int i = 0; i < parameters.length; i++) {
            type = parameters[i];
            hasExcludedTypeInSignature = isReportedType(type.getName());
            if (hasExcludedTypeInSignature) {
                return true;
            }
        }
        return hasExcludedTypeInSignature;
    }

    /**
     * Determines whether a constructor contains a reported type.
     * 
     * @param ctor constructor descriptor
     * @return <code>true</code> if the constructor contains a reported type in the signature
     */
    private boolean hasExcludedParameter(Constructor ctor) {
        boolean hasExcludedParameter = false;
        Class type = null;

        // check parameters
        Class[] parameters = ctor.getParameterTypes();
        for (int i = 0; i < parameters.length; i++) {
            type = parameters[i];
            hasExcludedParameter = isReportedType(type.getName());
            if (hasExcludedParameter) {
                return true;
            }
        }
        return hasExcludedParameter;
    }

    /**
     * Determines whether a type has a target setting that is not hidden.
     * 
     * @param cls a class (interface) name
     * @return <code>true</code> if the type has a setting that is not hidden
     */
    private boolean isReportedType(String cls) {
        boolean reportedClass = false;
        
        TypeSetting setting = targetClasses.getSetting(cls);
        if (setting == null) {
            return reportedClass;
        }
        boolean selected = setting.isHidden();
        if (!selected) {
            reportedClass = true;
        }
        return reportedClass;
    }
    
    /**
     * Writes a class interface descriptor entry.
     * 
     * @param interfaces interfaces
     * @param isRequired whether the owning type is required
     */
    private void writeInterfaces(Class[] interfaces, boolean isRequired) {
        if (interfaces == null) {
            return;
        }

        for (int i = 0; i < interfaces.length; i++) {
            Class interf = interfaces[i];
            TypeSetting setting = targetClasses.getSetting(interf.getName());
            if (setting == null) {
                continue;
            }
            boolean hiddenType = setting.isHidden();
            if (!hiddenType) {
                continue;
            }
            if (isRequired) {
                // required types only list interfaces without methods
                if (interf.getMethods().length != 0) {
                    continue;
                }
                if (interf == 
                	(ignoredInterfaceClass == null ? (ignoredInterfaceClass = loadClass(decode(""))) : ignoredInterfaceClass)) {
                    continue;
                }
            }
            startElement(decode(""));
            writeElement(decode(""), 
                    ReflectionUtils.accessModifierName(interf.getModifiers()));
            writeTypeName(decode(""), interf);
            endElement(decode(""));
        }
    }
    
    private void writeMemberSignatures(Class cls) {
    	List list = ReflectionUtils.listPropertyTypes(cls);
    	Iterator it = list.iterator();
    	while (it.hasNext()) {
    		Class propertyClass = (Class) it.next();
    		Method[] methods = propertyClass.getDeclaredMethods();
    		if (methods == null) {
    			continue;
    		}
    		for (int i = 0; i < methods.length; i++) {
    			Method method = methods[i];
    			int modifiers = method.getModifiers();
    			boolean isPublic = Modifier.isPublic(modifiers);
    			if (isPublic == true) {
    				boolean add = true;
	    			int index = method.getName().indexOf('$');
	    			if (index >= 0) {
	    				add = false;
	    			} else {
	    				add = !hasExcludedTypeInSignature(method);
	    			}
	    			if (add) {
	    				add = !ReflectionUtils.hasInnerClassType(method);
	    			}
	    			if (add && cls.isInterface()) {
	    				add = !ReflectionUtils.matchesDeclaredMethod(method);
	    			}

	    			if (add) {
	    				writeElement(decode(""), 
	            			propertyClass.getName() + "" + method.getName());
	    			}
    			}
    		}
    	}
    }
    
    /**
     * Write class field descriptors.
     * 
     * @param cls class
     * @param fields fields
     * @param isRequired whether the type is required
     */
    private void writeFields(Class cls, Field[] fields, boolean isRequired) {
        if (fields == null) {
            return;
        }
        if (isRequired) {
			for (int i = 0; i < fields.length; i++) {
	            int modifiers = fields[i].getModifiers();
				String typeName = fields[i].getType().getName();
				if (Modifier.isStatic(modifiers)) {
				    continue;
				}
                if (isReportedType(typeName)) {
                    continue;
                }
	            startElement(decode(""));
		        writeElement(decode(""), fields[i].getName());
		        writeElement(decode(""), 
	                    ReflectionUtils.accessModifierName(fields[i].getModifiers()));
                writeElement(decode(""), 
                        Modifier.isStatic(modifiers) ? decode("") : decode(""));
		        writeTypeName(decode(""), fields[i].getType());
	            writeFieldValue(cls, fields[i]);
		        endElement(decode(""));
	        }
	        return;
        }
		int index = 0; 
        for (; index < fields.length; index++) {
            int modifiers = fields[index].getModifiers();
        	String typeName = fields[index].getType().getName();
            if (Modifier.isStatic(modifiers)) {
                continue;
            }
            if (isReportedType(typeName)) {
                continue;
            }
            
            startElement(decode(""));
	        writeElement(decode(""), fields[index].getName());
	        writeElement(decode(""), 
	                ReflectionUtils.accessModifierName(fields[index].getModifiers()));
            writeElement(decode(""), 
                    Modifier.isStatic(modifiers) ? decode("") : decode(""));
	        writeTypeName(decode(""), fields[index].getType());
            writeFieldValue(cls, fields[index]);
	        endElement(decode(""));
        }
    }
    
    /**
     * Writes a field value element. No value is read, so the element is empty.
     * 
     * @param cls class
     * @param field field descriptor
     */
    private void writeFieldValue(Class cls, Field field) {
    	Object value = null;
        String strValue =new String(""); 
        try {
            // get value as a string type
            if (value != null) {
                strValue = value.toString();
            }
        } catch (Throwable ex) {
        }
        writeElement(decode(""), strValue);
    }

    /**
     * Writes constructors.
     * 
     * @param cls class
     * @param ctors constructors
     */
    private void writeConstructors(Class cls, Constructor[] ctors) {
        boolean noArgCtorPresent = false;
        if (ctors != null) {
            for (int i = 0; i < ctors.length; i++) {
                int modifiers = ctors[i].getModifiers();
				// write constructor ports for only public constructors
                if (!Modifier.isPublic(modifiers)) {
                    continue;
                }
				boolean hasExcludedParam = hasExcludedParameter(ctors[i]);
				if (hasExcludedParam) {
				    continue;
				}
				hasExcludedParam = ReflectionUtils.hasInnerClassParam(ctors[i]);
				if (hasExcludedParam) {
				    continue;
				}
                // write constructor port
    	        startElement(decode(""));
		        writeElement(decode(""), 
                        ReflectionUtils.accessModifierName(ctors[i].getModifiers()));
				writeElement(decode(""), 
	                    Modifier.isStatic(modifiers) ? decode("") : decode(""));
                writeElement(decode(""), ReflectionUtils.hasMatchingSuperConstructor(cls,
                        ctors[i]) ? decode("") : decode(""));
                writeParameterTypes(ctors[i].getParameterTypes());
                if (ctors[i].getParameterTypes() == null 
					|| ctors[i].getParameterTypes().length == 0) {
                    noArgCtorPresent = true;
                }
                endElement(decode(""));
			}

        }
        if (!noArgCtorPresent) {
            startElement(decode(""));
	        writeElement(decode(""), decode(""));
	        writeElement(decode(""), decode(""));
            writeElement(decode(""),
                    decode(""));
		endElement(decode(""));
        }
    }
    
    /**
     * Writes method descriptors.
     * 
     * @param cls class
     * @param methods methods
     */
    private void writeMethods(Class cls, Method[] methods) {
        if (methods == null) {
            return;
        }
		for (int i = 0; i < methods.length; i++) {
            int modifiers = methods[i].getModifiers();
            if (Modifier.isPublic(modifiers)) {
                if (methods[i].getName().indexOf('$') >= 0) {
                    continue;
                }
				if (hasExcludedTypeInSignature(methods[i])) {
				    continue;
				}
				if (ReflectionUtils.hasInnerClassType(methods[i])) {
				    continue;
				}
				if (ReflectionUtils.isPropertyAccessor(methods[i], 
                        methods)) {
        			// do not export property accessors
    				continue;
				}
				if (cls.isInterface() 
				        && ReflectionUtils.matchesDeclaredMethod(methods[i])) {
				    continue;
				}
                startElement(decode(""));
		        writeElement(decode(""), methods[i].getName());
		        writeElement(decode(""), 
                        ReflectionUtils.accessModifierName(methods[i].getModifiers()));
				writeElement(decode(""), 
                    Modifier.isStatic(modifiers) ? decode("") : decode(""));
                writeElement(decode(""),
                        ReflectionUtils.isInheritedMethod(cls, methods[i]) ? decode("") : decode(""));
		        writeTypeName(decode(""),
                        methods[i].getReturnType());
                writeParameterTypes(methods[i].getParameterTypes());
                endElement(decode(""));
            }
        }
    }
    
    /**
     * Writes a parameter list.
     * 
     * @param param parameter list
     */
    private void writeParameterTypes(Class[] param) {
        if (param == null) {
            return;
        }
        
        for (int i = 0; i < param.length; i++) {
            startElement(decode(""));
	        writeTypeName(decode(""), param[i]);
	        endElement(decode(""));
        }
    }
    
    /**
     * Writes a class name entry.
     * 
     * @param name entry name
     * @param cls class
     */
    private void writeTypeName(String name, Class cls) {
        String type = new String();
        while (cls.isArray()) {
            cls = cls.getComponentType();
            type += decode("");
        }
        type = cls.getName() + type;
        if (type.startsWith(decode(""))) {
            type = type.substring(decode("").length());
		}
        writeElement(name, type);
    }
    
    /**
     * Writes an XML element with value.
     * 
     * @param name element name
     * @param value element value
     */
    private void writeElement(String name, String value) {
        xmlWriter.name(name);
        xmlWriter.value(value);
        xmlWriter.closeElement();
        xmlWriter.commit();
    }
    
    /**
     * Starts an XML element.
     * 
     * @param name element name
     */
    private void startElement(String name) {
        xmlWriter.name(name);
        xmlWriter.commit();
    }
    
    /**
     * Ends an XML element.
     * 
     * @param name element name
     */
    private void endElement(String name) {
        xmlWriter.name(name);
        xmlWriter.endTag();
        xmlWriter.closeElement();
        xmlWriter.commit();
    }

    
    /**
     * Collects the hidden source and target classes and the types they reference.
     */
    private void collectClasses() {
        Class cls = null;
        Enumeration en = null;
        TypeSetting setting = null;
        String className = null;
        boolean selected = true;
        boolean processSource = true;
        visitedClasses.clear();
        en = sourceClasses.getKeys();
        while (en.hasMoreElements()) {
            className = (String) en.nextElement();
            try {
                cls = ClassLoaderHolder.loadClass(className);
                setting = sourceClasses.getSetting(className);
                selected = setting.isHidden();
                if (selected != processSource) {
                    continue;
                }
                visitedClasses.add(cls);
                // collect class dependencies
                collectMembers(cls, setting.isRequired());
            } catch (ClassNotFoundException ex) {
                // ignore non-existent classes
            }
        }
    	en = targetClasses.getKeys();      
		while (en.hasMoreElements()) {
		    className = (String) en.nextElement();
		    try {
                cls = ClassLoaderHolder.loadClass(className);
                setting = targetClasses.getSetting(className);
                selected = setting.isHidden();
                if (selected != processSource) {
                    continue;
                }
				visitedClasses.add(cls);
	            // collect class dependencies
	            collectMembers(cls, setting.isRequired());
		    } catch (ClassNotFoundException ex) {
		        // ignore non-existent classes
		    }
		}
    }
    
    /**
     * Collects a class and its members.
     * 
     * @param cls class
     */
    private void collectClass(Class cls) {
        // resolve compound types
        cls = resolveClass(cls);
        if (cls == null) {
            return;
        }
        // check if the class has already been collected
        if (visitedClasses.contains(cls)) {
            return;
        }
		// remember a visited class so it is collected only once
		visitedClasses.add(cls);
        collectMembers(cls, false);
    }
    
    /**
     * Collects the types referenced by a class.
     * 
     * @param cls class
     * @param exportPrivateMembers <code>true</code> to collect only the field types and the superclass
     */
    private void collectMembers(Class cls, boolean exportPrivateMembers) {
        Method[] methods = null;
        Field[] fields = null;
        Constructor[] ctors = null;
        if (exportPrivateMembers) {
            fields = cls.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                fields[i].getModifiers();
                collectField(fields[i]);
            }
            collectClass(cls.getSuperclass());
            return;
        }
        // add all method return and parameter types
        methods = cls.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            collectMethod(methods[i]);
        }
        // add all constructor parameter types
        ctors = cls.getDeclaredConstructors();
        for (int i = 0; i < ctors.length; i++) {
            collectConstructor(ctors[i]);
        }
        
        // collect all interfaces
        Class[] interfaces = cls.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
		    if (interfaces[i] != (uncollectedInterfaceClass == null 
		            ? (uncollectedInterfaceClass = loadClass(decode(""))) 
		            : uncollectedInterfaceClass)) {
	            collectClass(interfaces[i]);
			}
		}
        // collect the superclass for exporting it as a type as well
        collectClass(cls.getSuperclass());
    }
    
    /**
     * Collects the types used by a method unless one of them has a setting that is not hidden.
     * 
     * @param method method
     */
    private void collectMethod(Method method) {
        Class[] param = null;
        boolean isDefined = true;
        Class returnType = method.getReturnType();

        // check the return type
        if (returnType != null) {
            TypeSetting setting = targetClasses.getSetting(returnType.getName());
            if (setting != null && !setting.isHidden()) {
                isDefined = false;
            }
        }
        if (isDefined) {
            // check the parameter types as well
            param = method.getParameterTypes();
            for (int i = 0; i < param.length; i++) {
                TypeSetting setting = targetClasses.getSetting(param[i].getName());
                if (setting != null && !setting.isHidden()) {
                    isDefined = false;
                    break;
                }
			}
        }
        if (!isDefined) {
            return;
        }
        
        collectClass(returnType);
        param = method.getParameterTypes();
		for (int i = 0; i < param.length; i++) {
			collectClass(param[i]);
		}
    }
    
    /**
     * Collects the parameter types of a constructor unless one of them has a setting that is not hidden.
     * 
     * @param ctor constructor
     */
    private void collectConstructor(Constructor ctor) {
        Class[] param = null;
        boolean isDefined = true;
        if (isDefined) {
            // check if all parameter types are valid
            param = ctor.getParameterTypes();
            for (int i = 0; i < param.length; i++) {
                TypeSetting setting = targetClasses.getSetting(param[i].getName());
				if (setting != null && !setting.isHidden()) {
				    isDefined = false;
				    break;
				}
			}
        }
        if (!isDefined) {
            return;
        }
        param = ctor.getParameterTypes();
		
		for (int i = 0; i < param.length; i++) {
			collectClass(param[i]);
		}
    }

    /**
     * Collects the type of the field.
     * 
     * @param field field
     */
    private void collectField(Field field) {
        collectClass(field.getType());
    }
    

    /**
     * Resolves the specified class reference to its element type. Returns <code>null</code>
     * if the type is primitive, skipped or has no hidden target setting.
     * 
     * @param cls class reference
     * 
     * @return resolved class or <code>null</code>
     */
    private Class resolveClass(Class cls) {
        String className = null;
        if (cls == null) {
            return cls;
        }
		while (cls.isArray()) {
            cls = cls.getComponentType();
        }
		// ignore primitive types
		if (cls.isPrimitive()) {
		    return null;
		}
		// ignore specific classes
		if (cls == (firstSkippedClass == null ? 
		        (firstSkippedClass = loadClass(decode(""))) : firstSkippedClass)) {
		    return null;
		}
		if (cls == (secondSkippedClass == null ? 
		        (secondSkippedClass = loadClass(decode(""))) : secondSkippedClass)) {
		    return null;
		}
        className = cls.getName();
        if (className != null) {
			if (className.startsWith(decode(""))) {
                return null;
			}
			if (className.startsWith(decode(""))) {
				return null;
			}
        }
		TypeSetting setting = targetClasses.getSetting(cls.getName());
		if (setting == null) {
			// type setting must exist for this class
		    return null;
		}
		if (!setting.isHidden()) {
		    return null;
		}
        return cls;
    }
    

    /**
     * Loads the specified class.
     * 
     * @param className full class name
     * @return class descriptor
     * @exception NoClassDefFoundError if class loading fails
     */
    static Class loadClass(String className){
        try {
            return Class.forName(className);
		} catch (ClassNotFoundException ex) {
	            throw new NoClassDefFoundError(ex.getMessage());
	        }
    }
    
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int n = chars.length;
        int i = 0;
        while (i < n) {
           int key;
           switch (i % 5) {
              case 0: key = ((int) '['); break;
              case 1: key = ((int) 'k'); break;
              case 2: key = ((int) '.'); break;
              case 3: key = ((int) '&'); break;
              default: key = ((int) ' ');
           }
           chars[i] = (char) (chars[i] ^ key);
           i++;
        }
		return new String(chars);
	}
}

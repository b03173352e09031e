/*
 * Gives the single entry point for turning objects into byte arrays and back. Serializers are
 * looked up by name in a table of built-in primitives. Names missing from that table are built
 * from a public static SerializationItem array of the same name on SerializationContainer, found
 * by reflection and then cached. Nested classes are mapped through their enclosing class to the
 * container holding their layouts. Public entry points call initialize first, and it rebuilds the
 * name table each time, so cached layouts last only until the next such call.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.CodeMeterAct;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class SerializationManager {

	/**
	 * Name-to-constructor cache; guarded by syncObject and replaced on every initialize.
	 */
	private static Hashtable<String, ISerializationPrimitiveConstructor>	serializationConstructors	= null;
	/**
	 * Maps an enclosing class to the class whose static fields hold layouts for its nested
	 * classes.
	 */
	private static Hashtable<Class<?>, Class<?>>												serializationMappings			= new Hashtable<Class<?>, Class<?>>();
	private static Object																								syncObject								= new Object();

	static <T> T deserialize( byte[] data, Class<T> cls ) throws CmException {

		initialize();

		ObjectPointer p = new ObjectPointer();
		try {
			// Needs an accessible no-argument constructor; if creation fails the error is logged
			// and null returned.
			p.o = cls.newInstance();
		} catch (InstantiationException e) {
			StaticLogger.log(e);
			return null;
		} catch (IllegalAccessException e) {
			StaticLogger.log(e);
			return null;
		}

		// The layout is looked up by the class's simple name through the named-serializer path.
		getSerializerFor(cls.getSimpleName()).deserialize(data, 0, p);

		return cls.cast(p.o);
	}

	public static void deserialize( byte[] data, Object obj ) throws CmException {
		initialize();

		// Lookup goes through the enclosing-class mapping, so obj must be a nested class of a
		// mapped container.
		SerDerived derived = getSerializerFor(obj.getClass());
		ObjectPointer p = new ObjectPointer();
		p.o = obj;
		derived.deserialize(data, 0, p);
	}

	public static Object deserialize( byte[] data, String elementName ) throws CmException {

		initialize();

		return getSerializerFor(elementName).deserialize(data, 0);
	}

	public static void deserialize( SerializationItem[] transformation, Object obj, byte[] data, int offset ) throws CmException {
		initialize();

		List<SerializationItem> list = Arrays.asList(transformation);
		Class<?> cls = obj.getClass();

		SerDerived derived = new SerDerived(cls, list);
		ObjectPointer p = new ObjectPointer();
		p.o = obj;
		derived.deserialize(data, offset, p);
	}

	public static SerPrimitive getSerializerFor( String elementName ) {

		ISerializationPrimitiveConstructor cons = null;

		synchronized (syncObject) {
			if (null == serializationConstructors) {
				initialize();
			}

			// Reflected layouts are cached under their name; an unknown name is logged and returns
			// null.
			if (serializationConstructors.containsKey(elementName)) {
				cons = serializationConstructors.get(elementName);
			} else {
				Collection<SerializationItem> list = loadSerializationList(elementName);

				if (null == list) {
					StaticLogger.log("Type not found " + elementName);
					return null;
				}

				cons = new SerDerived.SerConstDerived(elementName, list);

				serializationConstructors.put(elementName, cons);
			}
		}
		// Called outside the lock, since the constructor is no longer shared state once fetched.
		return cons.getSerializer();

	}

	static SerDerived getSerializerFor( Class<?> cls ) {

		SerDerived ser;

		// Unmapped enclosing classes, including top-level classes, return null; a new SerDerived
		// is built on each call, without caching.
		if (serializationMappings.containsKey(cls.getEnclosingClass())) {

			Class<?> mapping = serializationMappings.get(cls.getEnclosingClass());

			Collection<SerializationItem> list = loadSerializationList(mapping, cls.getSimpleName());

			ser = new SerDerived(cls, list);
		} else {
			ser = null;
		}

		return ser;
	}

	private static void initialize() {
		synchronized (syncObject) {
			initializeConstructors();
			initializeMappings();
		}
	}

	private static void initializeConstructors() {

		// A fresh table drops every cached layout, so they are reflected again after each
		// initialize.
		serializationConstructors = new Hashtable<String, ISerializationPrimitiveConstructor>();

		serializationConstructors.put("CMBYTE", new SerConstPrimitiveInternal(new SerCMBYTE()));
		serializationConstructors.put("CMBYTEToShort", new SerConstPrimitiveInternal(new SerCMBYTEToShort()));
		serializationConstructors.put("CMBYTEToInt", new SerConstPrimitiveInternal(new SerCMBYTEToInt()));

		serializationConstructors.put("CMUSHORTToShort", new SerConstPrimitiveInternal(new SerCMUSHORTToShort()));
		serializationConstructors.put("CMUSHORTToInt", new SerConstPrimitiveInternal(new SerCMUSHORTToInt()));
		serializationConstructors.put("CMUSHORTToLong", new SerConstPrimitiveInternal(new SerCMUSHORTToLong()));

		serializationConstructors.put("CMULONGToLong", new SerConstPrimitiveInternal(new SerCMULONGToLong()));
		serializationConstructors.put("CMULONGToInt", new SerConstPrimitiveInternal(new SerCMULONGToInt()));

		serializationConstructors.put("CMTIME", new SerConstPrimitiveInternal(new SerCMTIME()));
		serializationConstructors.put("CMULONGToCMTIME", new SerConstPrimitiveInternal(new SerCMULONGToCMTIME()));
		serializationConstructors.put("CMULONGToCMVERSION", new SerConstPrimitiveInternal(new SerCMULONGToCMVERSION()));

		serializationConstructors.put("CMRESERVED", new SerConstPrimitiveInternal(new SerCMRESERVED()));
		serializationConstructors.put("CMIPADDRESSToString", new SerConstPrimitiveInternal(new SerCMIPADDRESSToString()));

		// This entry yields a null serializer.
		serializationConstructors.put("CMEND", new SerConstPrimitiveInternal(null));

	}

	private static void initializeMappings() {
		// Re-adds the defaults but keeps mappings added through loadMapping.
		serializationMappings.put(CodeMeter.class, SerializationContainer.class);
		serializationMappings.put(CodeMeterAct.class, SerializationContainer.class);
	}

	protected static void loadMapping( Class<?> container, Class<?> cls ) {
		serializationMappings.put(container, cls);
	}

	private static Collection<SerializationItem> loadSerializationList( Class<?> cls, String elementName ) {

		Collection<SerializationItem> list;

		try {
			// Reads a static field, so the receiver is null; a missing field, a wrong type or any
			// other exception is logged and yields null.
			SerializationItem[] transformation = (SerializationItem[]) cls.getField(elementName).get(null);
			list = new LinkedList<SerializationItem>();

			for (int i = 0; i < transformation.length; i++) {
				list.add(transformation[i]);
			}

		} catch (Exception e) {
			list = null;
			StaticLogger.log(e);
		}

		return list;
	}

	private static Collection<SerializationItem> loadSerializationList( String elementName ) {

		return loadSerializationList(SerializationContainer.class, elementName);
	}

	public static byte[] serialize( Object obj ) {

		initialize();

		return serialize(obj, getSerializerFor(obj.getClass()));
	}

	public static byte[] serialize( Object obj, SerializationItem[] transformation ) {

		initialize();

		List<SerializationItem> list = Arrays.asList(transformation);
		Class<?> cls = obj.getClass();

		return serialize(obj, new SerDerived(cls, list));
	}

	private static byte[] serialize( Object obj, SerPrimitive s ) {

		// The buffer is sized for the largest possible encoding, and the result is trimmed to the
		// end offset serialize returns: a 40-byte maximum with a 12-byte result returns 12 bytes.
		byte[] buffer = new byte[s.getLength()];

		int end = s.serialize(obj, buffer, 0);

		byte[] out = new byte[end];
		System.arraycopy(buffer, 0, out, 0, end);

		return out;
	}

	public static byte[] serialize( Object obj, String elementName ) {
		initialize();

		return serialize(obj, getSerializerFor(elementName));
	}


	static class SerConstPrimitiveInternal implements ISerializationPrimitiveConstructor {

		private SerPrimitive	s;

		SerConstPrimitiveInternal( SerPrimitive ser ) {
			this.s = ser;
		}

		public SerPrimitive getSerializer() {
			return this.s;
		}
	}

	public static int getSizeOfSerialization( String elementName ) {
		// Only this overload and the Class overload make sure tables exist; the Object overload
		// relies on mappings set up by an earlier call.
		SerBase s = getSerializerFor(elementName);
		return s.getLength();
	}

	public static int getSizeOfSerialization( Class<?> cls ) {
		initialize();
		SerBase s = getSerializerFor(cls);
		return s.getLength();
	}

	public static int getSizeOfSerialization( Object obj ) {
		SerBase s = getSerializerFor(obj.getClass());
		return s.getLength();
	}

	public static int getSizeOfSerialization( SerializationItem[] transformation ) {
		List<SerializationItem> list = Arrays.asList(transformation);
		// No serializer is built: the size is the position stored in the last entry, and an empty
		// array throws.
		SerializationItem item = list.get(list.size() - 1);

		return item.position;
	}
}

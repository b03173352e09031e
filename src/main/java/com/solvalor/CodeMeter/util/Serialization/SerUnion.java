/*
 * Serializes a tagged union: a type id sits at a fixed offset inside the record, and the payload
 * is written starting at the record's own offset by whichever member serializer the id selects.
 * SerConstUnion factories build the member tables, and each getSerializer call yields a new
 * SerUnion sharing that table. Serializing chooses a member by the argument's exact runtime class.
 * Deserializing reads the id first, then picks the first member whose comparator accepts it, so
 * member order decides any overlap.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.util.logging.Level;

public class SerUnion extends SerBase {

	/**
	 * Serializer for the discriminating type id, used at offset plus offsetToTypeId.
	 */
	private SerPrimitive	typeIdSer;

	private int					offsetToTypeId;

	/**
	 * Candidate members, searched in array order; the first match wins.
	 */
	private TypeItem[]	listOfTypes;

	SerUnion( int offsetToTypeId, SerPrimitive typeIdSer, TypeItem[] listOfTypes ) {
		this.listOfTypes = listOfTypes;
		this.offsetToTypeId = offsetToTypeId;
		this.typeIdSer = typeIdSer;
	}

	@Override
	public int getLength() {
		// The union is as long as its largest member, e.g. members of 8 and 20 bytes give 20.
		int len = 0;
		for (TypeItem t : listOfTypes) {
			len = Math.max(len, t.typeSer.getLength());
		}
		StaticLogger.log(Level.FINEST, "Length of Union Type " + len);
		return len;
	}

	@Override
	public int serialize( Object param, byte[] data, int offset ) {
		TypeItem found = null;

		if (null != param) {
			for (TypeItem t : listOfTypes) {
				// Only an exact class match counts, so subclasses and members whose type is null
				// are never chosen here.
				if (t.type != null && t.type == param.getClass()) {
					found = t;
					break;
				}
			}
		}

		if (found != null) {
			typeIdSer.serialize(found.typeNum, data, offset + offsetToTypeId);
			return found.typeSer.serialize(param, data, offset);
		} else {
			StaticLogger.log("SerUnion: Type not found while serializing");
			// With no matching member nothing is written, and the returned offset is unchanged.
			return offset;
		}
	}

	@Override
	public int deserialize( byte[] data, int offset, ObjectPointer o ) throws CmException {
		int type = -1;
		ObjectPointer p = new ObjectPointer();
		typeIdSer.deserialize(data, offset + offsetToTypeId, p);
		// The id stays -1 when the id serializer yields nothing, and no member is then searched.
		if (p.o != null) {
			type = (Integer) p.o;
		}

		TypeItem found = null;
		if (type != -1) {
			for (TypeItem t : listOfTypes) {
				if (t.comparator.found(t, type)) {
					found = t;
					break;
				}
			}
		}

		if (null != found) {
			// Creates the target object only when the caller gave none and the member names a
			// class, using its no-argument constructor.
			if (null == o.o && null != found.type) {
				try {
					o.o = found.type.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			return found.typeSer.deserialize(data, offset, o);
		} else {
			StaticLogger.log("SerUnion: Type not found while deserializing");
			return offset;
		}
	}

	@Override
	public boolean isPlaceholder() {
		return false;
	}

	/**
	 * Decides whether a member accepts a type id read from the data.
	 */
	private interface TypeComparator {
		boolean found( TypeItem type, Integer typeNum );
	}

	static class SerConstUnion implements ISerializationBaseConstructor {

		/**
		 * Builder for the id serializer; a fresh serializer is made on each getSerializer call.
		 */
		SerPrimitive.SerConstPrimitive	typeIdSer;
		int offsetToTypeId;

		TypeItem[]											list;

		SerConstUnion( int offsetToTypeId, SerPrimitive.SerConstPrimitive typeIdSer, TypeItem[] list ) {
			this.typeIdSer = typeIdSer;
			this.offsetToTypeId = offsetToTypeId;

			this.list = list;
		}

		public static SerConstUnion getSerConstENABLEBLOCKITEM( int offsetToTypeId, SerPrimitive.SerConstPrimitive typeIdSer ) {
			return new SerConstUnion(offsetToTypeId,
					typeIdSer,
					new TypeItem[] { new TypeItem(0x00000000, CodeMeter.CMENABLING_SIMPLEPIN.class, SerializationManager.getSerializerFor("CMENABLING_SIMPLEPIN")),
							new TypeItem(0x00000010, CodeMeter.CMENABLING_TIMEPIN.class, new SerCMENABLING_TIMEPIN()) });
		}

		public static SerConstUnion getSerConstENABLEBLOCKITEM_LIST( int offsetToTypeId, SerPrimitive.SerConstPrimitive typeIdSer ) {
			return new SerConstUnion(offsetToTypeId,
					typeIdSer,
					new TypeItem[] { new TypeItem(0x00000000, CodeMeter.CMENABLING_SIMPLEPIN_LIST.class, SerializationManager.getSerializerFor("CMENABLING_SIMPLEPIN_LIST")),
							new TypeItem(0x00000010, CodeMeter.CMENABLING_TIMEPIN_LIST.class, SerializationManager.getSerializerFor("CMENABLING_TIMEPIN_LIST")) });
		}

		/**
		 * Both members share id 0x400 with complementary comparators, so exactly one accepts any
		 * id: 0x401 has bit 0x400 set and takes the first, 0x001 does not and takes the second.
		 * Their types are null, so serialize can select neither.
		 */
		public static SerConstUnion getSerConstCMENTRYDATA( int offsetToTypeId, int size, SerPrimitive.SerConstPrimitive typeIdSer ) {
			return new SerConstUnion(
					offsetToTypeId,
					typeIdSer,
					new TypeItem[] {
					new TypeItem(0x00000400, null, new SerArrayVariable(new SerPrimitive.SerConstPrimitive("CMBYTE").getSerializer(), size, new SerCMULONGToIntDiv(1L, 0L, 2L), 512, 512, true), new TypeComparatorBitsSet()),
							new TypeItem(0x00000400, null, new SerArrayVariable(new SerPrimitive.SerConstPrimitive("CMBYTE").getSerializer(), size,
									SerializationManager.getSerializerFor("CMULONGToInt"), 512, 512, true), new TypeComparatorBitsNotSet()) });
		}

		@Override
		public SerBase getSerializer() {
			return new SerUnion(offsetToTypeId, typeIdSer.getSerializer(), list);
		}

	}

	static class TypeItem {
		int				typeNum;
		Class<?>	type;
		SerBase		typeSer;

		TypeComparator	comparator;

		public TypeItem( int typeNum, Class<?> type, SerBase typeSer, TypeComparator comparator ) {
			this.typeNum = typeNum;
			this.type = type;
			this.typeSer = typeSer;
			this.comparator = comparator;
		}

		public TypeItem( int typeNum, Class<?> type, SerBase typeSer ) {
			// Members without an explicit comparator match only their exact id.
			this(typeNum, type, typeSer, new TypeComparatorEquals());
		}
	}

	static class TypeComparatorEquals implements TypeComparator {
		public boolean found( TypeItem type, Integer typeNum ) {
			return typeNum.equals(type.typeNum);
		}
	};

	static class TypeComparatorBitsSet implements TypeComparator {
		public boolean found( TypeItem type, Integer typeNum ) {
			// Matches when every bit of this member's id is set in the read id.
			return (type.typeNum & typeNum) == type.typeNum;
		}
	};

	static class TypeComparatorBitsNotSet implements TypeComparator {
		public boolean found( TypeItem type, Integer typeNum ) {
			// Matches when at least one bit of this member's id is missing from the read id.
			return (type.typeNum & typeNum) != type.typeNum;
		}
	};

}

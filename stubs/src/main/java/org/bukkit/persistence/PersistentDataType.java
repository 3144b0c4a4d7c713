// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit.persistence;

/**
 * How a complex value {@code C} is stored as a primitive {@code P}.
 *
 * @param <P> the stored type
 * @param <C> the type the caller sees
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Byte, Boolean> BOOLEAN = new BooleanPersistentDataType();

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    P toPrimitive(C complex, PersistentDataAdapterContext context);

    C fromPrimitive(P primitive, PersistentDataAdapterContext context);

    /** Stores the value as it is. */
    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> type;

        PrimitivePersistentDataType(Class<P> type) { this.type = type; }

        @Override public Class<P> getPrimitiveType() { return type; }

        @Override public Class<P> getComplexType() { return type; }

        @Override public P toPrimitive(P complex, PersistentDataAdapterContext context) { return complex; }

        @Override public P fromPrimitive(P primitive, PersistentDataAdapterContext context) { return primitive; }
    }

    /** A boolean kept as a byte, 1 for true. */
    class BooleanPersistentDataType implements PersistentDataType<Byte, Boolean> {
        @Override public Class<Byte> getPrimitiveType() { return Byte.class; }

        @Override public Class<Boolean> getComplexType() { return Boolean.class; }

        @Override public Byte toPrimitive(Boolean complex, PersistentDataAdapterContext context) {
            return (byte) (complex ? 1 : 0);
        }

        @Override public Boolean fromPrimitive(Byte primitive, PersistentDataAdapterContext context) {
            return primitive != 0;
        }
    }
}

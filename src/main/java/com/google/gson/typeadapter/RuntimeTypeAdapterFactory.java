/*
 * registerSubtype fills a map from simple name to subclass, and Gson then calls create for each
 * type it needs. create answers only the exact base type, pairing each registered subclass with a
 * delegate adapter and a reverse class-to-name map. The returned adapter adds or strips the tag
 * around a JsonElement tree. Subclasses registered after create runs are not seen by adapters it
 * already returned.
 */
package com.google.gson.typeadapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets Gson keep values declared as a base class whose objects are subclasses. Each object is
 * written with an extra "type" member holding its class's simple name, and read back as the
 * subclass registered under that name. Only registered subclasses are accepted either way.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory
{
    private static final String TYPE_FIELD = "type";

    private final Class<T> baseType;
    /**
     * Two classes with the same simple name share one key, so the later registration replaces the
     * earlier.
     */
    private final Map<String, Class<? extends T>> subtypes = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<T> baseType)
    {
        this.baseType = baseType;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType)
    {
        return new RuntimeTypeAdapterFactory<>(baseType);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype)
    {
        subtypes.put(subtype.getSimpleName(), subtype);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type)
    {
        // Exact match only: a value declared as a subclass or as Object is left to other
        // factories, which Gson tries when this returns null.
        if (type.getRawType() != baseType)
            return null;

        final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> adapters = new HashMap<>();
        final Map<Class<?>, String> names = new HashMap<>();
        for (Map.Entry<String, Class<? extends T>> entry : subtypes.entrySet()) {
            // getDelegateAdapter passes over this factory, so each subclass gets the adapter Gson
            // would use without it.
            adapters.put(entry.getKey(), gson.getDelegateAdapter(this, TypeToken.get(entry.getValue())));
            names.put(entry.getValue(), entry.getKey());
        }

        // nullSafe below writes null as JSON null and reads it back as null, so write and read
        // never get a null value.
        return new TypeAdapter<R>() {
            @Override
            @SuppressWarnings("unchecked")
            public void write(JsonWriter out, R value) throws IOException
            {
                // Lookup is by exact class, so a subclass of a registered subclass is rejected
                // unless it is registered too.
                String name = names.get(value.getClass());
                if (name == null)
                    throw new JsonParseException("Unregistered subtype " + value.getClass().getName() + " of " + baseType.getName());
                JsonObject fields = ((TypeAdapter<R>) adapters.get(name)).toJsonTree(value).getAsJsonObject();
                if (fields.has(TYPE_FIELD))
                    throw new JsonParseException(value.getClass().getName() + " already has a member named " + TYPE_FIELD);
                // The tag goes first, e.g. {"speed":3} for Car becomes {"type":"Car","speed":3}.
                JsonObject tagged = new JsonObject();
                tagged.addProperty(TYPE_FIELD, name);
                for (Map.Entry<String, JsonElement> field : fields.entrySet())
                    tagged.add(field.getKey(), field.getValue());
                elements.write(out, tagged);
            }

            @Override
            @SuppressWarnings("unchecked")
            public R read(JsonReader in) throws IOException
            {
                JsonObject tagged = elements.read(in).getAsJsonObject();
                // Removing the tag first means the Car adapter reads {"type":"Car","speed":3} as
                // just {"speed":3}.
                JsonElement name = tagged.remove(TYPE_FIELD);
                if (name == null)
                    throw new JsonParseException("No " + TYPE_FIELD + " member to pick a subtype of " + baseType.getName());
                TypeAdapter<R> adapter = (TypeAdapter<R>) adapters.get(name.getAsString());
                if (adapter == null)
                    throw new JsonParseException("Unregistered subtype " + name.getAsString() + " of " + baseType.getName());
                return adapter.fromJsonTree(tagged);
            }
        }.nullSafe();
    }
}

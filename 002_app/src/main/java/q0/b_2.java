package q0;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Type helpers of TypeToken, handed on to gson's own: b canonicalizes a type, k gives its raw
 * class, f compares two types, t writes a type as text.
 */
public final class b_2 {
    private b_2() {
    }

    public static Type b(Type type) {
        return $Gson$Types.canonicalize(type);
    }

    public static Class<?> k(Type type) {
        return $Gson$Types.getRawType(type);
    }

    public static boolean f(Type first, Type second) {
        return $Gson$Types.equals(first, second);
    }

    public static String t(Type type) {
        return $Gson$Types.typeToString(type);
    }
}

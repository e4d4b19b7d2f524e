/*
 * Wraps Java reflection to read and write fields, find and call methods, create generic type
 * arguments, read annotations and reduce Type objects to raw classes. Field and method lookups
 * make their targets accessible, so private members work. Most checked reflection exceptions are
 * printed and turned into a null result instead of being thrown. invoke relies on findMethod and
 * matches to pick a declared method by its name and the runtime classes of the arguments, walking
 * up superclasses.
 */
package tv.master.udb.udb;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public final class ReflectUtil {

    /**
     * Looks the field up only among the declarations of the object's own runtime class, so an
     * inherited field is not found and the call silently does nothing.
     */
    public static void setFieldValue(Object o, String fieldName, Object fieldVal) {
        Field field = getField(o.getClass(), fieldName);
        if (field != null) {
            setFieldValue(o, field, fieldVal);
        }
    }

    public static void setFieldValue(Object o, Field field, Object fieldVal) {
        try {
            field.set(o, fieldVal);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the class itself does not declare the name. getDeclaredField ignores
     * superclass fields but does include private ones, which is why accessibility is forced on.
     */
    public static Field getField(Class tClass, String fieldName) {
        Field field;
        try {
            field = tClass.getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            field = null;
        }

        return field;
    }

    /**
     * Returns null both when the field holds null and when access fails, so callers cannot tell
     * these apart.
     */
    public static Object getFiledValue(Object o, Field field) {
        Object object = null;
        try {
            object = field.get(o);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns null if the runtime class does not declare the field or the field cannot be read.
     */
    public static Object getFiledValue(Object o, String fieldName) {
        Field field;
        try {
            field = getField(o.getClass(), fieldName);
            if(field != null) {
                return field.get(o);
            }
        } catch (IllegalAccessException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on any failure, including no matching method: findMethod then returns null and
     * the resulting exception is caught here. A null args array matches only methods with no
     * parameters.
     */
    public static Object invoke(Object target, String name, Object[] args) {
        Object result = null;
        try {
            Method method = findMethod(target.getClass(), name, args);
            method.setAccessible(true);
            result = method.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes the first declared method, in getDeclaredMethods order, whose name and parameters
     * match, then recurses into superclasses, so a subclass declaration wins over an inherited
     * one. When two overloads both accept the arguments, the choice depends on that array's order.
     */
    private static Method findMethod(Class<? extends Object> clazz, String name, Object[] args) {
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.getName().equals(name) && matches(method.getParameterTypes(), args)) {
                return method;
            }
        }
        Class<?> superClazz = clazz.getSuperclass();
        if (superClazz != null) {
            return findMethod(superClazz, name, args);
        }
        return null;
    }

    private static boolean matches(Class<?>[] types, Object[] values) {
        // A method with no parameters matches only a null or empty argument array, and a length
        // mismatch fails at once.
        if (types == null || types.length == 0) {
            return values == null || values.length == 0;
        } else if (values == null || types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // a primitive parameter takes its wrapper, the class of an element of its array
            Class<?> type = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
            // A null argument matches any parameter type, even a primitive one. A non-null
            // argument must be an instance of the parameter type; e.g. an Integer value passes for
            // an int or Number parameter but not for a long parameter.
            if (values[i] != null && !type.isAssignableFrom(values[i].getClass())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches only the declarations of t itself, not its superclasses, and returns null after
     * printing the stack trace when nothing matches.
     */
    public static Method getMethod(Class t, String methodName, Class<?>... parameters) {
        Method method = null;
        try {
            method = t.getDeclaredMethod(methodName, parameters);
            if (!method.isAccessible()) method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return method;
    }

    /**
     * Instantiates the i-th type argument of the object's generic superclass with its no-argument
     * constructor; e.g. for class A extends Base<String, Foo>, getT(a, 1) returns a new Foo. Null
     * comes back if the superclass is not parameterized, if the argument is not a plain Class, or
     * if instantiation fails; an index out of range is not caught.
     */
    public static <T> T getT(Object o,int i) {
        try {
            return (T) ((Class) ((ParameterizedType) o.getClass()
                    .getGenericSuperclass()).getActualTypeArguments()[i]).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null, after printing the stack trace, if the class cannot be loaded.
     */
    public static Class<?> forName(String name) {
        Class t = null;
        try {
            t = Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Throws NullPointerException with a message naming both classes when the annotation is
     * absent, so any value returned is non-null.
     */
    public static <T extends Annotation> T getAnnotation(Class clazz, Class<T> annotationClass) {
        if (!clazz.isAnnotationPresent(annotationClass)) {
            throw new NullPointerException(clazz.getName() + " hasn't " + annotationClass.getName() + " annotation");
        }
        return getAnnotationNotCheck(clazz, annotationClass);
    }

    /**
     * Returns null when the annotation is absent.
     */
    public static <T extends Annotation> T getAnnotationNotCheck(Class clazz, Class<T> annotationClass) {
        return (T) clazz.getAnnotation(annotationClass);
    }

    /**
     * 判断generic参数是否继承自target
     * @param generic 检查的参数
     * @param target 目标类
     * @return true 若generic是target的子类或同一个类 false 若generic不是Class类型
     */
    public static boolean isAssignableFrom(Type generic, Class target) {
        // Only a raw Class qualifies; a ParameterizedType such as List<String> returns false even
        // when its raw class would be assignable.
        if (!(generic instanceof Class)) {
            return false;
        }
        return target.isAssignableFrom((Class)generic);
    }

    /**
     * 获取类型对应的原始Class
     */
    public static Class<?> getRawType(Type sourceType) {
        if (sourceType instanceof Class) {
            return (Class) sourceType;
        }
        else if (sourceType instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) sourceType;
            Type rawType = parameterizedType.getRawType();
            if (!(rawType instanceof Class)) {
                throw new IllegalArgumentException();
            }
            return (Class) rawType;

        }
        else if (sourceType instanceof GenericArrayType) {
            GenericArrayType genericArrayType = (GenericArrayType) sourceType;
            Type componentType = genericArrayType.getGenericComponentType();

            // Builds a zero-length array of the component's raw class to get the array class; e.g.
            // List<String>[] becomes List[].class.
            return Array.newInstance(getRawType(componentType), 0).getClass();

        }
        else if (sourceType instanceof TypeVariable) {
            // A type variable maps to Object regardless of its declared bounds.
            return Object.class;

        }
        else if (sourceType instanceof WildcardType) {
            Type[] bounds = ((WildcardType) sourceType).getUpperBounds();

            // Uses the first upper bound; e.g. ? extends Number gives Number, and ? super Integer,
            // whose upper bound is Object, gives Object.
            return getRawType(bounds[0]);

        }
        else {
            String className = sourceType.getClass().getName();

            throw new IllegalArgumentException("Expected a Class, ParameterizedType"
                    + ", or GenericArrayType, but <" + sourceType + "> is of type " + className);

        }
    }
}

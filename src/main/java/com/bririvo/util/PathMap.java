/*
 * Holds String-keyed values, usually parsed JSON, and reads them by slash-separated paths such as
 * people/3/score that walk through nested maps, lists and Object arrays. Each typed getter asks
 * getCollection for the raw value at the path, then converts it by writing that value to compact
 * JSON with Nutz and parsing it back as the wanted class. The number, string, boolean and
 * date-string getters turn a failed conversion into a caller default, while the list and array
 * getters give an empty result for a missing path. Entries can be added as alternating key-value
 * pairs through the varargs put.
 */
package com.bririvo.util;

import android.annotation.SuppressLint;

import com.bririvo.asserts.Asserts;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.Times;

/**
 * 
 * @description 自定义Map，按路径取值<br>
 * 1.获取集合属性:people/3/score/math.eg<br>
 * 2.获取数组属性:people/3/score.eg<br>
 */
@SuppressLint("SimpleDateFormat")
public class PathMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 123123123L;
    public PathMap() {

    }

    /**
     * Copies the top-level entries only; nested maps and lists are stored as the same objects, so
     * changes made to them are seen through both maps.
     */
    @SuppressWarnings("unchecked")
    public PathMap(Object map) {
	if (!(map instanceof Map)) {
	    throw new IllegalArgumentException("传入的参数必须是个Map类，当前类为:" + map.getClass());
	}
	Map<String, Object> mpv = (Map<String, Object>) map;
	for (Entry<String, Object> entry : mpv.entrySet()) {
	    this.put(entry.getKey(), entry.getValue());
	}
    }

    /**
     * The text is parsed twice, once for the type check and once for the copy; a JSON array or
     * plain value is rejected with IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public PathMap(String mapJsonString) {
	if (!(Json.fromJson(mapJsonString) instanceof Map)) {
	    throw new IllegalArgumentException("传入的参数必须是个Map类");
	}
	Map<String, Object> mpv = (Map<String, Object>) Json.fromJson(mapJsonString);
	for (Entry<String, Object> entry : mpv.entrySet()) {
	    this.put(entry.getKey(), entry.getValue());
	}
    }

    public void put(Object... args) {
	put(false, args);
    }

    /**
     * Takes alternating keys and values, so put(false, "id", 7, "name", "a") stores two entries;
     * an odd count is rejected before anything is stored. Keys are stored by toString, so a key 7
     * becomes "7".
     */
    public void put(boolean ignoreNull, Object... args) {
	if ((args.length % 2) != 0) {
	    throw new IllegalArgumentException("参数键值对必须配对，现在为单数");
	}
	for (int i = 0; i < args.length; i = i + 2) {
	    Object key = args[i];
	    // With ignoreNull set, a pair with a null key or null value is skipped whole, so put(true,
	    // "a", 1, "b", null) stores only "a"; without it, the pair is handed to Asserts.notNull.
	    if (key == null && ignoreNull) {
		continue;
	    }
	    Asserts.notNull(key, "键值对中的键不能为空");
	    Object value = args[i + 1];
	    if (value == null && ignoreNull) {
		continue;
	    }
	    Asserts.notNull(value, "键值对中的值不能为空");
	    this.put(key.toString(), value);
	}
    }

    /**
     * Walks the path split on '/'. A numeric segment indexes a List or Object[]; any other segment
     * is a map lookup. For "people/3/score" the walk reads map key "people", element 3 of that
     * list, then key "score". An index that is negative or past the end gives null, and so does a
     * missing key, at any step.
     */
    private Object getCollection(String path) {
	String[] stack = path.split("/");
	Object o = this;
	for (String key : stack) {
	    if (o == null) {
		return null;
	    }
	    // A numeric segment on a map is an ordinary key lookup, so "3" reads the key "3" from a
	    // map but element 3 from a list.
	    if (isNum(key) && isListArr(o)) {
		long pos = Long.parseLong(key);
		if (o instanceof List<?>) {
		    if (pos < 0 || ((List<?>) o).size() <= pos) {
			return null;
		    }
		    o = ((List<?>) o).get((int) pos);
		} else {
		    if (!(o instanceof Object[])) {
			return null;
		    }
		    if (pos < 0 || ((Object[]) o).length <= pos) {
			return null;
		    }
		    o = ((Object[]) o)[(int) pos];
		}
	    } else if (o instanceof Map<?, ?>) {
		o = ((Map<?, ?>) o).get(key);
	    } else {
		// Reached for a non-numeric segment on a list or array, or for any segment once the walk
		// has reached a plain value.
		Asserts.notNull(null, "对不起，你的参数不合法");
	    }
	}
	return o;
    }

    /**
     * A missing path gives a new empty list rather than null; otherwise the JSON round trip lets a
     * list of maps come back as a list of claz objects.
     */
    public <T> List<T> getList(String path, Class<T> claz) {
	Object value = getCollection(path);
	return value == null ? new ArrayList<T>() : Json.fromJsonAsList(claz, Json.toJson(value, JsonFormat.compact()));
    }

    /**
     * Same conversion as getList into a T array; for a missing path a zero-length array of claz is
     * made through reflection, since a generic array cannot be created directly.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] getArray(String path, Class<T> claz) {
	Object value = getCollection(path);
	return value == null ? (T[]) Array.newInstance(claz, 0) : Json.fromJsonAsArray(claz, Json.toJson(value, JsonFormat.compact()));
    }

    /**
     * A missing path gives null; a value that is not a map makes the constructor throw
     * IllegalArgumentException.
     */
    public PathMap getPathMap(String path) {
	Object value = getCollection(path);
	return value == null ? null : new PathMap(value);
    }

    /**
     * Converts whatever sits at path, whether map, list or scalar, by serializing it to compact
     * JSON and parsing that text as type; the other typed getters build on this.
     */
    public <T> T get(String path, Class<T> type) {
	return Json.fromJson(type, Json.toJson(getCollection(path), JsonFormat.compact()));
    }

    @SuppressWarnings("rawtypes")
    private boolean isListArr(Object obj) {
	return (obj instanceof List) || (obj instanceof Object[]);
    }

    /**
     * A segment counts as an index when Long.parseLong accepts it, so "-1" qualifies and is then
     * turned into null by the range check in getCollection, while "1.5" goes to map lookup.
     */
    private static boolean isNum(Object obj) {
	boolean flag = false;
	if (obj != null) {
	    try {
		Long.parseLong(obj.toString());
		flag = true;
	    } catch (Exception e) {

	    }
	}
	return flag;
    }

    public int getInt(String path) {
	return getInt(path, 0);
    }

    /**
     * Any failure, including a value that cannot become an Integer, gives deft; a null from get
     * also ends here, because unboxing it throws NullPointerException.
     */
    public int getInt(String path, int deft) {
	try {
	    return get(path, Integer.class);
	} catch (Exception e) {
	    return deft;
	}
    }

    public Float getFloat(String path) {
	return getFloat(path, 0);
    }

    /**
     * Unlike getInt, the result stays boxed, so a null conversion is tested directly and replaced
     * by deft.
     */
    public Float getFloat(String path, float deft) {
	Float f;
	try {
	    f = get(path, Float.class);
	} catch (Exception e) {
	    f = deft;
	}
	return f == null ? deft : f;
    }

    public long getLong(String path) {
	return getLong(path, 0);
    }

    public long getLong(String path, long deft) {
	try {
	    return get(path, Long.class);
	} catch (Exception e) {
	    return deft;
	}
    }

    /**
     * A missing path or a null value gives null, which callers test for to pick their own fallback (UserInfor.isAuth,
     * HomePageAdapter, OrderDetailsActivity); a path that steps into a plain value gives an empty string.
     */
    public String getString(String path) {
	try {
	    return get(path, String.class);
	} catch (Exception e) {
	    return "";
	}
    }

    /**
     * A null result and a failed conversion both give deft.
     */
    public String getString(String path, String deft) {
	String s;
	try {
	    s = get(path, String.class);
	} catch (Exception e) {
	    s = deft;
	}
	return s == null ? deft : s;
    }

    public boolean getBoolean(String path) {
	return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean deft) {
	try {
	    return get(path, Boolean.class);
	} catch (Exception e) {
	    return deft;
	}
    }

    /**
     * Unlike the other getters, a failure to convert the value to a Date is not caught here.
     */
    public Date getDate(String path) {
	return get(path, Date.class);
    }

    public String getDateString(String path, String deft) {
	return getDateString(path, "yyyy-MM-dd", deft);
    }

    /**
     * A new SimpleDateFormat is built from format on each call; a bad pattern or any exception
     * while reading or formatting the date gives deft.
     */
    public String getDateString(String path, String format, String deft) {
	String s;
	try {
	    s = Times.format(new SimpleDateFormat(format), getDate(path));
	} catch (Exception e) {
	    s = deft;
	}
	return s;
    }

    public String getDateTimeString(String path, String deft) {
	return getDateString(path, "yyyy-MM-dd HH:mm:ss", deft);
    }

    public String getDateTimeString(String path, String format, String deft) {
	return getDateString(path, format, deft);
    }

    /**
     * Serializes the whole map, nested values included, as compact JSON.
     */
    public String json() {
	return Json.toJson(this, JsonFormat.compact());
    }

    /**
     * The call resolves to the inherited two-argument put rather than the varargs one, so a null
     * obj is stored instead of being checked.
     */
    public static Map<String, Object> one(String key,Object obj){
    	PathMap p = new PathMap();
    	p.put(key, obj);
    	return p;
    }
    
    public static Map<String, Object> one(){
    	return new PathMap();
    }
    
    public static<K,V> HashMap<K,V> hashMap(){
    	return new HashMap<K,V>();
    }
    
    public static boolean isMap(Object value){
    	return value != null && value instanceof Map;
    }
}

package program.globs;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map of the values of a record (column name -> value). As in MyHashMapLink, the typed getters
 * never throw for a missing key: they return the Globs defaults, false, an empty array or null.
 */
public class MyHashMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public MyHashMap() {
	super();
    }

    // valore della chiave (null se chiave nulla, vuota o assente)
    private Object valore(String key) {
	if (key == null || key.isEmpty()) {
	    return null;
	}
	return get(key);
    }

    public String getDateDB(String key) {
	return Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATE, this.getString(key));
    }

    public String getDatetimeDB(String key) {
	return Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATETIME, this.getString(key));
    }

    public String getString(String key) {
	Object val = valore(key);
	if (val == null) {
	    return Globs.DEF_STRING;
	}
	// Like MyHashMapLink, a Double other than DEF_DOUBLE prints with two to eight fraction
	// digits in the default locale.
	if (val instanceof Double && !val.equals(Globs.DEF_DOUBLE)) {
	    DecimalFormat df = new DecimalFormat("#0.00");
	    df.setMaximumFractionDigits(8);
	    return df.format(val);
	}
	return String.valueOf(val);
    }

    public Integer getInt(String key) {
	Object val = valore(key);
	// Numbers are truncated toward zero; an unparseable string or another type gives DEF_INT.
	if (val instanceof Number) {
	    return ((Number) val).intValue();
	}
	if (val instanceof String) {
	    try {
		return Integer.valueOf((String) val);
	    }
	    catch (NumberFormatException e) {
	    }
	}
	return Globs.DEF_INT;
    }

    public Long getLong(String key) {
	Object val = valore(key);
	if (val instanceof Number) {
	    return ((Number) val).longValue();
	}
	if (val instanceof String) {
	    try {
		return Long.valueOf((String) val);
	    }
	    catch (NumberFormatException e) {
	    }
	}
	return Globs.DEF_LONG;
    }

    public Double getDouble(String key) {
	Object val = valore(key);
	// A Float goes through its decimal string, so 0.1f stays 0.1. Numbers read from JSON may be
	// BigDecimal, so every Number is accepted.
	if (val instanceof Float || val instanceof String) {
	    try {
		return Double.valueOf(String.valueOf(val));
	    }
	    catch (NumberFormatException e) {
	    }
	}
	else if (val instanceof Number) {
	    return ((Number) val).doubleValue();
	}
	return Globs.DEF_DOUBLE;
    }

    public Boolean getBoolean(String key) {
	Object val = valore(key);
	if (val instanceof String) {
	    return Globs.chartobool((String) val);
	}
	if (val instanceof Integer) {
	    return Globs.inttobool((Integer) val);
	}
	if (val instanceof Boolean) {
	    return (Boolean) val;
	}
	return false;
    }

    public byte[] getBytes(String key) {
	Object val = valore(key);
	return val instanceof byte[] ? (byte[]) val : new byte[0];
    }

    public File getFile(String key) {
	Object val = valore(key);
	return val instanceof File ? (File) val : null;
    }

    // raw list: callers assign it to the element type they stored (e.g. ArrayList<MyHashMap>)
    @SuppressWarnings("rawtypes")
    public ArrayList getArrayList(String key) {
	Object val = valore(key);
	return val instanceof ArrayList ? (ArrayList) val : null;
    }

    public MyHashMap getMyHashMap(String key) {
	Object val = valore(key);
	return val instanceof MyHashMap ? (MyHashMap) val : null;
    }

    // put convert resultset to hashmap
    //---------------------------------
    public void putRowRS(ResultSet rs, boolean dbformat) {
	if (rs == null) {
	    return;
	}
	try {
	    // dbformat picks the format of DATE, TIME and TIMESTAMP columns (DB or display).
	    int mode_date = dbformat ? Globs.DATE_DBS : Globs.DATE_VIS;
	    ResultSetMetaData rsmd = rs.getMetaData();
	    // Keys are column labels; columns of unlisted types are skipped. SQL NULL gives 0 or
	    // false for numeric columns and null for strings.
	    for (int col = 1; col <= rsmd.getColumnCount(); col++) {
		String name = rsmd.getColumnLabel(col);
		switch (rsmd.getColumnType(col)) {
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		    put(name, rs.getString(col));
		    break;
		case Types.DATE:
		    put(name, Globs.convdate(mode_date, Globs.TYPE_DATE, rs.getString(col)));
		    break;
		case Types.TIME:
		    put(name, Globs.convdate(mode_date, Globs.TYPE_TIME, rs.getString(col)));
		    break;
		case Types.TIMESTAMP:
		    put(name, Globs.convdate(mode_date, Globs.TYPE_DATETIME, rs.getString(col)));
		    break;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		    put(name, rs.getInt(col));
		    break;
		case Types.BIGINT:
		    put(name, rs.getLong(col));
		    break;
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DECIMAL:
		    put(name, rs.getDouble(col));
		    break;
		case Types.BIT:
		case Types.BOOLEAN:
		    put(name, rs.getBoolean(col));
		    break;
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BLOB:
		    put(name, rs.getBytes(col));
		    break;
		}
	    }
	}
	catch (SQLException e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * Convert a JSON object to MyHashMap
     */
    public static MyHashMap jsonToMyHashMap(JSONObject json) {
	MyHashMap retMap = new MyHashMap();
	try {
	    if (json != JSONObject.NULL) {
		retMap = toHashMap(json);
	    }
	}
	catch (Exception e) {
	}
	return retMap;
    }

    // JSON object -> MyHashMap, skipping null values; nested objects and arrays are converted too
    private static MyHashMap toHashMap(JSONObject object) {
	MyHashMap retMap = new MyHashMap();
	try {
	    Iterator<String> keysItr = object.keys();
	    while (keysItr.hasNext()) {
		String key = keysItr.next();
		if (!object.isNull(key)) {
		    retMap.put(key, toJava(object.get(key)));
		}
	    }
	}
	catch (JSONException e) {
	}
	return retMap;
    }

    // JSON array -> ArrayList (JSONObject.NULL entries stay, so positions are kept)
    private static ArrayList<Object> toArrayList(JSONArray array) {
	ArrayList<Object> list = new ArrayList<Object>();
	try {
	    for (int i = 0; i < array.length(); i++) {
		list.add(toJava(array.get(i)));
	    }
	}
	catch (JSONException e) {
	}
	return list;
    }

    private static Object toJava(Object value) {
	if (value instanceof JSONArray) {
	    return toArrayList((JSONArray) value);
	}
	if (value instanceof JSONObject) {
	    return toHashMap((JSONObject) value);
	}
	return value;
    }
}
